/*
 * Shows a player screen for one station as a RecyclerView list driven by PlayerAdapter. The list
 * mirrors favorites, stations of the same province, playback state from the shared
 * PlayerViewModel, and the current music volume. Taps from the adapter and the fab menu become
 * database writes, intents to RadioPlayerService, selection dialogs, or calls on the host's
 * OnShareListener. The station comes from newInstance's arguments in onCreate. The VolumeObserver
 * built in onResume writes into playerAdapter, so it relies on the lifecycle running onViewCreated
 * first. After a play tap, a delayed countdown toast leads to an interstitial ad, which is
 * suppressed once the fragment has paused.
 */
package com.eldelin.cubalive.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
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
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.models.DatabaseViewModel
import com.eldelin.cubalive.models.PlayerContainer
import com.eldelin.cubalive.models.PlayerViewModel
import com.eldelin.cubalive.services.RadioPlayerService
import com.eldelin.cubalive.utils.openUrl
import com.eldelin.cubalive.utils.selectDialog

class PlayerFragment : AbstractFragment(), PlayerAdapter.OnPlayerInteractionListener, OneMoreFabMenu.OptionsClick {
    private var listener: OnShareListener? = null

    /**
     * Set only in onCreate when arguments exist; without them the first use in onViewCreated
     * throws an uninitialized-property error.
     */
    private lateinit var emisora: Emisora
    private lateinit var playerAdapter: PlayerAdapter
    private lateinit var databaseModel: DatabaseViewModel
    private lateinit var playerModel: PlayerViewModel
    /**
     * Becomes true once the player reports playing and not buffering, is never reset here, and is
     * handed to setMenu on each resume.
     */
    private var animateToolbar: Boolean = false
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Starts true and onPause sets it false; nothing in this class sets it back, so after the
     * first pause this instance shows no more ads or countdowns.
     */
    private var showAdd: Boolean = true
    private var observer: VolumeObserver? = null

