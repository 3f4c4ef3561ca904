/*
 * Builds the home screen. One adapter shows two kinds of data: province counts and the ten
 * top-ranked stations. A bottom bar mirrors the shared player state. Three LiveData observers feed
 * the screen independently: provinces, ranking, and player state. Each player change re-renders
 * the bar's title, description, click target and playing icon. Taps on a station, on the bar or on
 * a province replace the container and push the change onto the back stack, so Back returns to
 * this screen.
 */
package com.eldelin.cubalive.fragments

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.adapter.ProvincesAdapter
import com.eldelin.cubalive.adapter.RecentAdapter
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.database.ProvinceCount
import com.eldelin.cubalive.models.DatabaseViewModel
import com.eldelin.cubalive.models.PlayerContainer
import com.eldelin.cubalive.models.PlayerViewModel

class StartFragment: AbstractFragment(), RecentAdapter.OnEmisoraClickListener, ProvincesAdapter.OnProvinceClickListener {

    companion object {
        @JvmStatic
        fun newInstance() = StartFragment()
    }

    /**
     * An inner class so it can reach the fragment's fragment manager; it keeps the station that
     * was current when the bar was last rendered, and a tap opens that station.
     */
    inner class PlayerLayoutOnClickListener(val emisora: Emisora): View.OnClickListener {
        override fun onClick(v: View?) {
            fragmentManager!!.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right, // enter
                    R.anim.exit_to_left, // exit
                    R.anim.enter_from_left, // popEnter
                    R.anim.exit_to_right // popExit
                )
                .replace(
                    R.id.container,
                    PlayerFragment.newInstance(emisora),
                    PlayerFragment.FRAGMENT_PLAYER
                )
                .addToBackStack(PlayerFragment.FRAGMENT_PLAYER)
                .commit()
        }
    }

    private lateinit var databaseModel: DatabaseViewModel
    private lateinit var playerModel: PlayerViewModel

    override fun layout(): Int {
        return R.layout.fragment_start
    }

    /**
     * Both view models are scoped to the activity, so the player state observed here is the same
     * instance any other fragment of that activity gets; each lookup throws if the fragment has no
     * activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            ViewModelProviders.of(it).get(DatabaseViewModel::class.java)?.let {
                databaseModel = it
            } ?: throw Exception("Invalid Activity")
        } ?: throw Exception("Invalid Activity")

        activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)?.let {
                playerModel = it
            } ?: throw Exception("Invalid Activity")
        } ?: throw Exception("Invalid Activity")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is made for each view and starts empty; the province and ranking observers
        // fill their halves separately, in whatever order they emit.
        val adapter = ProvincesAdapter(emptyArray(), emptyArray())
        adapter.setOnEmisoraClickListener(this)
        adapter.setOnProvinceClickListener(this)

        val provincesCount = databaseModel.provincesCount
        provincesCount.observe(viewLifecycleOwner, object : Observer<Array<ProvinceCount>> {
            override fun onChanged(t: Array<ProvinceCount>?) {
                // Unlike the search screen, every province emission replaces the data and replays
                // the layout animation.
                adapter.setProvinces(t!!)
                requireView().findViewById<RecyclerView>(R.id.main_recycler)
                    .scheduleLayoutAnimation()
            }
        })

        // Only the ten top-ranked stations are requested, and they are given to the adapter as its
        // recent list.
        databaseModel.getRanking(10).observe(viewLifecycleOwner, object : Observer<Array<Emisora>> {
            override fun onChanged(t: Array<Emisora>?) {
                adapter.setRecents(t!!)
            }
        })

        // Re-renders the bottom bar on every player state change, including the first value if one
        // is already set.
        playerModel.player.observe(viewLifecycleOwner, object: Observer<PlayerContainer>{
            override fun onChanged(t: PlayerContainer?) {
                prepareBottomPlayerLayout(t!!)
            }
        })

        // Selecting both text views lets them scroll as a marquee, if the layout sets that
        // ellipsize mode.
        requireView().findViewById<TextView>(R.id.title).isSelected = true
        requireView().findViewById<TextView>(R.id.description).isSelected = true

        requireView().findViewById<RecyclerView>(R.id.main_recycler).adapter = adapter

        val adView = AdView(context!!)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = context!!.getString(R.string.admob_inicio_2)
        requireView().findViewById<LinearLayout>(R.id.adContainer).addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Makes three separate decisions from one state: the title and tap target come from the
     * station, the icon from playing and buffering together, and the description text from
     * buffering. For example, a station that is playing and buffering gets its name as the title,
     * the static icon and the loading text. A station that is playing but not buffering gets the
     * animation and its slogan.
     */
    private fun prepareBottomPlayerLayout(player: PlayerContainer) {
        val emisora = player.emisora
        val isPlaying = player.isPlaying
        val isBuffering = player.isBuffering

        // With no station, the bar prompts for a selection, hides the description and drops any
        // earlier click listener, so tapping the bar does nothing.
        if (emisora == null) {
            requireView().findViewById<TextView>(R.id.title)
                .setText(R.string.select_channel)
            requireView().findViewById<TextView>(R.id.description)
                .visibility = View.GONE

            requireView().findViewById<LinearLayout>(R.id.bottom_player_layout)
                .setOnClickListener(null)

        } else {
            requireView().findViewById<TextView>(R.id.title)
                .text = emisora.name

            requireView().findViewById<TextView>(R.id.description)
                .visibility = View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.bottom_player_layout)
                .setOnClickListener(PlayerLayoutOnClickListener(emisora))

        }

        // Comparing with true and false handles the nullable flags: a null in either one falls to
        // the static icon.
        if (isPlaying == true && isBuffering == false) {
            // The image must be set first, because the cast that follows expects the newly set
            // drawable to be an AnimationDrawable before starting it.
            requireView().findViewById<ImageView>(R.id.playing_animation_image_view)
                .setImageResource(R.drawable.playing_animation)
            ((requireView().findViewById<ImageView>(R.id.playing_animation_image_view))
                .drawable as AnimationDrawable).start()
        } else {
            requireView().findViewById<ImageView>(R.id.playing_animation_image_view)
                .setImageResource(R.drawable.se_escucha_new_b1)
        }

        // The loading text overrides the slogan. With no station the slogan text becomes null,
        // though the description is already hidden.
        if (isBuffering == true) {
            requireView().findViewById<TextView>(R.id.description)
                .setText(R.string.loading)
        } else {
            requireView().findViewById<TextView>(R.id.description)
                .text = emisora?.slogan
        }
    }

    /**
     * Performs the same navigation as a tap on the bottom bar, for a station chosen from the
     * ranking list.
     */
    override fun onEmisoraClickListener(emisora: Emisora) {
        fragmentManager!!.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right, // enter
                R.anim.exit_to_left, // exit
                R.anim.enter_from_left, // popEnter
                R.anim.exit_to_right // popExit
            )
            .replace(
                R.id.container,
                PlayerFragment.newInstance(emisora),
                PlayerFragment.FRAGMENT_PLAYER
            )
            .addToBackStack(PlayerFragment.FRAGMENT_PLAYER)
            .commit()
    }

    /**
     * Opens the station list for the tapped province by its id; this transaction has no tag and no
     * back-stack name, unlike the player ones.
     */
    override fun onProvinceClickListener(province: ProvinceCount) {
        fragmentManager!!.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right, // enter
                R.anim.exit_to_left, // exit
                R.anim.enter_from_left, // popEnter
                R.anim.exit_to_right // popExit
            )
            .replace(
                R.id.container,
                EmisoraListFragment.newInstance(province.id)
            )
            .addToBackStack(null)
            .commit()
    }
}
