/*
 * Adapter for a vertical list made of one player header row, then the province station rows, then
 * one subtitle row, then the favourite station rows. Positions map to row types only through the
 * sizes of the two arrays. The header is redrawn from shared state: the selected station, the
 * playing id, the buffering flag and the stored volume. The owner changes that state through the
 * setter methods, which call the matching notify methods. Clicks on the header and station rows
 * are passed to playerListener. The audio manager is obtained in onCreateViewHolder, which runs
 * before the header bind that needs it.
 */
package com.eldelin.cubalive.adapter

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eldelin.cubalive.R
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.utils.equals
import com.eldelin.cubalive.utils.loadScreenPercentBitmap
import com.eldelin.cubalive.utils.loadScreenWidthBitmap

/**
 * playingId is compared with selected.id to decide whether the selected station is the one
 * playing; bindPlayer treats -1 as nothing playing.
 */
class PlayerAdapter(
    private var selected: Emisora,
    private var playingId: Int,
    private var province: Array<Emisora>,
    private var favorite: Array<Emisora>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var playerListener: OnPlayerInteractionListener? = null
    private var isBuffering: Boolean = false
    private var volume: Int = 0
    private lateinit var volumeBar: SeekBar
    private lateinit var audioManager: AudioManager

    /**
     * Example with 3 provinces: position 0 is PLAYER, 1 to 3 are PROVINCE, 4 is SUBTITLE, and 5
     * onward are FAVORITE.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            position == 0 -> return PLAYER
            position <= province.size -> return PROVINCE
            position == province.size + 1 -> return SUBTITLE
            else -> return FAVORITE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The AudioManager is fetched once, from the context of the first parent, and then reused
        // for every header bind.
        if (!::audioManager.isInitialized) {
            audioManager = parent.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        when (viewType) {
            PLAYER -> {
                return PlayerHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.player_adapter_header,
                        parent, false
                    )
                )
            }
            // The subtitle row uses a holder with no fields, and onBindViewHolder leaves it
            // untouched.
            SUBTITLE -> {
                return Holder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.player_adapter_text_item,
                        parent, false
                    )
                )
            }
            else -> {
                return EmisoraHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.small_emisora_item_adapter,
                        parent, false
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // The leading plus is unary. For example, 3 provinces and 2 favourites give 1 + 3 + 1 + 2
        // = 7 rows.
        return +1 +    //header
                province.size + 1 +  //item text
                favorite.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Station rows get their Emisora assigned before bind(), because bind() draws nothing
        // while emisora is null.
        if (holder.itemViewType == PROVINCE) {
            (holder as EmisoraHolder).emisora = getProvincePosition(position)
            holder.bind()
        } else if (holder.itemViewType == FAVORITE) {
            (holder as EmisoraHolder).emisora = getFavoritePosition(position)
            holder.bind()
        }
        if (holder.itemViewType == PLAYER) {
            bindPlayer(holder as PlayerHolder)
        }

    }

    /**
     * Redraws the whole header from selected, playingId, isBuffering and volume, so every setter
     * that touches these only needs notifyItemChanged(0).
     */
    private fun bindPlayer(holder: PlayerHolder) {
        holder.icon.setImageBitmap(
            holder.itemView.context.loadScreenWidthBitmap(selected.icon ?: "")
        )
        holder.name.text = selected.name
        // The loading text shows only when the selected station is the one playing and buffering
        // is flagged; otherwise the slogan is shown, or empty text if it is null.
        if (playingId == selected.id && isBuffering) {
            holder.slogan.setText(R.string.loading)
        } else {
            holder.slogan.text = selected.slogan ?: ""
        }

        if (playingId != -1 && playingId == selected.id) {
            holder.btn_play_stop.setImageResource(R.drawable.detener_w)
        } else {
            holder.btn_play_stop.setImageResource(R.drawable.play_w)
        }

        holder.btn_play_stop.setOnClickListener {
            playerListener?.onPlayStopClick(selected)
        }
        holder.btn_favorite.setOnClickListener {
            playerListener?.onFavoriteClick(selected)
            // The listener receives the station before the local flag is flipped. The header is
            // then rebound so the heart icon changes at once.
            selected.favorite = if (selected.favorite == 1) 0 else 1
            notifyItemChanged(0)
        }

        if (selected.favorite == 1) {
            holder.btn_favorite.setImageResource(R.drawable.corazon_act)
        } else {
            holder.btn_favorite.setImageResource(R.drawable.corazon_des)
        }

        // The schedule text and icon use the primary colour only while the selected station is
        // playing, and grey otherwise. API 23 and later resolve the colour through the context.
        val color = (if (selected.id == playingId) R.color.colorPrimary else R.color.grey).let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.context.getColor(it)
            } else {
                @Suppress("DEPRECATION")
                holder.itemView.context.resources.getColor(it)
            }
        }

        holder.schedule_text.setTextColor(color)
        holder.schedule_icon.setColorFilter(color)
        holder.schedule_btn.setOnClickListener {
            // The schedule tap is forwarded only while the selected station is the playing one;
            // otherwise it does nothing.
            if (selected.id == playingId) {
                playerListener?.onScheduleStopClick()
            }

        }

        holder.btn_options.setOnClickListener {
            playerListener?.onMenuClick(selected)
        }

        // Progress bar volumen
        holder.volume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.volume.setProgress(volume, false)
        } else {
            @Suppress("DEPRECATION")
            holder.volume.setProgress(volume)
        }
        // Keeps the most recently bound header's SeekBar, so setVolume can move it without a
        // rebind.
        volumeBar = holder.volume
        holder.volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so progress set by binding or by setVolume also writes
                // the music stream volume. Flag 0 passes no AudioManager flags.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Clears the station from recycled rows, so a reused holder draws nothing stale until it
        // is bound again.
        if (holder is EmisoraHolder) {
            holder.emisora = null
        }
    }

    private fun getProvincePosition(position: Int): Emisora? {
        // Provinces start after the header, so position 1 maps to index 0.
        val pos: Int = position - 1
        return if (pos < province.size) {
            province[pos]
        } else {
            null
        }
    }

    private fun getFavoritePosition(position: Int): Emisora? {
        // Skips the header, the provinces and the subtitle. With 3 provinces, position 5 gives 5 -
        // 1 - 3 - 1 = 0.
        val pos = position - 1 -
                province.size - 1
        return if (pos < favorite.size) {
            favorite[pos]
        } else {
            null
        }
    }

    fun setFavorites(favorite: Array<Emisora>) {
        // Only acts when the arrays differ by the utils equals. It reports the old favourite range
        // as removed and the new one as inserted at province.size + 2; with 3 provinces, that is
        // position 5.
        if (!equals(favorite, this.favorite)) {
            val pos = province.size + 1 + 1
            notifyItemRangeRemoved(pos, this.favorite.size)
            this.favorite = favorite
            notifyItemRangeInserted(pos, favorite.size)
        }
    }

    fun setProvinces(province: Array<Emisora>) {
        if (!equals(province, this.province)) {
            // The province block always starts at position 1. The subtitle and favourites shift by
            // the difference in size through these range notifications.
            notifyItemRangeRemoved(1, this.province.size)
            this.province = province
            notifyItemRangeInserted(1, province.size)
        }
    }

    fun setVolume(percent: Int) {
        // Saved for the next header bind, and also pushed to the bar if a header has been bound;
        // the move is animated on API 24 and later.
        this.volume = percent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (::volumeBar.isInitialized) {
                volumeBar.setProgress(volume, true)
            }
        } else {
            @Suppress("DEPRECATION")
            if (::volumeBar.isInitialized) {
                volumeBar.progress = volume
            }
        }
    }

    fun setBuffering(isBuffering: Boolean) {
        // Stores the flag without notifying; the header shows it on its next bind, for example
        // after setPlay or setPlayer.
        this.isBuffering = isBuffering
    }

    fun setPlayer(emisora: Emisora) {
        this.selected = emisora
        notifyItemChanged(0)
    }

    fun setPlay(playingId: Int) {
        this.playingId = playingId
        notifyItemChanged(0)
    }

    /**
     * Serves both province and favourite rows; the click behaviour depends on the row's
     * itemViewType.
     */
    inner class EmisoraHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        var emisora: Emisora? = null
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val name: TextView = itemView.findViewById(R.id.name)

        fun bind() {
            if (emisora != null) {
                itemView.setOnClickListener(this)
                icon.setImageBitmap(
                    itemView.context.loadScreenPercentBitmap(
                        emisora?.icon ?: "",
                        25,
                        100
                    )
                )
                name.text = emisora?.name ?: ""
            }
        }

        override fun onClick(v: View?) {
            // A province click makes that station the selected one, redraws the header, and
            // reports changeProvince as false.
            if (emisora != null && itemViewType == PROVINCE) {
                selected = emisora as Emisora
                notifyItemChanged(0)
                playerListener?.onEmisoraSelected(emisora as Emisora, false)
            }

            if (emisora != null && itemViewType == FAVORITE) {
                // Computed before selected is overwritten, so it compares the favourite's province
                // with the previously selected station's province.
                val diferentProvince = emisora?.province != selected.province
                selected = emisora as Emisora
                notifyItemChanged(0)
                playerListener?.onEmisoraSelected(emisora as Emisora, diferentProvince)
            }
            Log.d("PlayerAdapter", emisora?.name ?: "Sin emisora")
        }
    }

    inner class PlayerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val name: TextView = itemView.findViewById(R.id.name)
        val slogan: TextView = itemView.findViewById(R.id.slogan)
        val btn_favorite: ImageView = itemView.findViewById(R.id.icon_fav)
        val btn_play_stop: ImageView = itemView.findViewById(R.id.icon_play_pause)
        val btn_options: ImageView = itemView.findViewById(R.id.icon_options)
        val schedule_text: TextView = itemView.findViewById(R.id.schedule_text)
        val schedule_icon: ImageView = itemView.findViewById(R.id.schedule_icon)
        val schedule_btn: LinearLayout = itemView.findViewById(R.id.schedule_layout)
        val volume: SeekBar = itemView.findViewById(R.id.volume_bar)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Callbacks through which the adapter hands user actions to its owner; the adapter itself only
     * updates the selection and the favourite flag locally.
     */
    interface OnPlayerInteractionListener {
        fun onEmisoraSelected(emisora: Emisora, changeProvince: Boolean)
        fun onFavoriteClick(emisora: Emisora)
        fun onPlayStopClick(emisora: Emisora)
        fun onScheduleStopClick()
        fun onMenuClick(emisora: Emisora)
    }

    /**
     * The row view types returned by getItemViewType; each value must be distinct for the dispatch
     * in onCreateViewHolder and onBindViewHolder.
     */
    companion object {
        const val PLAYER = 1
        const val PROVINCE = 2
        const val SUBTITLE = 3
        const val FAVORITE = 4
    }
}
