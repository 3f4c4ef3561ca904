/*
 * Parses podcast RSS text with Simple XML's Persister into the Rss model and turns it into a
 * Podcast plus its list of PodcastChapter rows. fromString chooses a date format and how durations
 * are handled from the feed URL's prefix. Every path then runs through the four-argument
 * fromIvoox, which rewrites tags, deserializes, and maps each item. Publish dates are reformatted
 * into DATABASE_DATE_PATTERN in the device locale. Only anchor.fm feeds have their durations
 * turned from whole seconds into clock text.
 */
package com.eldelin.cubalive.dagger.model

import com.eldelin.cubalive.database.Podcast
import com.eldelin.cubalive.database.PodcastChapter
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale
import org.simpleframework.xml.core.Persister

class RssConverter {

    /**
     * Returns the channel and its chapters together so callers get both from a single parse.
     */
    data class PodcastHolder(val podcast: Podcast, val chapters: List<PodcastChapter>)

    companion object {
        /**
         * Target format for stored chapter dates: short day name, unpadded day number, short month
         * name and four-digit year, in the default locale.
         */
        const val DATABASE_DATE_PATTERN = "EEE d MMM yyyy"

        /**
         * Any URL that is not anchor.fm falls to the Ivoox parser, so the ivoox branch and the
         * else branch give the same result.
         */
        fun fromString(podcastUrl: String, xml: String): PodcastHolder {
            return when {
                podcastUrl.startsWith("https://anchor.fm") -> fromAnchor(podcastUrl, xml)
                podcastUrl.startsWith("https://www.ivoox.com") -> fromIvoox(podcastUrl, xml)
                else -> fromIvoox(podcastUrl, xml)
            }
        }

        /**
         * Ivoox dates carry a numeric zone offset (pattern Z), and their durations are stored
         * exactly as the feed gives them.
         */
        private fun fromIvoox(url: String, xml: String): PodcastHolder {
            return fromIvoox(
                url, xml,
                SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH),
                false
            )
        }

        private fun fromIvoox(
            url: String, xml: String, sdf: SimpleDateFormat, secondsTime: Boolean
        ): PodcastHolder {
            // Every "itunes:image" becomes "itunes_image" before parsing, so that element name no
            // longer has a namespace prefix.
            val rss = Persister().read(Rss::class.java, StringReader(unifyTag(xml, "itunes:image")))
            val chapters = LinkedList<PodcastChapter>()
            // A pubDate that sdf cannot parse throws ParseException, and a non-numeric length
            // throws NumberFormatException; either one aborts the whole feed.
            rss.channel.chapters.forEach { chapter: Rss.Chapter ->
                chapters.add(
                    PodcastChapter(
                        chapter.link,
                        url,
                        chapter.title,
                        chapter.description,
                        SimpleDateFormat(DATABASE_DATE_PATTERN, Locale.getDefault()).format(sdf.parse(chapter.pubDate)!!),
                        secondsToTime(chapter.duration, secondsTime),
                        chapter.audioData.type,
                        chapter.audioData.lenght.toLong(),
                        null
                    )
                )
            }

            // Each chapter also gets this same url, which is how the chapters link back to this
            // podcast.
            val podcast = Podcast(
                url,
                -1, rss.channel.title,
                rss.channel.author, rss.channel.description, rss.channel.image.href,
                null
            )

            return PodcastHolder(podcast, chapters)
        }

        /**
         * Anchor dates use a textual zone (pattern z). Bare author tags are renamed to old_author,
         * while prefixed tags such as itunes:author stay, because the match needs "<" directly
         * before the name.
         */
        private fun fromAnchor(url: String, xml: String): PodcastHolder {
            return fromIvoox(
                url, ignoreTag(xml, "author"),
                SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH),
                true
            )
        }

        /**
         * This is a plain text replace, so the tag name also changes where it appears inside
         * element text or attribute values.
         */
        private fun unifyTag(xml: String, tag: String): String =
            xml.replace(tag, tag.replace(":", "_"))

        /**
         * Only bare opening and closing tags are matched; a tag that carries attributes keeps its
         * name.
         */
        private fun replaceTag(xml: String, old: String, new: String): String {
            return xml.replace("<$old>", "<$new>").replace("</$old>", "</$new>")
        }

        private fun ignoreTag(xml: String, old: String): String {
            return replaceTag(xml, old, "old_$old")
        }

        /**
         * Turns whole seconds into clock text: 3725 gives 1 hour with 125 left, then 2 minutes
         * with 5 left, so "01:02:05"; 75 gives "01:15" and 42 gives "42".
         */
        private fun secondsToTime(seconds: String, secondsTime: Boolean): String {
            if (!secondsTime) {
                return seconds
            }
            // If the text is not a number, the exception is swallowed and s stays 0. The zero
            // check below then returns such text, for example "00:12:30", unchanged.
            var s = 0L
            try {
                s = seconds.toLong()
            } catch (e: NumberFormatException) {
            }
            if (s == 0L) {
                return seconds
            }
            val secondsPerMinute = 60L
            val secondsPerHour = 3600L
            var time = ""
            val hours = s / secondsPerHour
            if (hours != 0L) {
                var h = hours.toString()
                s %= secondsPerHour
                // Hours are padded to two digits; from 100 hours upward they are printed in full.
                time += if (h.length == 1) {
                    "0$h:"
                } else {
                    "$h:"
                }
            }
            val minutes = s / secondsPerMinute
            // Minutes are printed whenever hours were, even when they are zero, so 3605 becomes
            // "01:00:05".
            if (hours != 0L || minutes != 0L) {
                val m = minutes.toString()
                s %= secondsPerMinute
                time += if (m.length == 1) {
                    "0$m:"
                } else {
                    "$m:"
                }
            }
            // The seconds always get two digits, so 7 gives "07".
            time += if (s < 10) "0$s" else s.toString()
            return time
        }
    }
}
