/*
 * Covers podcasts from feed text to screens. A MockWebServer dispatcher serves the ivoox.xml
 * fixture and a generated PNG, and openPodcasts seeds the podcasts table with one feed address and
 * opens the list from the drawer. The tests then check what the list fragment stores and shows,
 * and what the player fragment queues with DownloadManager. They also check how RssConverter
 * parses both fixtures and how the chapter DAO merges updates. Fixtures come from the /feeds
 * resources, with each {server} replaced by the server's base address.
 */
package com.eldelin.cubalive

import android.app.DownloadManager
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import com.eldelin.cubalive.dagger.model.RssConverter
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.database.PodcastChapter
import com.eldelin.cubalive.fragments.PodcastListFragment
import com.eldelin.cubalive.fragments.PodcastPlayerFragment
import com.eldelin.cubalive.images.downloadImage
import com.google.android.material.navigation.NavigationView
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.ParseException

@RunWith(RobolectricTestRunner::class)
class PodcastsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    private fun feed(name: String) = javaClass.getResource("/feeds/$name")!!.readText()
        .replace("{server}", server.url("").toString().trimEnd('/'))

    /**
     * A 60×60 solid red bitmap compressed to PNG gives real image bytes for the image-caching
     * path.
     */
    private fun png() = Buffer().write(ByteArrayOutputStream().also {
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray())

    @After
    fun tearDown() {
        resetAppData()
        server.shutdown()
    }

    /** Opens the podcast list from the drawer, with the podcasts table holding one feed of this server. */
    private fun openPodcasts(main: MainActivity, feedUrl: String) {
        DataRepository(app).db.openHelper.writableDatabase.apply {
            // Deleting first leaves exactly one feed row, with orden 0, for the list to fetch.
            execSQL("DELETE FROM podcasts")
            execSQL("INSERT INTO podcasts (url, orden) VALUES (?, 0)", arrayOf(feedUrl))
        }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_podcasts, 0)
    }

    private fun serveFeedAndImage() {
        val image = png()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/ivoox.xml" -> MockResponse().setBody(feed("ivoox.xml"))
                "/historia.png" -> MockResponse().setHeader("Content-Type", "image/png").setBody(image.clone())
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    @Test
    fun thePodcastListFetchesAndStoresEachFeed() {
        serveFeedAndImage()
        val main = launchApp().get()
        val feedUrl = server.url("/ivoox.xml").toString()
        openPodcasts(main, feedUrl)
        val list = main.waitForList(PodcastListFragment::class.java, 1)
        // Feeds are fetched with the app's 45 s timeouts.
        assertEquals(45_000, ((main.shown as PodcastListFragment).retrofit.callFactory() as OkHttpClient).readTimeoutMillis())

        val chapters = DataRepository(app).podcastChapterDao
        // Three results must hold together: the feed's name is stored, a cached image path is set,
        // and two chapters are stored under the feed address.
        waitUntil {
            val stored = DataRepository(app).db.openHelper.readableDatabase
                .query("SELECT nombre, cached_image FROM podcasts").use { it.moveToFirst(); it.getString(0) to it.getString(1) }
            stored.first == "Historia de Cuba" && stored.second != null && chapters.allInChannelList(feedUrl).size == 2
        }
        val cached = DataRepository(app).db.openHelper.readableDatabase
            .query("SELECT cached_image, descirpcion FROM podcasts").use { it.moveToFirst(); it.getString(0) to it.getString(1) }
        assertTrue(File(cached.first).exists())
        // The description keeps its HTML in the database, while row 0 of the list shows it as
        // plain text.
        assertEquals("<p>Programas de <b>historia</b></p>", cached.second)
        assertEquals(listOf("Historia de Cuba", "Programas de historia"), texts(list.row(0)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real image data
    fun aDownloadThatIsNoImageGivesNoPath() {
        serveFeedAndImage()
        // The feed address answers with XML rather than an image, so downloadImage must return no
        // path.
        assertNull(app.downloadImage(server.url("/ivoox.xml").toString()))
    }

    @Test
    fun aPodcastOpensWithItsChapters() {
        serveFeedAndImage()
        val main = launchApp().get()
        openPodcasts(main, server.url("/ivoox.xml").toString())
        val list = main.waitForList(PodcastListFragment::class.java, 1)
        waitUntil { texts(list.row(0)).firstOrNull() == "Historia de Cuba" }
        waitUntil { DataRepository(app).podcastChapterDao.allInChannelList(server.url("/ivoox.xml").toString()).size == 2 }

        list.row(0).performClick()
        // Three rows: a header and the feed's two chapters.
        val chapters = main.waitForList(PodcastPlayerFragment::class.java, 3)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Opening the podcast queues exactly one DownloadManager request, for the feed's image
        // address.
        assertEquals(1, downloads.requestCount)
        assertEquals(server.url("/historia.png").toString(), shadowOf(downloads.getRequest(0)).uri.toString())
        assertEquals(listOf("Historia de Cuba", "Radio Rebelde", "Programas de historia"), texts(chapters.row(0)))
        // Chapter order is not fixed, so the rows are sorted by title before comparing.
        val rows = (1..2).map { texts(chapters.row(it)) }.sortedBy { it[0] }
        // Dates show in the form Mon 7 Dec 2020, and durations as hh:mm:ss.
        assertEquals(listOf("El desembarco", "Mon 7 Dec 2020", "00:25:10"), rows[0])
        assertEquals(listOf("La toma de La Habana", "Tue 8 Dec 2020", "00:30:00"), rows[1])

        val second = (1..2).first { texts(chapters.row(it))[0] == "El desembarco" }
        // Tapping a chapter puts its title and description into the header row.
        chapters.row(second).performClick()
        val header = chapters.row(0)
        assertEquals("El desembarco", header.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("Primer capítulo", header.findViewById<TextView>(R.id.description).text.toString().trim())
    }

    @Test
    fun feedsOfBothFormsAreRead() {
        val ivoox = RssConverter.fromString("https://www.ivoox.com/historia.xml", feed("ivoox.xml"))
        assertEquals("Radio Rebelde", ivoox.podcast.autor)
        assertEquals(listOf("00:30:00", "00:25:10"), ivoox.chapters.map { it.duration })
        // lenght holds the first chapter's length as a Long, 2048 in the fixture.
        assertEquals(2048L, ivoox.chapters[0].lenght)

        // The anchor fixture has a second feed layout, and the same fromString call parses it.
        val anchor = RssConverter.fromString("https://anchor.fm/s/voces/podcast/rss", feed("anchor.xml"))
        assertEquals(listOf("Voces del Caribe", "Ana Pérez", "Entrevistas", "https://anchor.fm/voces.jpg"),
            listOf(anchor.podcast.name, anchor.podcast.autor, anchor.podcast.descirption, anchor.podcast.image))
        val chapter = anchor.chapters.single()
        // podcastUrl is the address passed to fromString, and the fixture's 3725 seconds come out
        // as 01:02:05.
        assertEquals(listOf("https://anchor.fm/voces/episodes/Episodio-1", "https://anchor.fm/s/voces/podcast/rss",
            "Episodio 1", "Mon 7 Dec 2020", "01:02:05", "audio/x-m4a"),
            listOf(chapter.url, chapter.podcastUrl, chapter.title, chapter.pubdate, chapter.duration, chapter.type))
    }

    @Test
    fun anchorDurationsInSecondsBecomeTimes() {
        fun duration(seconds: String) = RssConverter.fromString("https://anchor.fm/s/voces/podcast/rss",
            feed("anchor.xml").replace("<itunes:duration>3725<", "<itunes:duration>$seconds<")).chapters.single().duration
        // Seconds are split into hours, minutes and seconds, and leading zero parts are dropped:
        // 3605 gives 01:00:05, 125 gives 02:05, 7 gives 07 and 0 stays 0. A value that already has
        // a colon passes through unchanged.
        assertEquals("01:00:05", duration("3605"))
        assertEquals("02:05", duration("125"))
        assertEquals("07", duration("7"))
        assertEquals("0", duration("0"))
        assertEquals("12:30", duration("12:30"))
    }

    @Test(expected = ParseException::class)
    fun aMalformedDateFailsTheFeed() {
        // Every occurrence of that date text is replaced, and the non-RFC date must make the whole
        // parse throw ParseException.
        RssConverter.fromString("https://www.ivoox.com/historia.xml",
            feed("ivoox.xml").replace("Mon, 07 Dec 2020 10:00:00 +0100", "7 de diciembre"))
    }

    @Test
    fun updatingChaptersKeepsTheirDownloadedFile() {
        val repository = DataRepository(app)
        // Two podcast rows exist so that chapters can reference them; myXfeed differs from my_feed
        // only where the _ stands.
        repository.db.openHelper.writableDatabase.execSQL("INSERT INTO podcasts (url, orden) VALUES ('my_feed', 0), ('myXfeed', 1)")
        fun chapter(url: String, download: String?, podcast: String = "my_feed") =
            PodcastChapter(url, podcast, "T $url", "", "Mon 7 Dec 2020", "1", "audio/mpeg", 1, download)
        repository.podcastChapterDao.insertOrUpdateChapters(listOf(chapter("x", null, "myXfeed")))
        repository.podcastChapterDao.insertOrUpdateChapters(listOf(chapter("a", "/sdcard/a.mp3"), chapter("b", null)))
        // The last batch sends chapter a with no download: a's stored path must survive, b stays
        // null and c is added.
        repository.podcastChapterDao.insertOrUpdateChapters(listOf(chapter("a", null), chapter("b", null), chapter("c", null)))

        // A "_" in the address is no wildcard: the other podcast's chapter stays out.
        val stored = repository.podcastChapterDao.allInChannelList("my_feed").associate { it.url to it.download }
        assertEquals(mapOf("a" to "/sdcard/a.mp3", "b" to null, "c" to null), stored)
        // allInChannel returns LiveData, so an empty observer keeps it active until a value
        // arrives.
        val shown = repository.podcastChapterDao.allInChannel("my_feed").apply { observeForever {} }
        waitUntil { shown.value != null }
        assertEquals(setOf("a", "b", "c"), shown.value!!.map { it.url }.toSet())
    }
}
