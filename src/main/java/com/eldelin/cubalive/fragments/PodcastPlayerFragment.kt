/*
 * Shows one podcast's chapters in a list and lets the user play stations through
 * RadioPlayerService, share the podcast and see an interstitial ad. newInstance packs the podcast
 * into the arguments, and onCreate reads it back along with two view models shared with the host
 * activity. onViewCreated wires the adapter to the chapter and playback LiveData, and the playback
 * flag it sets is handed to the host's menu in onResume. onResume registers a settings observer
 * and onPause unregisters it and clears the menu. Adapter callbacks become service intents or
 * dialogs, and share options go to the host, which must implement OnShareListener.
 */
package com.eldelin.cubalive.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.dekoservidoni.omfm.OneMoreFabMenu
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.eldelin.cubalive.MainActivity
import com.eldelin.cubalive.R
import com.eldelin.cubalive.adapter.PlayerAdapter
import com.eldelin.cubalive.adapter.PodcastPlayerAdapter
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.database.Podcast
import com.eldelin.cubalive.models.DatabaseViewModel
import com.eldelin.cubalive.models.PlayerViewModel
import com.eldelin.cubalive.services.RadioPlayerService
import com.eldelin.cubalive.utils.download
import com.eldelin.cubalive.utils.openUrl
import com.eldelin.cubalive.utils.selectDialog

