/*
 * Shows a list of podcasts from a shared DatabaseViewModel in a RecyclerView, with a banner ad
 * below it. onCreate gets the view model, and onViewCreated builds or reuses a PodcastAdapter and
 * fills it from the first emission of getAllPodcasts. The adapter reports loaded feed data and
 * cached images back through the listener methods, which write them to the view model. A click on
 * a podcast opens the player fragment.
 */
package com.eldelin.cubalive.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.adapter.PodcastAdapter
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.dagger.model.RssConverter
import com.eldelin.cubalive.database.Podcast
import com.eldelin.cubalive.models.DatabaseViewModel
import javax.inject.Inject
import retrofit2.Retrofit

class PodcastListFragment : AbstractFragment(), PodcastAdapter.OnPodcastLoadedListener,
        PodcastAdapter.OnPodcastClickListener {

    @Inject
    internal lateinit var retrofit: Retrofit
    private lateinit var databaseModel: DatabaseViewModel
    /**
     * Kept on the fragment rather than the view, so it stays false after the view is recreated and
     * the reused adapter keeps its list.
     */
    private var listenChange = true
    private lateinit var adapter: PodcastAdapter

    companion object {
        @JvmStatic
        fun newInstance() = PodcastListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so fragments of the same activity share one instance; a detached
        // fragment throws here.
        databaseModel = activity?.let {
            ViewModelProviders.of(it).get(DatabaseViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reused across view recreations so loaded podcasts aren't lost.
        if (!this::adapter.isInitialized) adapter = PodcastAdapter(retrofit, emptyArray())
        adapter.podcastListener = this
        adapter.podcastClickListener = this

        // Only the first emission fills the list and plays the layout animation
        databaseModel.getAllPodcasts().observe(viewLifecycleOwner, Observer {
            // Later emissions are ignored, including any caused by the writes in onDataLoaded and
            // onImageLoaded.
            if (listenChange) {
                adapter.podcasts = it
                requireView().findViewById<RecyclerView>(R.id.list_recycler).scheduleLayoutAnimation()
                listenChange = false
            }
        })

        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = adapter

        //AdMob integration
        val context: Context = requireContext()
        // A new banner is built and added on every view creation, with its unit id read from
        // string resources.
        val adView = AdView(context)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = context.getString(R.string.podcasts_list)
        requireView().findViewById<LinearLayout>(R.id.adContainer).addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onPodcastClick(podcast: Podcast) {
        start(PodcastPlayerFragment.newInstance(podcast))
    }

    override fun onDataLoaded(url: String, data: RssConverter.PodcastHolder) {
        // Updates the podcast stored under this url, then inserts its chapters.
        databaseModel.setPodcast(url, data.podcast)
        databaseModel.insertPodcastChapters(data.chapters)
    }

    override fun onImageLoaded(url: String, cachedPath: String) {
        databaseModel.setPodcastImage(url, cachedPath)
    }

    override fun layout(): Int = R.layout.fragment_list_animation

}
