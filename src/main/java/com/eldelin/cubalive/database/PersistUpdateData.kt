/*
 * Holds one row of getPersistData; its column names match that query's aliases.
 */
package com.eldelin.cubalive.database

import androidx.room.ColumnInfo

data class PersistUpdateData(var id: Int, @ColumnInfo(name = "favorite") var favorite: Int, @ColumnInfo(name = "ranking") var ranking: Int)
