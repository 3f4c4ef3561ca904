/*
 * Shows one podcast in a RecyclerView, with row 0 as a header and each later row as one chapter.
 * Until a chapter is tapped, the header shows the podcast's name, author and description. After a
 * tap, row 0 is rebound as a player header for that chapter. Both header holders share a base
 * class that shows a cached image path if there is one, or downloads the image on an IO thread and
 * reports the new path to `podcastListener`. Pending downloads are disposed when a header holder
 * is recycled.
 */
package com.eldelin.cubalive.adapter

import android.content.Context
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eldelin.cubalive.R
import com.eldelin.cubalive.database.Podcast
import com.eldelin.cubalive.database.PodcastChapter
import com.eldelin.cubalive.images.downloadImage
import com.eldelin.cubalive.images.loadScaledBitmap
import com.eldelin.cubalive.utils.fromHtml

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * `selected` decides what row 0 shows: null gives the podcast header, and a chapter gives the
 * player header.
 */
class PodcastPlayerAdapter(
        private var podcast: Podcast,
        podcastChapters:Array<PodcastChapter> = arrayOf(),
        private var selected: PodcastChapter? = null
    ) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Fetched from the parent's context on the first `onCreateViewHolder` call, then kept for the
     * adapter's lifetime.
     */
    private lateinit var audioManager: AudioManager

    var podcastChapters: Array<PodcastChapter> = podcastChapters
    set(value) {
        // Assigning a new array refreshes every row, because both the row count and the chapter at
        // each position may change.
        field = value
        notifyDataSetChanged()
    }

    /**
     * View types returned by `getItemViewType` and matched when creating and binding holders;
     * `PLAYER` and `PODCAST` only ever apply to position 0.
     */
    companion object {
        const val PLAYER = 1
        const val PODCAST = 2
        const val CHAPTER = 3
    }

    /**
     * Receives the remote URL and the local path after a header image download, so the caller can
     * store it as the cached image; when null, the result is only displayed.
     */
    var podcastListener: OnPodcastLoadedListener? = null

    // Position 0 is the podcast header until a chapter is selected, then the player
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && selected == null)
            return PODCAST
        if(position == 0)
            return PLAYER
        // For example, position 3 is a chapter row bound to `podcastChapters[2]`.
        return CHAPTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The check keeps the system-service lookup to the first holder created.
        if(!::audioManager.isInitialized){
            audioManager = parent.context
                    .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        return when(viewType){
            PLAYER -> PlayerHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.player_adapter_header, parent, false)
            )
            PODCAST -> PodcastHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.podcast_adapter_header, parent, false)
            )
            else -> ChapterHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.podcast_chapter_item_adapter, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
       // The extra row is the header, so 4 chapters give 5 rows.
       return podcastChapters.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType){
            PLAYER ->{
                holder as PlayerHolder
                // This branch runs only when `selected` is non-null, because `getItemViewType`
                // returns `PLAYER` only in that case.
                holder.bind(podcast, selected!!)
            }
            PODCAST ->{
                holder as PodcastHolder
                holder.bind(podcast)
            }
            CHAPTER ->{
                holder as ChapterHolder
                // Positions are shifted by one for the header, so position 1 shows
                // `podcastChapters[0]`.
                holder.bind(podcastChapters[position -1])
                holder.itemView.setOnClickListener {
                    // Only row 0 is refreshed, so its view type switches from `PODCAST` to
                    // `PLAYER`, or it shows the newly tapped chapter; the chapter rows stay as
                    // they are.
                    selected = podcastChapters[position - 1]
                    notifyItemChanged(0)
                }
            }
        }
    }

    inner class PlayerHolder(itemView: View):ImageLoaderHolder(itemView){


        fun bind(data:Podcast, chapter: PodcastChapter){
            when {
                // A cached path wins; the download runs only when there is a remote image and no
                // cached path. With neither, the icon is left unchanged.
                !data.image.isNullOrEmpty() && data.cachedImage.isNullOrEmpty() -> getImage(data.image!!)
                !data.cachedImage.isNullOrEmpty() -> itemView.findViewById<ImageView>(R.id.icon)
                        .setImageBitmap(itemView.context.loadScaledBitmap(data.cachedImage!!))
            }

            itemView.findViewById<TextView>(R.id.name).text = chapter.title.fromHtml()
            itemView.findViewById<TextView>(R.id.description).text = chapter.descirption.fromHtml()
            // Selecting the TextViews lets them scroll as a marquee when the layout sets marquee
            // ellipsizing.
            itemView.findViewById<TextView>(R.id.name).isSelected = true
            itemView.findViewById<TextView>(R.id.description).isSelected = true

        }
    }
    inner class PodcastHolder(itemView: View): ImageLoaderHolder(itemView){

        fun bind(data:Podcast){
            when {
                !data.image.isNullOrEmpty() && data.cachedImage.isNullOrEmpty() -> getImage(data.image!!)
                !data.cachedImage.isNullOrEmpty() -> itemView.findViewById<ImageView>(R.id.icon)
                        .setImageBitmap(itemView.context.loadScaledBitmap(data.cachedImage!!))
            }
            // A null field sets null text, which clears the view instead of leaving a recycled
            // row's value.
            itemView.findViewById<TextView>(R.id.name).text = data.name?.let { it.fromHtml() }
            itemView.findViewById<TextView>(R.id.author).text = data.autor?.let { it.fromHtml() }
            itemView.findViewById<TextView>(R.id.description).text = data.descirption?.let { it.fromHtml() }

        }
    }

    inner class ChapterHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        fun bind(chapter: PodcastChapter){
            itemView.findViewById<TextView>(R.id.name).text = chapter.title.fromHtml()
            itemView.findViewById<TextView>(R.id.date).text = chapter.pubdate
            itemView.findViewById<TextView>(R.id.duration).text = chapter.duration
        }
    }

    /**
     * Open so both header holders share one download subscription and its disposal.
     */
    open inner class ImageLoaderHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        private var imageDisposable: Disposable? = null

        /**
         * Called from `onViewRecycled`; it disposes only a subscription that is still live.
         */
        fun releaseObservers(){
            if(imageDisposable != null && !imageDisposable!!.isDisposed){
                imageDisposable?.dispose()
            }
        }

        fun getImage(url:String){
            val context = itemView.context
            // Emits a single value: the downloaded path, or an empty string when `downloadImage`
            // returns null.
            imageDisposable = Observable.create<String> {
                val path = context.downloadImage(url)
                it.onNext(path?:"")
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :DisposableObserver<String>(){
                        override fun onComplete() {

                        }

                        // Runs on the main thread: it hands the path to the listener, then sets
                        // the icon only if the bitmap loads.
                        override fun onNext(t: String) {
                            podcastListener?.onImageLoaded(url, t)
                            context.loadScaledBitmap(t)?.let {
                                itemView.findViewById<ImageView>(R.id.icon).setImageBitmap(it)
                            }
                        }

                        override fun onError(e: Throwable) {

                        }

                    })
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Disposing stops a download that finishes late from reporting to the listener or setting
        // the icon on a holder that now shows another row.
        when(holder){
            is ImageLoaderHolder -> holder.releaseObservers()
        }
        super.onViewRecycled(holder)
    }

    interface OnPodcastLoadedListener{
        fun onImageLoaded(url: String, cachedPath: String)
    }
}
