/*
 * Shows an array of Emisora as rows, each with an icon bitmap and a name. A tap forwards that
 * row's Emisora to the registered OnEmisoraClickListener. ProvincesAdapter uses it as the nested
 * list in its first row.
 */
package com.eldelin.cubalive.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eldelin.cubalive.R
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.utils.loadScreenPercentBitmap

class RecentAdapter(
    private var recents: Array<Emisora>,
) : RecyclerView.Adapter<RecentAdapter.ViewHolder>() {

    /**
     * When this is null, taps do nothing.
     */
    private var emisoraListener: OnEmisoraClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val name: TextView = itemView.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recent_item_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return recents.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each bind attaches a new listener that holds this row's Emisora.
        holder.itemView.setOnClickListener(
            EmisoraClickListener(recents[position])
        )
        // A null icon path is passed on as an empty string. The bitmap is loaded synchronously
        // during the bind.
        holder.icon.setImageBitmap(
            holder.itemView.context.loadScreenPercentBitmap(
                recents[position].icon ?: "",
                30,
                100
            )
        )
        holder.name.text = recents[position].name
        // Selecting the TextView lets a marquee ellipsize scroll a long name, if the layout sets
        // one.
        holder.name.isSelected = true
    }

    /**
     * This class is inner, so it reads emisoraListener at click time rather than at bind time.
     */
    inner class EmisoraClickListener(
        val emisora: Emisora
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            emisoraListener?.onEmisoraClickListener(emisora)
        }

    }

    fun setOnEmisoraClickListener(listener: OnEmisoraClickListener?) {
        this.emisoraListener = listener
    }

    /**
     * Every row is rebound, because no finer change range is reported.
     */
    fun setRecents(recents: Array<Emisora>) {
        this.recents = recents
        notifyDataSetChanged()
    }

    interface OnEmisoraClickListener {
        fun onEmisoraClickListener(emisora: Emisora)
    }
}
