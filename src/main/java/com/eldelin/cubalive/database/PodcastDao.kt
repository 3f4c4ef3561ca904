/*
 * Room DAO that observes every Podcast row and updates one row, matched by id against the given
 * url.
 */
package com.eldelin.cubalive.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface PodcastDao {

    @Query("Select * from Podcast")
    fun allPodcasts(): LiveData<Array<Podcast>>

    @Query("Update Podcast set cachedImage=:cachedImage where id=:url")
    fun setImage(url:String,cachedImage:String)

    /**
     * The title, description and image columns are overwritten together; cachedImage is left
     * untouched.
     */
    @Query("Update Podcast set title=:title, description=:descirpcion, image=:image where id=:url")
    fun setData(url: String, title: String,descirpcion:String,image:String)
}
