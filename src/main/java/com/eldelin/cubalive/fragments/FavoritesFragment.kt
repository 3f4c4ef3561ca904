/*
 * Shows the favorite stations with swipe-to-delete, an edit mode with per-row removal, a banner
 * ad, and a tap that opens the player. onViewCreated wires the adapter, the favorites observer and
 * an ItemTouchHelper. Both removal paths set ignoreNext before asking the adapter to remove the
 * station, so the observer skips the next emission. While the fragment is resumed it gives a
 * MainActivity host favorite_menu, and the edit methods toggle the adapter's edit mode together
 * with the matching menu.
 */
package com.eldelin.cubalive.fragments

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eldelin.cubalive.MainActivity
import com.eldelin.cubalive.R
import com.eldelin.cubalive.adapter.EmisorasAdapter
import com.eldelin.cubalive.adapter.RecentAdapter
import com.eldelin.cubalive.adapter.SwipeToDelete
import com.eldelin.cubalive.base.AbstractFragment
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.models.DatabaseViewModel
import kotlinx.android.synthetic.main.fragment_list_animation.view.*

class FavoritesFragment : AbstractFragment(),
    RecentAdapter.OnEmisoraClickListener,
    EmisorasAdapter.OnRemoveClickListener {

    private lateinit var databaseModel: DatabaseViewModel
    private lateinit var adapter: EmisorasAdapter

    override fun layout(): Int {
        return R.layout.fragment_list_animation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        databaseModel = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity"))
            .get(DatabaseViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = EmisorasAdapter(arrayOf())
        adapter.setEmisoraListener(this)
        adapter.setRemoveListener(this)

        // When ignoreNext is set, one emission is skipped without touching the adapter. After a
        // swipe, for example, the following emission is not pushed in and no layout animation
        // replays. The flag is cleared on every call.
        databaseModel.getFavorites().observe(viewLifecycleOwner, object : Observer<Array<Emisora>> {
            override fun onChanged(favorites: Array<Emisora>?) {
                if (!ignoreNext) {
                    adapter.setEmisoras(favorites!!)
                    requireView().list_recycler.scheduleLayoutAnimation()
                }
                ignoreNext = false
            }
        })

        // Context.getColor exists only from API 23; older versions use the Resources overload.
        val bgColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context!!.getColor(R.color.colorPrimary)
        } else {
            context!!.resources.getColor(R.color.colorPrimary)
        }

        val swipeToDelete = object : SwipeToDelete(bgColor) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Set before the removal so the next favorites emission is skipped;
                // adapterPosition is the swiped row's current index in the adapter.
                ignoreNext = true
                adapter.removeFromFavorites(context!!, viewHolder.adapterPosition)
            }
        }

        // Passes the swipe callback its label: the remove_favorite text, the text dimension as
        // size, white color and the default normal typeface.
        swipeToDelete.setText(
            context!!.getString(R.string.remove_favorite),
            context!!.resources.getDimension(
                R.dimen.text
            ),
            /*color*/if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context!!.getColor(R.color.white)
            } else {
                context!!.resources.getColor(R.color.white)
            },
            /*font weight*/Typeface.defaultFromStyle(Typeface.NORMAL)
        )

        swipeToDelete.setHorizontalMargin(
            context!!.resources.getDimension(R.dimen.horizontal_margin)
                .toInt()
        )
        swipeToDelete.setVerticalMargin(
            context!!.resources.getDimension(
                R.dimen.vertical_margin
            ).toInt()
        )

        // Attaching the helper to the list routes swipe gestures on its rows to the SwipeToDelete
        // callback.
        val itemTouchHelper = ItemTouchHelper(swipeToDelete)
        itemTouchHelper.attachToRecyclerView(requireView().list_recycler)

        requireView().list_recycler.adapter = adapter

        //Admob
        val adView = AdView(context!!)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = context!!.getString(R.string.admob_favorites)
        requireView().adContainer.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    // Shared by the observer and both removal paths; true means the next favorites emission leaves
    // the adapter as it is.
    private var ignoreNext = false
    override fun onRemoveListener(emisora: Emisora) {
        ignoreNext = true
        adapter.removeFromFavorites(context!!, emisora)
    }

    // The menu is swapped only while this fragment is resumed: favorite_menu here, null in
    // onPause. The is check leaves other host activities untouched.
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).setMenu(R.menu.favorite_menu)
        }
    }

    override fun onPause() {
        super.onPause()
        if (activity is MainActivity) {
            (activity as MainActivity).setMenu(null)
        }
    }

    // Turns on the adapter's edit mode and shows favorite_confirm_menu; onFinishEditPressed
    // reverses both.
    fun onEditPressed() {
        adapter.setEditMode(true)
        if (activity is MainActivity) {
            (activity as MainActivity).setMenu(R.menu.favorite_confirm_menu)
        }
    }

    fun onFinishEditPressed() {
        adapter.setEditMode(false)
        if (activity is MainActivity) {
            (activity as MainActivity).setMenu(R.menu.favorite_menu)
        }
    }

    // Same transaction as in the province list: the player replaces the container and Back returns
    // here.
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

        @JvmStatic
        fun newInstance() =
            FavoritesFragment()
    }
}
