/*
 * Room entity for the podcasts table, keyed by the feed URL. orden is a non-null integer and the
 * descriptive columns may be null. Serializable lets a whole row travel in a Bundle or Intent
 * extra.
 */
package com.eldelin.cubalive.database

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "podcasts")
class Podcast(@PrimaryKey @NonNull var url: String,
              @NonNull var orden: Int,
              @ColumnInfo(name = "nombre") var name: String?,
              @ColumnInfo(name = "autor") var autor: String?,
              @ColumnInfo(name = "descirpcion") var descirption: String?,
              @ColumnInfo(name = "image") var image: String?,
              @ColumnInfo(name = "cached_image") var cachedImage: String?) : Serializable
