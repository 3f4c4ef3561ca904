/*
 * Shows a searchable list of every station and opens the player for the one the user taps. The
 * database view model's list of all stations fills a single adapter the first time it emits for
 * each view. After that first emission, the text watcher is attached and passes each keystroke to
 * the adapter's filter. Selecting a station pushes a player fragment onto the back stack.
 */
package com.eldelin.cubalive.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.adapter.EmisorasAdapter
import com.eldelin.cubalive.adapter.RecentAdapter
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.models.DatabaseViewModel
import com.eldelin.cubalive.utils.hideKeyboard

class SearchFragment: AbstractFragment(), RecentAdapter.OnEmisoraClickListener {

    private lateinit var databaseModel: DatabaseViewModel

    /**
     * Guards the first emission for each view only: later emissions of the list are ignored, so
     * the adapter is filled once and the text watcher is added once to the view's search field
     * rather than stacking a duplicate per emission.
     */
    private var isDataLoaded = false
    /**
     * Held by the fragment rather than the view, so the same adapter, with its data and filter
     * state, is reused whenever the view is recreated.
     */
    private val adapter = EmisorasAdapter(emptyArray())

    companion object {
        @JvmStatic
        fun newInstance() = SearchFragment()
    }

    /**
     * Only onTextChanged does anything: it hands the whole current query to the adapter's filter
     * on every keystroke.
     */
    private val textWatcher: TextWatcher = object: TextWatcher{
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            adapter.filter.filter(s.toString())
        }
    }

    override fun layout(): Int {
        return R.layout.fragment_search
    }

    /**
     * The view model is scoped to the activity, so any other fragment in that activity sees the
     * same instance; an exception is thrown if the fragment has no activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            ViewModelProviders.of(it).get(DatabaseViewModel::class.java)?.let {
                databaseModel = it
            } ?: throw Exception("Invalid Activity")
        } ?: throw Exception("Invalid Activity")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.setEmisoraListener(this)
        // Cleared on every new view so that the new search field also gets the watcher and the
        // list replays its layout animation.
        isDataLoaded = false
        databaseModel.getAllEmisoras().observe(viewLifecycleOwner, object: Observer<Array<Emisora>>{
            override fun onChanged(emisoras: Array<Emisora>?) {
                if (!isDataLoaded) {
                    adapter.setEmisoras(emisoras!!)
                    requireView().findViewById<RecyclerView>(R.id.list_recycler)
                        .scheduleLayoutAnimation()
                    requireView().findViewById<EditText>(R.id.search_text)
                        .addTextChangedListener(textWatcher)
                }

                isDataLoaded = true
            }
        })

        // Attached after the observer is registered; the observer fills the adapter later, once
        // the view lifecycle starts.
        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = adapter

        // The banner is built in code, put into the ad container, and then asked to load a fresh
        // ad.
        val adView = AdView(context!!)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = context!!.getString(R.string.admob_search)
        requireView().findViewById<LinearLayout>(R.id.adContainer).addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Hides the soft keyboard whenever the fragment pauses, for example when the player replaces
     * it.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard(activity!!)
    }

    /**
     * Replaces the container with a player for the tapped station, tagged and added to the back
     * stack so that Back returns here with the reverse slide animations.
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
}
