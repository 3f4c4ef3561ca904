/*
 * Room DAO for podcast chapters. It reads one channel's chapters ordered by time, either as a
 * one-shot array or as observable LiveData. It saves lists through insertOrUpdateChapters, which
 * first copies the download value from stored rows that have the same url.
 */
package com.eldelin.cubalive.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PodcastChapterDao {

    @Insert
    fun insertChapters(chapters: List<PodcastChapter>)

    @Query("Select * from PodcastChapter where podcastUrl=:podcast order by time ASC")
    fun allInChannelList(podcast: String): Array<PodcastChapter>;

    @Query("Select * from PodcastChapter where podcastUrl=:podcast order by time ASC")
    fun allInChannel(podcast: String): LiveData<Array<PodcastChapter>>;

    fun insertOrUpdateChapters(chapters:List<PodcastChapter>){
        // The early return also guards the chapters[0] lookup below. The stored rows are taken
        // from the first chapter's podcastUrl, so the list should belong to a single channel.
        if(chapters.isEmpty()) return

        //Verificar si ya existe los capitulos y recuperamos su estado de descargado
        val storedChapters=allInChannelList(chapters[0].podcastUrl)

        chapters@ for (chapter in chapters){
            for(storedChapter in storedChapters){
                if(chapter.url==storedChapter.url){
                    //Actualizados del cache mantenido
                    chapter.download= storedChapter.download
                    // After a match, the inner scan stops and the loop moves on to the next
                    // chapter. A chapter with no stored match keeps its own download value.
                    continue@chapters
                }
            }
        }

        insertChapters(chapters)
    }
}
