/*
 * Maps a podcast episode row that is linked to its podcast through podcastUrl and carries an
 * optional, indexed local file path in download_path.
 */
package com.eldelin.cubalive.database

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import java.io.File
import java.io.Serializable

@Entity(tableName = "podcast_chapter",
        foreignKeys = [ForeignKey(entity = Podcast::class, parentColumns = ["url"], childColumns = ["podcastUrl"])])
open class PodcastChapter(
    @PrimaryKey @NonNull var url: String,
    @NonNull var podcastUrl: String,
    @NonNull var title: String,
    @NonNull var descirption: String,
    @NonNull var pubdate: String,
    @NonNull var duration: String,
    @NonNull var type: String,
    @NonNull var lenght: Long,
    @ColumnInfo(collate = ColumnInfo.BINARY, index = true, name = "download_path") var download: String?) : Serializable {
    /**
     * False for a null or empty path; otherwise true only if the file exists, and any exception
     * from the file check also gives false.
     */
    val isDownloaded: Boolean
        get() {
            if (download == null || download!!.isEmpty())
                return false

            return try {
                File(download).exists()
            } catch (e: Exception) {
                false
            }

        }

}
