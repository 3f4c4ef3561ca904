/*
 * Room entity for the provincias table: one row per province, keyed by id, with a sort order and
 * optional coordinates text.
 */
package com.eldelin.cubalive.database

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "provincias")
data class Province(@PrimaryKey @NonNull var id: Int,
                    @NonNull @ColumnInfo(name = "nombre") var name: String,
                    @NonNull var orden: Int,
                    var coordenadas: String?)
