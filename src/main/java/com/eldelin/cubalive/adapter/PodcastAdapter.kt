/*
 * Shows podcasts in a RecyclerView, binding each row from its stored fields and then fetching the
 * podcast's feed through Retrofit's RestApi, which RssConverter parses to refresh the name,
 * description and icon. Each ViewHolder holds two RxJava disposables, one for the feed request and
 * one for the image download. Both run on the io scheduler and deliver on the main thread, and
 * starting a new one disposes the previous one. Parsed feeds and downloaded image paths go to
 * OnPodcastLoadedListener, and row clicks go to OnPodcastClickListener.
 */
package com.eldelin.cubalive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elyeproj.loaderviewlibrary.LoaderImageView
import com.elyeproj.loaderviewlibrary.LoaderTextView
import com.eldelin.cubalive.R
import com.eldelin.cubalive.dagger.RestApi
import com.eldelin.cubalive.dagger.model.RssConverter
import com.eldelin.cubalive.database.Podcast
import com.eldelin.cubalive.images.downloadImage
import com.eldelin.cubalive.images.loadScaledBitmap
import com.eldelin.cubalive.utils.fromHtml

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

class PodcastAdapter(
        private val retrofit: Retrofit,
        podcasts: Array<Podcast>
) : RecyclerView.Adapter<PodcastAdapter.ViewHolder>() {
    /**
     * Assigning a new array redraws the whole list through notifyDataSetChanged, so no per-item
     * change animations run.
     */
    var podcasts: Array<Podcast> = podcasts
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var podcastListener: OnPodcastLoadedListener? = null
    var podcastClickListener: OnPodcastClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.emisora_item_adapter, parent, false))

    override fun getItemCount(): Int = podcasts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(podcasts[position])

    override fun onViewRecycled(holder: ViewHolder) {
        // Disposing here keeps a feed or image result from an earlier binding from being written
        // into a row that now shows another podcast.
        holder.releaseObservers()
        super.onViewRecycled(holder)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var dataDisposable: Disposable? = null
        private var imageDisposable: Disposable? = null

        init {
            // The item layout is shared, and this adapter hides its remove button on every row it
            // creates.
            itemView.findViewById<View>(R.id.remove_button).visibility = View.GONE
        }

        val icon: LoaderImageView = itemView.findViewById(R.id.icon)
        val name: LoaderTextView = itemView.findViewById(R.id.name)
        val description: LoaderTextView = itemView.findViewById(R.id.description)

        fun bind(data: Podcast){
            // A podcast with no name is treated as not yet loaded. Its views go back to their
            // loading placeholders and clicks are cleared until the feed arrives. Both branches
            // fetch the feed, so named podcasts are refreshed too.
            if (data.name.isNullOrEmpty()) {
                icon.resetLoader()
                name.resetLoader()
                description.resetLoader()
                itemView.setOnClickListener(null)
                getData(data.url, data.image ?: "", data.cachedImage)
            }
            else {
                name.text = data.name?.let { it.fromHtml() }
                description.text = data.descirption?.let { it.fromHtml() }

                itemView.setOnClickListener { podcastClickListener?.onPodcastClick(data) }
                getData(data.url, data.image ?: "", data.cachedImage)
            }

            // A remote image with no cached copy is downloaded. Otherwise a cached path is decoded
            // from disk. With neither, the icon keeps whatever it showed before.
            if (!data.image.isNullOrEmpty() && data.cachedImage.isNullOrEmpty())
                getImage(data.image!!)
            else if (!data.cachedImage.isNullOrEmpty())
                icon.setImageBitmap(itemView.context.loadScaledBitmap(data.cachedImage!!))
        }

        private fun getData(url: String, imageUrl: String, cachedImage: String?) {
            val restApi: RestApi = retrofit.create(RestApi::class.java)
            // Disposing first means only the latest feed request can update this holder.
            dataDisposable?.dispose()
            dataDisposable = restApi.getPodcasts(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(DataObserver(url, imageUrl, cachedImage))
        }

        fun releaseObservers() {
            if (dataDisposable != null && !dataDisposable!!.isDisposed)
                dataDisposable?.dispose()
            if (imageDisposable != null && !imageDisposable!!.isDisposed)
                imageDisposable?.dispose()
        }

        fun getImage(url: String) {
            val context = itemView.context
            imageDisposable?.dispose()
            imageDisposable = Observable.create(ImageDownloader(context, url))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(ImageObserver(url, context))
        }

        private inner class DataObserver(private val url: String, private val imageUrl: String,
                                         private val cachedImage: String?): DisposableObserver<String>() {
            override fun onNext(t: String) {
                // The emitted string is the raw feed text, which is converted together with its
                // URL into a PodcastHolder.
                val podcastHolder = RssConverter.fromString(url, t)

                podcastListener?.onDataLoaded(url, podcastHolder)
                name.text = podcastHolder.podcast.name?.let { it.fromHtml() }
                description.text = podcastHolder.podcast.descirption?.let { it.fromHtml() }

                // Only a non-empty feed image that differs from the bound imageUrl starts a
                // download. For example, bound "" and feed "a.png" downloads. If both are "a.png",
                // the click handler instead copies the bound cachedImage onto the parsed podcast.
                if (imageUrl != podcastHolder.podcast.image
                    && podcastHolder.podcast.image != null
                        && podcastHolder.podcast.image?.length ?: 0 > 0) {
                    getImage(podcastHolder.podcast.image!!)
                    itemView.setOnClickListener {
                        podcastClickListener?.onPodcastClick(podcastHolder.podcast)
                    }
                }
                else {
                    itemView.setOnClickListener {
                        podcastClickListener?.onPodcastClick(podcastHolder.podcast.apply {
                            this.cachedImage = this@DataObserver.cachedImage
                        })
                    }
                }
            }

            override fun onComplete() {}
            /**
             * Errors are ignored, so a failed request leaves the row as it was bound.
             */
            override fun onError(e: Throwable) {}
        }

        private inner class ImageDownloader(private val context: Context, private val url: String): ObservableOnSubscribe<String> {
            override fun subscribe(e: ObservableEmitter<String>) {
                // A failed download emits an empty string instead of an error. No onComplete is
                // sent, so the stream stays open until it is disposed.
                e.onNext(context.downloadImage(url) ?: "")
            }

        }

        private inner class ImageObserver(private val url: String, private val context: Context): DisposableObserver<String>() {
            override fun onNext(t: String) {
                // The listener gets the path even when it is empty. The icon changes only when
                // loadScaledBitmap returns a bitmap.
                podcastListener?.onImageLoaded(url, t)
                context.loadScaledBitmap(t)?.let {
                    icon.setImageBitmap(it)
                }
            }

            override fun onComplete() {}
            override fun onError(e: Throwable) {}
        }
    }

    interface OnPodcastLoadedListener {
        /**
         * Called on the main thread for each parsed feed, before the row's text is updated.
         */
        fun onDataLoaded(url: String, data: RssConverter.PodcastHolder)
        fun onImageLoaded(url: String, cachedPath: String)
    }

    interface OnPodcastClickListener {
        fun onPodcastClick(podcast: Podcast)
    }
}
