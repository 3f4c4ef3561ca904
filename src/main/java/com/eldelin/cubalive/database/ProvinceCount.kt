package com.eldelin.cubalive.database

import androidx.room.ColumnInfo

/**
 * A province row with the number of stations that name it.
 */
data class ProvinceCount(var id: Int,
                         @ColumnInfo(name = "nombre") var name: String,
                         var orden: Int,
                         var coordenadas: String?,
                         var count: Int)
