/*
 * Bundles the current Emisora with nullable playing and buffering flags.
 */
package com.eldelin.cubalive.models

import com.eldelin.cubalive.database.Emisora

data class PlayerContainer(val emisora: Emisora?, val isPlaying: Boolean?, val isBuffering: Boolean?)
