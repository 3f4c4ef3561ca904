/*
 * Feeds a RecyclerView with a fixed layout. Row 0 holds a nested horizontal list of recent Emisora
 * entries, row 1 holds a banner ad, and every later row shows one ProvinceCount. Province rows map
 * to array index position - 2, so the item count is the province count plus the two fixed rows.
 * Clicks on province rows go to the OnProvinceClickListener. Clicks in the recent list go through
 * a RecentAdapter built on each bind of row 0, which is handed the emisora listener held here.
 * setRecents and setProvinces swap the arrays and report which rows changed.
 */
package com.eldelin.cubalive.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.database.ProvinceCount

class ProvincesAdapter(
    private var recent: Array<Emisora>,
    private var provinces: Array<ProvinceCount>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null listener means clicks are ignored, because it is only reached through a safe call.
     */
    private var provinceListener: OnProvinceClickListener? = null
    /**
     * This listener is passed to the inner RecentAdapter only when row 0 is bound, so one set
     * later reaches that list on the next rebind of row 0, for example after setRecents.
     */
    private var emisoraListener: RecentAdapter.OnEmisoraClickListener? = null

    companion object {
        const val RECENT = 1
        const val PROVINCE = 2
        const val ADMOB = 3
    }


    /**
     * Positions 0 and 1 are always the fixed rows, even when provinces is empty and the count is
     * 2. Position 5, for example, is PROVINCE and shows provinces[3].
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            RECENT
        } else if (position == 1) {
            ADMOB
        } else {
            PROVINCE
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val count: TextView = itemView.findViewById(R.id.count)
    }

    class RecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recycler: RecyclerView = itemView.findViewById(R.id.recent_horizontal_recycler)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than RECENT or ADMOB gets the province layout.
        return if (viewType == RECENT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recent_item_recycler, parent, false)
            RecentViewHolder(view)
        } else if (viewType == ADMOB) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.admob_item_adapter, parent, false)
            AdMobHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.provinces_item_adapter, parent, false)
            ViewHolder(view)
        }

    }

    override fun getItemCount(): Int {
        return provinces.size + 2
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder.itemViewType == RECENT) {
            // A fresh RecentAdapter is built on every bind, so new recents replace the whole inner
            // adapter rather than updating it.
            val adapter = RecentAdapter(recent)
            (holder as RecentViewHolder).recycler.adapter = adapter
            adapter.setOnEmisoraClickListener(emisoraListener)
        }
        if (holder.itemViewType == ADMOB) {
            // The ad row's holder is kept out of the recycled pool, so it is not handed to another
            // position. Each bind builds a new BANNER AdView with the unit id from resources, adds
            // it to the container and starts loading.
            holder.setIsRecyclable(false)
            val adView = AdView(holder.itemView.context)
            adView.adSize = AdSize.BANNER
            adView.adUnitId = holder.itemView.context.getString(R.string.admob_inicio_1)
            (holder as AdMobHolder).adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
        // Province rows skip the two fixed rows: position 2 binds provinces[0].
        if (holder.itemViewType == PROVINCE) {
            holder.itemView.setOnClickListener(
                ProvinceClickListener(
                    provinces[position - 2]
                )
            )
            (holder as ViewHolder).name.text = provinces[position - 2].name
            holder.count.text = provinces[position - 2].count.toString()
        }
    }

    fun setRecents(recent: Array<Emisora>) {
        this.recent = recent
        // Only row 0 is rebound, and that rebind builds a new inner adapter from the new array.
        notifyItemChanged(0)
    }

    fun setProvinces(provinces: Array<ProvinceCount>) {
        val oldSize = this.provinces.size
        this.provinces = provinces
        // Province rows begin after the two fixed rows, so the changed range starts at 2. Rows
        // past the shorter of the two arrays are reported as inserted or removed.
        notifyItemRangeChanged(2, minOf(oldSize, provinces.size))
        // Example: going from 5 to 8 provinces marks positions 2..6 as changed and inserts 3 rows
        // at position 7. Going from 8 to 5 marks 5 rows as changed and removes 3 rows starting at
        // position 7.
        if (provinces.size > oldSize) notifyItemRangeInserted(2 + oldSize, provinces.size - oldSize)
        else if (provinces.size < oldSize) notifyItemRangeRemoved(2 + provinces.size, oldSize - provinces.size)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Stops any running animation on a row as it leaves the window.
        holder.itemView.clearAnimation()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Captures the ProvinceCount at bind time. Because the class is inner, it reads
     * provinceListener when clicked, so a listener set after binding still receives clicks.
     */
    inner class ProvinceClickListener(
        val province: ProvinceCount
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            provinceListener?.onProvinceClickListener(province)
        }

    }


    fun setOnProvinceClickListener(listener: OnProvinceClickListener?) {
        this.provinceListener = listener
    }

    fun setOnEmisoraClickListener(listener: RecentAdapter.OnEmisoraClickListener?) {
        this.emisoraListener = listener
    }

    /**
     * Callback receiving the ProvinceCount of the tapped row.
     */
    interface OnProvinceClickListener {
        fun onProvinceClickListener(province: ProvinceCount)
    }
}
