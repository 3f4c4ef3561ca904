/*
 * RecyclerView row holder that looks up the row's admob_container RelativeLayout once, failing if
 * absent.
 */
package com.eldelin.cubalive.adapter

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldelin.cubalive.R

class AdMobHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val adContainer = this.itemView.findViewById<RelativeLayout>(R.id.admob_container)!!
}
