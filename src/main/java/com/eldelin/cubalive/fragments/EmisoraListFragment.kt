/*
 * Shows the radio stations of one province as a list with a banner ad below it, and opens the
 * player when a station is tapped. newInstance stores the province id in the arguments, onCreate
 * reads it back and gets the activity-scoped DatabaseViewModel, and onViewCreated observes that
 * province's stations and feeds each emitted array into the adapter. The same id picks the ad unit
 * through getProvinceAdId.
 */
package com.eldelin.cubalive.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.adapter.EmisorasAdapter
import com.eldelin.cubalive.adapter.RecentAdapter
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.models.DatabaseViewModel
import kotlinx.android.synthetic.main.fragment_list_animation.view.*

class EmisoraListFragment : AbstractFragment(),
    RecentAdapter.OnEmisoraClickListener {

    // Obtained from the activity's ViewModel store, so fragments in the same activity share one
    // instance; it is set in onCreate, before onViewCreated reads it.
    private lateinit var databaseModel: DatabaseViewModel

    /**
     * Radio Province Id
     */
    private var provinceId: Int = -1

    // The list layout holds list_recycler and adContainer.
    override fun layout(): Int {
        return R.layout.fragment_list_animation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Stays -1 when no arguments were set; -1 goes to the query unchanged and falls
            // through to the international ad unit.
            provinceId = it.getInt(ARG_PROVINCE_ID)
        }

        databaseModel = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity"))
            .get(DatabaseViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = EmisorasAdapter(arrayOf())
        adapter.setEmisoraListener(this)

        // Bound to viewLifecycleOwner, so the observer is dropped with the view and a recreated
        // view registers only its own. Each emission replaces the adapter's contents and replays
        // the list's layout animation.
        databaseModel.getAllInProvince(provinceId).observe(viewLifecycleOwner,
            object : Observer<Array<Emisora>> {
                override fun onChanged(emisoras: Array<Emisora>?) {
                    adapter.setEmisoras(emisoras!!)
                    requireView().list_recycler.scheduleLayoutAnimation()
                }
            }
        )

        requireView().list_recycler.adapter = adapter

        //Admob
        val adView = AdView(context!!)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = getProvinceAdId()
        requireView().adContainer.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    // Maps the province id to its banner ad unit string. For example, 8 gives admob_villa_clara
    // and 17 gives admob_isla, while 0, the default -1 and any id above 17 give
    // admob_international.
    private fun getProvinceAdId() = when (provinceId) {
        0 -> context!!.getString(R.string.admob_international)
        1 -> context!!.getString(R.string.admob_national)
        2 -> context!!.getString(R.string.admob_pinar)
        3 -> context!!.getString(R.string.admob_mayabeque)
        4 -> context!!.getString(R.string.admob_artemisa)
        5 -> context!!.getString(R.string.admob_habana)
        6 -> context!!.getString(R.string.admob_matanzas)
        7 -> context!!.getString(R.string.admob_cienfuegos)
        8 -> context!!.getString(R.string.admob_villa_clara)
        9 -> context!!.getString(R.string.admob_sspiritus)
        10 -> context!!.getString(R.string.admob_cavila)
        11 -> context!!.getString(R.string.admob_camaguey)
        12 -> context!!.getString(R.string.admob_tunas)
        13 -> context!!.getString(R.string.admob_holguin)
        14 -> context!!.getString(R.string.admob_granma)
        15 -> context!!.getString(R.string.admob_santiago)
        16 -> context!!.getString(R.string.admob_guantanamo)
        17 -> context!!.getString(R.string.admob_isla)
        else -> context!!.getString(R.string.admob_international)
    }

    // The player replaces the container and the transaction goes on the back stack, so Back
    // returns to this list; the four animations are the enter, exit, pop-enter and pop-exit
    // transitions.
    override fun onEmisoraClickListener(emisora: Emisora) {
        fragmentManager!!.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .replace(
                R.id.container,
                PlayerFragment.newInstance(emisora),
                PlayerFragment.FRAGMENT_PLAYER
            )
            .addToBackStack(PlayerFragment.FRAGMENT_PLAYER)
            .commit()
    }


    companion object {

        private const val ARG_PROVINCE_ID = "ARG_PROVINCE_ID"

        /**
         * The id goes into the arguments Bundle, which the framework restores when the fragment is
         * recreated; onCreate reads it back.
         */
        @JvmStatic
        fun newInstance(provinceId: Int) =
            EmisoraListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PROVINCE_ID, provinceId)
                }
            }
    }
}
