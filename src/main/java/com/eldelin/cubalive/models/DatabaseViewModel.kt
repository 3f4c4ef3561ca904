/*
 * Gives UI code LiveData views of provinces, Emisora rows, podcasts and chapters, and forwards
 * favourite, ranking and podcast writes to DataRepository. Reads go straight to the repository's
 * DAOs, while writes go through repository methods. One repository is built from the application
 * and lives as long as this view model.
 */
package com.eldelin.cubalive.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.database.Podcast
import com.eldelin.cubalive.database.PodcastChapter
import com.eldelin.cubalive.database.Province
import com.eldelin.cubalive.database.ProvinceCount

class DatabaseViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository: DataRepository = DataRepository(application)

    /**
     * This is a getter, not a stored property: every access calls the DAO again instead of caching
     * the result.
     */
    val provincesCount: LiveData<Array<ProvinceCount>>
        get() = mRepository.provincesDao.allProvincesCount()

    fun getProvinces(): LiveData<Array<Province>> = mRepository.provincesDao.allProvinces()

    fun getAllEmisoras(): LiveData<Array<Emisora>> = mRepository.emisorasDao.allEmisoras()

    fun getFavorites(): LiveData<Array<Emisora>> = mRepository.emisorasDao.getFavorites()

    /**
     * limit is passed unchanged to the DAO query.
     */
    fun getRanking(limit: Int): LiveData<Array<Emisora>> = mRepository.emisorasDao.getRanking(limit)

    fun getAllInProvince(province: Int): LiveData<Array<Emisora>> = mRepository.emisorasDao.allInProvince(province)

    fun addRanking(emisora: Int) {
        mRepository.updateRanking(emisora)
    }

    fun setFavorite(emisora: Int, favorite: Boolean) {
        mRepository.setFavorite(emisora, favorite)
    }

    /**
     * This overload takes favorite as an Int and forwards it to DataRepository as given.
     */
    fun setFavorite(emisora: Int, favorite: Int) {
        mRepository.setFavorite(emisora, favorite)
    }

    fun getAllPodcasts(): LiveData<Array<Podcast>> = mRepository.podcastDao.allPodcasts()

    fun getChapters(podcast: String): LiveData<Array<PodcastChapter>> = mRepository.podcastChapterDao.allInChannel(podcast)

    /**
     * Podcast data and podcast images are both keyed by the url string.
     */
    fun setPodcast(url: String, podcast: Podcast) {
        mRepository.setPodcastData(url, podcast)
    }

    fun setPodcastImage(url: String, path: String) {
        mRepository.setPodcastImage(url, path)
    }

    fun insertPodcastChapters(chapters: List<PodcastChapter>) {
        mRepository.insertPodcastChapters(chapters)
    }
}
