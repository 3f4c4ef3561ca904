/*
 * Wraps the shared AppDatabase and exposes its four DAOs, fetching each DAO from the current
 * database on every access. Writes to stations, podcasts and chapters are queued as small
 * AsyncTasks, and each task checks its argument count before calling a single DAO method.
 * setPersistData instead writes synchronously on the caller's thread. openDatabase swaps in a
 * fresh instance after the database has been closed, and later DAO reads pick it up.
 */
package com.eldelin.cubalive.database

import android.content.Context
import android.os.AsyncTask

class DataRepository(application: Context) {

    private var _db: AppDatabase = AppDatabase.getDatabase(application)
    val db : AppDatabase
        get() = _db

    val emisorasDao : EmisoraDao
        get() {
            return _db.emisoras()
        }
    val provincesDao : ProvincesDao
        get() {
            return _db.provinces()
        }

    val podcastDao : PodcastDao
        get() {
            return _db.podcasts()
        }

    val podcastChapterDao : PodcastChapterDao
        get() {
            return _db.podcastChapter()
        }

    fun openDatabase(context: Context) {
        if (!_db.isOpen) {
            _db = AppDatabase.getDatabase(context)
        }
    }

    /**
     * Expects exactly two non-null values, the station id and then the favorite flag; any other
     * call shape does nothing.
     */
    private class Favorite(private val emisoraDao: EmisoraDao) : AsyncTask<Int, Void, Void>() {
        override fun doInBackground(vararg values: Int?): Void? {
            if (values.size == 2 && values[0] != null && values[1] != null) {
                emisoraDao.setFavorite(values[0]!!, values[1]!!)
            }
            return null
        }
    }

    private class Ranking(private val emisoraDao: EmisoraDao) : AsyncTask<Int, Void, Void>() {
        override fun doInBackground(vararg values: Int?): Void? {
            if (values.size == 1 && values[0] != null) {
                emisoraDao.addRanking(values[0]!!)
            }
            return null
        }
    }

    /**
     * Four values call setData with url, name, description and image, two values call setImage
     * with url and image, and any other count is ignored; null entries become empty strings.
     * Because this class is named Podcast, it shadows the entity class, which is why
     * setPodcastData names the entity by its full package.
     */
    private class Podcast(private val podcastDao: PodcastDao) : AsyncTask<String, Void, Void>() {
        override fun doInBackground(vararg values: String?): Void? {
            if(values.size == 4) {
                podcastDao.setData(values[0] ?: "", values[1] ?: "", values[2] ?: "", values[3] ?: "")
            }
            else if(values.size == 2) {
                podcastDao.setImage(values[0] ?: "", values[1] ?: "")
            }

            return null
        }
    }

    /**
     * Skips the DAO call when the list is null or empty.
     */
    private class PodcastChapters(private val podcastChapterDao: PodcastChapterDao) : AsyncTask<List<PodcastChapter>, Void, Void>() {
        override fun doInBackground(vararg values: List<PodcastChapter>?): Void? {
            if(values.size == 1) {
                if(!values[0].isNullOrEmpty())
                    podcastChapterDao.insertOrUpdateChapters(values[0]!!)
            }

            return null
        }
    }

    fun updateRanking(emisora: Int) {
        Ranking(emisorasDao).execute(emisora)
    }

    fun setFavorite(emisora: Int, favorite: Int) {
        Favorite(emisorasDao).execute(emisora, favorite)
    }

    /**
     * Queued on the same serial executor as the integer overload, so the last choice is stored.
     */
    fun setFavorite(emisora: Int, favorite: Boolean) {
        Favorite(emisorasDao).execute(emisora, if(favorite) 1 else 0)
    }

    fun setPodcastData(url: String, data: com.eldelin.cubalive.database.Podcast) {
        Podcast(podcastDao).execute(url, data.name, data.descirption, data.image)
    }

    fun setPodcastImage(url: String, image: String) {
        Podcast(podcastDao).execute(url, image)
    }

    fun insertPodcastChapters(chapters : List<PodcastChapter>) {
        PodcastChapters(podcastChapterDao).execute(chapters)
    }

    /**
     * Runs on the caller's thread with one UPDATE per entry; this relies on allowMainThreadQueries
     * when it is called from the UI thread.
     */
    fun setPersistData(persistedData: Array<PersistUpdateData>) {
        persistedData.forEach {
            emisorasDao.setPersistData(it.id, it.favorite, it.ranking)
        }
    }
}