    override fun layout(): Int = R.layout.fragment_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            emisora = it.getSerializable(ARG_EMISORA) as Emisora
        }

        // Both view models are scoped to the host activity, so they outlive this fragment and any
        // fragment of that activity receives the same instances.
        val hostActivity: FragmentActivity = activity
                ?: throw Exception("Invalid Activity")
        databaseModel = ViewModelProviders.of(hostActivity).get(DatabaseViewModel::class.java)

        playerModel = ViewModelProviders.of(hostActivity).get(PlayerViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts with -1 as "nothing playing" and empty lists; the LiveData observers below fill
        // them in, bound to the view lifecycle so they stop when the view is destroyed.
        playerAdapter = PlayerAdapter(emisora, -1, emptyArray(), emptyArray())
        playerAdapter.playerListener = this

        databaseModel.getFavorites().observe(viewLifecycleOwner, object : Observer<Array<Emisora>> {
            override fun onChanged(emisoras: Array<Emisora>) {
                playerAdapter.setFavorites(emisoras)
            }
        })
        databaseModel.getAllInProvince(emisora.province).observe(viewLifecycleOwner, object : Observer<Array<Emisora>> {
            override fun onChanged(emisoras: Array<Emisora>) {
                playerAdapter.setProvinces(emisoras)
            }
        })

        playerModel.player.observe(viewLifecycleOwner, object : Observer<PlayerContainer> {
            override fun onChanged(container: PlayerContainer?) {
                // A null container or station maps to -1, the same "nothing playing" id used at
                // construction.
                val id = container?.emisora?.id ?: -1
                playerAdapter.setPlay(id)
                playerAdapter.setBuffering(container?.isBuffering ?: false)
                // For example, isPlaying true with isBuffering false or null passes the test,
                // while isBuffering true leaves animateToolbar unchanged.
                if (container?.isPlaying == true && container.isBuffering != true) {
                    animateToolbar = true
                }
            }
        })

        view.findViewById<RecyclerView>(R.id.list_recycler).adapter = playerAdapter
        (view.findViewById<RecyclerView>(R.id.list_recycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        view.findViewById<OneMoreFabMenu>(R.id.share_button).optionsClick = this

        // Loading starts here so the ad may be ready by the time showCountDown checks isLoaded.
        loadAdMob()
    }

    override fun onResume() {
        super.onResume()
        // A fresh observer is built on every resume; Handler() binds to the main looper, so
        // onChange runs on the UI thread and may touch the adapter.
        observer = VolumeObserver(requireContext(), Handler())
        context?.contentResolver?.registerContentObserver(Settings.System.CONTENT_URI, true, observer!!)
        if (activity is MainActivity) {
            (activity as MainActivity).setMenu(R.menu.player_menu, animateToolbar)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnShareListener, otherwise attaching fails with a
        // RuntimeException.
        if (context is OnShareListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnShareListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()
        // Unregisters the observer registered in onResume so the resolver stops calling into this
        // paused fragment.
        if (observer != null) {
            context?.contentResolver?.unregisterContentObserver(observer!!)
        }
        if (activity is MainActivity) {
            (activity as MainActivity).setMenu(null, false)
        }
        showAdd = false
    }

    override fun onEmisoraSelected(emisora: Emisora, changeProvince: Boolean) {
        view!!.findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(0)
    }

    override fun onFavoriteClick(emisora: Emisora) {
        // Toggles the flag: a favorite value of 1 becomes false and any other value becomes true.
        databaseModel.setFavorite(emisora.id, emisora.favorite != 1)
    }

    override fun onPlayStopClick(emisora: Emisora) {
        val intent: Intent = Intent(context, RadioPlayerService::class.java)
        intent.action = RadioPlayerService.ACTION_PLAY
        // The service receives the whole station under ARG_EMISORA together with ACTION_PLAY.
        intent.putExtra(RadioPlayerService.ARG_EMISORA, emisora)
        context?.startService(intent)

        // After 3000 ms the countdown runs on the main thread; if the fragment paused meanwhile,
        // showAdd is false and showCountDown does nothing.
        Handler().postDelayed( { showCountDown() }, 3000)
    }

    private fun showAdMob() {
        if (mInterstitialAd.isLoaded && showAdd)
            mInterstitialAd.show()
    }

    private fun loadAdMob() {
        // Cargar interstitial para el ad.
        mInterstitialAd = InterstitialAd(requireContext())
        mInterstitialAd.adUnitId = requireContext().getString(R.string.admob_player)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }

    override fun onMenuClick(emisora: Emisora) {
        val array = context?.resources?.getStringArray(R.array.info_menu) ?: emptyArray<String>()

        // Index 0 opens the web address and 1 the wiki address, each with an error toast when
        // empty; any other index is ignored.
        requireContext().selectDialog(emisora.name, array, DialogInterface.OnClickListener { dialog, which ->
            if (which == 0) {
                if (!emisora.web.isNullOrEmpty()) {
                    requireContext().openUrl(emisora.web!!)
                } else {
                    Toast.makeText(requireContext(), R.string.web_error, Toast.LENGTH_SHORT). show()
                }
            } else if (which == 1) {
                if (!emisora.wiki.isNullOrEmpty()) {
                    requireContext().openUrl(emisora.wiki!!)
                } else {
                    Toast.makeText(requireContext(), R.string.wiki_error, Toast.LENGTH_SHORT). show()
                }
            }
        })
    }

    override fun onScheduleStopClick() {
        val array = context?.resources?.getStringArray(R.array.schedule_time) ?: emptyArray<String>()

        requireContext().selectDialog(R.string.schedule_stop, array, DialogInterface.OnClickListener { dialog, which ->
            val intent: Intent = Intent(context, RadioPlayerService::class.java)
            intent.action = RadioPlayerService.ACTION_SCHEDULE
            // The chosen index into schedule_time is sent as is, and the service reads it from
            // ARG_SCHEDULE.
            intent.putExtra(RadioPlayerService.ARG_SCHEDULE, which)
            context?.startService(intent)
        })
    }

    override fun onOptionClick(optionId: Int?) {
        // Ids other than the two share options are ignored.
        when (optionId) {
            R.id.share_facebook -> share(emisora, FACEBOOK)
            R.id.share_twitter -> share(emisora, TWITTER)
        }
    }

    private fun share(emisora: Emisora, option: Int) {
        // With no listener attached, for example after onDetach, sharing does nothing.
        if (listener != null && option == FACEBOOK) {
            listener?.onFacebookShare(emisora)
        } else if (listener != null && option == TWITTER) {
            listener?.onTwitterShare(emisora)
        }
    }

    private fun showCountDown() {
        // 3000 ms with 1000 ms ticks gives a 3, 2, 1 countdown. For example, a tick at 1998 ms
        // left shows (1998 + 999) / 1000 = 2, and the first tick, at 3000 ms left, shows 3.
        val time: Long = 3000
        // Nothing is shown unless the ad has loaded and the fragment has not paused.
        if (mInterstitialAd.isLoaded && showAdd) {
            val message = getString(R.string.show_admob_in)

            var toast = Toast.makeText(requireContext(), "$message ${time / 1000}", Toast.LENGTH_SHORT)
            toast.show()
            // Each tick replaces the previous toast. If showAdd turns false mid-count, ticks only
            // cancel the toast and onFinish skips the ad.
            object : CountDownTimer(time, 1000) {
                override fun onFinish() {
                    if (showAdd) {
                        toast.cancel()
                        showAdMob()
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (showAdd) {
                        toast.cancel()
                        toast = Toast.makeText(requireContext(), "$message ${(millisUntilFinished + 999) / 1000}", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        toast.cancel()
                    }
                }

            }.start()
        }
    }

    interface OnShareListener {
        fun onTwitterShare(emisora: Emisora)
        fun onFacebookShare(emisora: Emisora)
    }

    inner class VolumeObserver : ContentObserver {

        /**
         * Last volume read, used so that unrelated Settings changes do not push an unchanged value
         * to the adapter.
         */
        private var prevVol: Int = 0

        private val audioManager: AudioManager
        private val maxVolume: Int

        /**
         * Reads the music stream volume at once and hands it to the adapter, which is why this is
         * an inner class and needs playerAdapter initialized.
         */
        constructor(context: Context, handler: Handler) : super(handler) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            prevVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            playerAdapter.setVolume(prevVol)
        }

        /**
         * Both onChange overloads funnel into the same volume check, whichever one the platform
         * calls.
         */
        override fun onChange(selfChange: Boolean) {
            onVolumeChange()
        }

        override fun onChange(selfChange: Boolean, uri: Uri) {
            onVolumeChange()
        }

        private fun onVolumeChange() {
            val vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            // For example, with prevVol 7 a read of 7 is skipped, while a read of 8 calls
            // setVolume(8) and becomes the new prevVol.
            if (vol - prevVol != 0) {
                playerAdapter.setVolume(vol)
            }
            prevVol = vol
        }

        /**
         * Returning false means changes reported with selfChange set are not delivered to this
         * observer.
         */
        override fun deliverSelfNotifications(): Boolean {
            return false
        }
    }

    companion object {
        /**
         * Internal codes that share() maps to the matching OnShareListener call.
         */
        private const val FACEBOOK: Int = 1
        private const val TWITTER: Int = 2
        const val FRAGMENT_PLAYER = "FRAGMENT_PLAYER"

        private const val ARG_EMISORA = "ARG_EMISORA"

        @JvmStatic
        fun newInstance(emisora: Emisora) = PlayerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_EMISORA, emisora)
            }
        }
    }
}
