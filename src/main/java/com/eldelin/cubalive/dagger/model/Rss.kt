/*
 * Simple XML fills these classes from a feed: Rss holds one channel, whose item entries become
 * Chapter objects, each with its enclosure read as AudioData. Every element below channel is
 * optional, so missing tags leave the defaults set here, null for channel text and empty strings
 * for chapter fields.
 */
package com.eldelin.cubalive.dagger.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * A podcast RSS feed as Simple XML reads it. Tags are matched by local name, so itunes:author is
 * author, and RssConverter renames itunes:image to itunes_image first, apart from the channel's
 * plain image tag. Tags not named here are ignored.
 */
@Root(name = "rss", strict = false)
class Rss {
    /**
     * Required, unlike the rest: a document without a channel element fails to parse.
     */
    @field:Element(name = "channel")
    var channel: Channel = Channel()

    @Root(name = "channel", strict = false)
    class Channel {
        @field:Element(name = "title", required = false)
        var title: String? = null

        @field:Element(name = "author", required = false)
        var author: String? = null

        @field:Element(name = "description", required = false)
        var description: String? = null

        // Starts as an empty Image so image.href can be read without a null check on image; href
        // itself may still be null.
        @field:Element(name = "itunes_image", required = false)
        var image: Image = Image()

        // inline means the item elements sit directly inside channel with no wrapper element; when
        // there are none, the empty ArrayList stays.
        @field:ElementList(entry = "item", inline = true, required = false)
        var chapters: List<Chapter> = ArrayList()
    }

    @Root(name = "itunes_image", strict = false)
    class Image {
        @field:Attribute(name = "href", required = false)
        var href: String? = null
    }

    @Root(name = "item", strict = false)
    class Chapter {
        @field:Element(name = "link", required = false)
        var link: String = ""

        @field:Element(name = "title", required = false)
        var title: String = ""

        @field:Element(name = "description", required = false)
        var description: String = ""

        @field:Element(name = "pubDate", required = false)
        var pubDate: String = ""

        @field:Element(name = "duration", required = false)
        var duration: String = ""

        @field:Element(name = "enclosure", required = false)
        var audioData: AudioData = AudioData()
    }

    @Root(name = "enclosure", strict = false)
    class AudioData {
        @field:Attribute(name = "type", required = false)
        var type: String = ""

        /**
         * Kept as text, and stays "0" when the enclosure has no length attribute.
         */
        @field:Attribute(name = "length", required = false)
        var lenght: String = "0"
    }
}
