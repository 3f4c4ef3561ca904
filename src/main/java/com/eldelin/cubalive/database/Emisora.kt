/*
 * Maps one radio station row in the emisoras table, binding English property names to the Spanish
 * column names used by the migration. EmisoraDao queries compare favorite against 1, and ranking
 * is the counter that addRanking increments.
 */
package com.eldelin.cubalive.database

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * With autoGenerate, inserting an id of 0 lets SQLite assign the id.
 */
@Entity(tableName = "emisoras")
data class Emisora(@PrimaryKey(autoGenerate = true) @NonNull var id : Int,
                   @NonNull @ColumnInfo(name = "nombre") var name : String,
                   @NonNull @ColumnInfo(name = "urlStream") var source : String,
                   @ColumnInfo(name = "logo") var icon : String?,
                   @ColumnInfo(name = "slogan") var slogan: String?,
                   @ColumnInfo(name = "wiki") var wiki : String?,
                   @ColumnInfo(name = "urlWeb") var web : String?,
                   @NonNull @ColumnInfo(name = "provincia") var province : Int,
                   @NonNull @ColumnInfo(name = "frecuenciaFM") var fmFrequency : Double,
                   @NonNull @ColumnInfo(name = "favorito") var favorite : Int,
                   @NonNull @ColumnInfo(name = "top") var ranking : Int) : Serializable