/**
 * Use the [PodcastPlayerFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class PodcastPlayerFragment : AbstractFragment(), PlayerAdapter.OnPlayerInteractionListener,
    OneMoreFabMenu.OptionsClick {

    /**
     * Both models come from the activity's ViewModelProviders, so the same instances are shared
     * with other fragments of that activity. They are assigned in onCreate, before onViewCreated
     * reads them.
     */
    private lateinit var databaseModel: DatabaseViewModel
    private lateinit var playerModel: PlayerViewModel

    /**
     * Assigned only when arguments exist, so a fragment built without newInstance fails on first
     * access in onViewCreated.
     */
    private lateinit var podcast: Podcast
    private lateinit var playerAdapter: PodcastPlayerAdapter

    /**
     * Built and loaded by loadAdMob in onViewCreated. showAdMob reads it later, so it depends on
     * the view having been created.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private var listener: OnShareListener? = null
    /**
     * Set once playback is seen playing and not buffering, and never cleared here. It is only read
     * in onResume, so the animated menu appears from the next resume on.
     */
    private var animateToolbar: Boolean = false

    /**
     * A fresh observer is made on each resume and unregistered in the following pause.
     */
    private var observer: VolumeObserver? = null

    /**
     * Cleared in onPause so that a delayed showAdMob firing after the fragment leaves the
     * foreground shows nothing. Nothing in this class sets it back to true.
     */
    private var showAdd: Boolean = true


    override fun layout(): Int {
        return R.layout.fragment_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            podcast = it.getSerializable(ARG_PODCAST) as Podcast
        }
        // The elvis throws only when activity is null. A null view model just leaves the field
        // unassigned.
        activity?.let { activity ->
            ViewModelProviders.of(activity)[DatabaseViewModel::class.java]?.let {
                databaseModel = it
            }
        } ?: throw Exception("Invalid Activity")
        activity?.let { activity ->
            ViewModelProviders.of(activity)[PlayerViewModel::class.java]?.let {
                playerModel = it
            }
        } ?: throw Exception("Invalid Activity")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        podcast.image?.let { requireContext().download(it, "Test image", "Download test image") }
        playerAdapter = PodcastPlayerAdapter(podcast)
        // Get data from database
        databaseModel.getChapters(podcast.url).observe(viewLifecycleOwner, Observer { chapters ->
            playerAdapter.podcastChapters = chapters
        })
        // Enable the animated menu once playback has started
        playerModel.player.observe(viewLifecycleOwner, Observer { container ->
            if (container.isPlaying == true && container.isBuffering != true) {
                // Setting the flag alone does not change the current menu, because setMenu is only
                // called in onResume.
                animateToolbar = true
            }
        })

        val recyclerView: RecyclerView = requireView().findViewById(R.id.list_recycler)
        recyclerView.adapter = playerAdapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        val fabMenu: OneMoreFabMenu = requireView().findViewById(R.id.share_button)
        fabMenu.setOptionsClick(this)
        loadAdMob()
    }

    override fun onResume() {
        super.onResume()
        // Watch system settings for volume changes
        observer = VolumeObserver(context!!, Handler())
        // notifyForDescendants is true, so a change to any URI under the system settings, volume
        // included, triggers the observer.
        context?.contentResolver?.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            observer!!
        )

        if (activity is MainActivity) (activity as MainActivity).setMenu(
            R.menu.player_menu,
            animateToolbar
        )
    }

    override fun onPause() {
        super.onPause()
        if (observer != null) context?.contentResolver?.unregisterContentObserver(observer!!)
        // A null menu resource with false hands the toolbar menu back to the activity while this
        // fragment is not resumed.
        if (activity is MainActivity) (activity as MainActivity).setMenu(null, false)
        showAdd = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnShareListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnShareListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onEmisoraSelected(emisora: Emisora, changeProvince: Boolean) {
        // The selected station is ignored; the list just scrolls back to its first item.
        requireView().findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(0)
    }

    override fun onFavoriteClick(emisora: Emisora) {
        // favorite is stored as an int where 1 means favorite. For example, 1 becomes false and 0
        // becomes true, so each click toggles it.
        databaseModel.setFavorite(emisora.id, emisora.favorite != 1)
    }

    override fun onPlayStopClick(emisora: Emisora) {
        val serviceIntent = Intent(context, RadioPlayerService::class.java)
        serviceIntent.action = RadioPlayerService.ACTION_PLAY
        serviceIntent.putExtra(RadioPlayerService.ARG_EMISORA, emisora)
        context?.startService(serviceIntent)
        // Show the interstitial ad a few seconds after playback is requested
        Handler().postDelayed(Runnable {
            showAdMob()
        }, 3000)
    }

    private fun loadAdMob() {
        mInterstitialAd = InterstitialAd(context!!)
        mInterstitialAd.adUnitId = context!!.getString(R.string.admob_player)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    private fun showAdMob() {
        if (mInterstitialAd.isLoaded && showAdd) mInterstitialAd.show()
    }

    override fun onMenuClick(emisora: Emisora) {
        // Position 0 opens the station's web link and position 1 its wiki link. Other positions do
        // nothing.
        val array = context?.resources?.getStringArray(R.array.info_menu) ?: arrayOf<String>()
        context!!.selectDialog(emisora.name, array, DialogInterface.OnClickListener { _, position ->
            if (position == 0) {
                if (!emisora.web.isNullOrEmpty()) {
                    context!!.openUrl(emisora.web!!)
                } else {
                    Toast.makeText(context!!, R.string.web_error, Toast.LENGTH_SHORT).show()
                }
            } else if (position == 1) {
                if (!emisora.wiki.isNullOrEmpty()) {
                    context!!.openUrl(emisora.wiki!!)
                } else {
                    Toast.makeText(context!!, R.string.wiki_error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onScheduleStopClick() {
        val array = context?.resources?.getStringArray(R.array.schedule_time) ?: arrayOf<String>()
        context!!.selectDialog(R.string.schedule_stop, array, DialogInterface.OnClickListener { _, position ->
            val serviceIntent = Intent(context, RadioPlayerService::class.java)
            serviceIntent.action = RadioPlayerService.ACTION_SCHEDULE
            // The chosen index from schedule_time is sent as is; RadioPlayerService decides what
            // each index means.
            serviceIntent.putExtra(RadioPlayerService.ARG_SCHEDULE, position)
            context?.startService(serviceIntent)
        })
    }

    override fun onOptionClick(optionId: Int?) {
        // optionId is nullable, and any id other than the two share options is ignored.
        if (optionId == R.id.share_twitter) {
            listener?.onTwitterShare(podcast)
        } else if (optionId == R.id.share_facebook) {
            // The Facebook share always passes an empty url with the podcast.
            listener?.onFacebookShare(podcast, "")
        }
    }


    interface OnShareListener {
        fun onTwitterShare(podcast: Podcast)
        fun onFacebookShare(podcast: Podcast, url: String)
    }

    /**
     * Keeps the last known music-stream volume current by re-reading it each time system settings
     * change.
     */
    inner class VolumeObserver(context: Context, handler: Handler) :
        ContentObserver(handler) {
        private var previousVolume: Int
        private val audio: AudioManager

        private val maxVolume: Int

        /**
         * Returning false means changes made through this observer itself are not delivered back
         * to it.
         */
        override fun deliverSelfNotifications(): Boolean {
            return false
        }

        override fun onChange(selfChange: Boolean) {
            onVolumeChange()
        }

        /**
         * Both onChange overloads route to the same re-read, whether or not a URI is supplied.
         */
        override fun onChange(selfChange: Boolean, uri: Uri) {
            onVolumeChange()
        }

        private fun onVolumeChange() {
            previousVolume =
                audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        }

        /**
         * The three properties have no initializers, so this block must assign each of them before
         * the observer is used.
         */
        init {
            audio =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume =
                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            previousVolume =
                audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
    }

    companion object {
        private const val ARG_PODCAST = "ARG_PODCAST"

        /**
         * JvmStatic makes the factory callable from Java as a plain static method.
         */
        @JvmStatic
        fun newInstance(podcast: Podcast) =
            PodcastPlayerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PODCAST, podcast)
                }
            }
    }
}
