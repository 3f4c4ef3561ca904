/*
 * Binds Emisora items into RecyclerView rows, keeping the full list in emisoras and the displayed
 * subset in filtered; every position refers to filtered. The filter matches names
 * case-insensitively against the full list, and publishResults swaps the matches into filtered.
 * Row clicks go to the RecentAdapter listener. In edit mode a remove button reports its item to
 * the remove listener. removeFromFavorites updates the repository and drops the row from filtered
 * with an item-removal notification. setEmisoras resets both lists.
 */
package com.eldelin.cubalive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.utils.loadScreenPercentBitmap

class EmisorasAdapter(emisoras: Array<Emisora>) : RecyclerView.Adapter<EmisorasAdapter.ViewHolder>(),
        Filterable {

    private var emisoraListener: RecentAdapter.OnEmisoraClickListener? = null
    private var isEditMode: Boolean = false
    private var removeListener: OnRemoveClickListener? = null
    private var emisoras: Array<Emisora> = emisoras
    private var filtered: Array<Emisora> = emisoras

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.emisora_item_adapter, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = filtered.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener holds the item itself, not the position, so it still refers to the right
        // station after a removal shifts rows.
        holder.itemView.setOnClickListener(OnEmisoraClickListener(filtered[position]))
        holder.icon.setImageBitmap(holder.itemView.context.loadScreenPercentBitmap(
            filtered[position].icon ?: "",
            30, 100)
        )

        holder.name.text = filtered[position].name
        // TextView animates a marquee ellipsize only while selected.
        holder.name.isSelected = true

        holder.description.text = filtered[position].slogan
        holder.description.isSelected = true

        val em = filtered[position]
        if (isEditMode) {
            holder.remove.visibility = View.VISIBLE
            // Both branches set the click listener, so a recycled holder never keeps a remove
            // handler from an earlier binding.
            holder.remove.setOnClickListener {
                removeListener?.onRemoveListener(em)
            }
        } else {
            holder.remove.visibility = View.GONE
            holder.remove.setOnClickListener(null)
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result = FilterResults()
            val selected = ArrayList<Emisora>()
            // Matching always scans emisoras, so typing "ra" after "rad" widens the result rather
            // than narrowing the previous one.
            if (filtered.isEmpty())
                filtered = emisoras
            if(constraint != null) {
                if (emisoras.isNotEmpty()) {
                    for (emisora in emisoras) {
                        // name is asserted non-null; both sides are lowercased, so "Radio" matches
                        // "RAD".
                        if (emisora.name!!.toLowerCase()
                                .contains(constraint.toString().toLowerCase())
                        ) {
                            selected.add(emisora)
                        }
                    }
                }
                // With a null constraint, values is left unset.
                result.values = selected
            }
            return result
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The displayed array is replaced wholesale, so earlier positions no longer hold and a
            // full refresh is issued.
            filtered = (results.values as ArrayList<Emisora>).toTypedArray()
            notifyDataSetChanged()
        }
    }

    fun setEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
        // A full rebind lets every visible row show or hide its remove button.
        notifyDataSetChanged()
    }

    fun setEmisoraListener(emisoraListener: RecentAdapter.OnEmisoraClickListener) {
        this.emisoraListener = emisoraListener
    }

    fun setRemoveListener(removeListener: OnRemoveClickListener) {
        this.removeListener = removeListener
    }

    fun setEmisoras(emisoras: Array<Emisora>) {
        this.emisoras = emisoras
        this.filtered = emisoras
        notifyDataSetChanged()
    }

    fun removeFromFavorites(context: Context, em: Emisora) {
        // Looks up the item by id in filtered and handles the first match only; no match changes
        // nothing.
        for (i in filtered.indices)
            when(filtered[i].id) {
                em.id ->  {
                    removeFromFavorites(context, i)
                    break
                }
            }
    }

    fun removeFromFavorites(context: Context, position: Int) {
        val repository = DataRepository(context)
        // Writes the negation of the current flag: favorite 1 becomes false, any other value
        // becomes true.
        repository.setFavorite(filtered[position].id, !(filtered[position].favorite == 1))
        // A copy without that index keeps getItemCount one lower, matching notifyItemRemoved.
        filtered = filtered.filterIndexed { i, _ ->
            i != position
        }.toTypedArray()
        notifyItemRemoved(position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.icon)!!
        val name = itemView.findViewById<TextView>(R.id.name)!!
        val description = itemView.findViewById<TextView>(R.id.description)!!
        val remove = itemView.findViewById<ImageView>(R.id.remove_button)!!
    }

    /**
     * Inner, so it reads emisoraListener at click time and uses a listener set after binding.
     */
    inner class OnEmisoraClickListener(val emisora: Emisora) : View.OnClickListener {
        override fun onClick(v: View) {
            emisoraListener?.onEmisoraClickListener(emisora)
        }
    }

    interface OnRemoveClickListener {
        fun onRemoveListener(emisora: Emisora)
    }
}
