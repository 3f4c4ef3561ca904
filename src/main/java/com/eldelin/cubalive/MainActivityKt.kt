/*
 * Shared string constants for the goto-player intent action and the favorites fragment tag.
 */
@file:JvmName("MainActivityKt")

package com.eldelin.cubalive

const val ACTION_GOTO_PLAYER = "ACTION_GOTO_PLAYER"
const val FRAGMENT_FAVORITE_TAG = "FRAGMENT_FAVORITE_TAG"
