/*
 * Walks the station screens of a launched MainActivity: the start screen and its ranking row, a
 * province list, the player screen, favourites in edit mode, search, the drawer, and the Back
 * handling that ends the app. Database state is changed through DataRepository and read back
 * through emisorasDao. backKeepsObservers returns with Back and compares the observer count on the
 * fragment's lifecycle with the count taken before leaving, so a rebuilt view must not leave extra
 * observers behind.
 */
package com.eldelin.cubalive

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.fragments.AboutFragment
import com.eldelin.cubalive.fragments.EmisoraListFragment
import com.eldelin.cubalive.fragments.FavoritesFragment
import com.eldelin.cubalive.fragments.PlayerFragment
import com.eldelin.cubalive.fragments.PodcastListFragment
import com.eldelin.cubalive.fragments.SearchFragment
import com.eldelin.cubalive.fragments.StartFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StationScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetAppData()

    /**
     * Reads the favourite flag of the stored station with this id; single fails unless exactly one
     * row matches.
     */
    private fun favorito(id: Int) = DataRepository(app).emisorasDao.getPersistData().single { it.id == id }.favorite

    /** Observers on the shown fragment's own lifecycle, which outlives its view. */
    private fun MainActivity.fragmentObservers() = (shown!!.lifecycle as LifecycleRegistry).observerCount

    /** Goes Back to the screen, whose view is built anew; the old view's observers went with it. */
    private fun MainActivity.backKeepsObservers(screen: Class<out Fragment>, rows: Int, observers: Int) {
        // The observer count is read only after waitForList returns the rebuilt list with the
        // given number of rows.
        onBackPressed()
        waitForList(screen, rows)
        assertEquals(observers, fragmentObservers())
    }

    @Test
    fun aProvinceListsItsStationsByRankingAndOpensThePlayer() {
        val main = launchApp().get()
        // Three addRanking calls for id 4 make that station, Radio Progreso, the only entry of the
        // ranking row.
        repeat(3) { DataRepository(app).emisorasDao.addRanking(4) }

        // The ranking row leads to the player too.
        val start = main.waitForList(StartFragment::class.java, 20)
        // Counted before leaving, for comparison after Back.
        val startObservers = main.fragmentObservers()
        fun ranking() = start.row(0).findViewById<RecyclerView>(R.id.recent_horizontal_recycler)
        waitUntil { ranking().adapter!!.itemCount == 1 }
        ranking().row(0).performClick()
        waitUntil { main.shown is PlayerFragment && main.shownList().adapter!!.itemCount > 1 }
        assertEquals("Radio Progreso", texts(main.shownList().row(0))[0])
        main.backKeepsObservers(StartFragment::class.java, 20, startObservers)
        // Row 3 of the start list is the Nacional entry with count 6, which opens a list of six
        // stations.
        main.shownList().row(3).performClick()
        val list = main.waitForList(EmisoraListFragment::class.java, 6)
        // Radio Progreso comes first because its ranking was raised above.
        assertEquals("Radio Progreso", texts(list.row(0))[0])
        val listObservers = main.fragmentObservers()

        list.row(1).performClick()
        waitUntil { main.shown is PlayerFragment && main.shownList().adapter!!.itemCount > 1 }
        assertEquals(listOf("Radio Rebelde", "Continuidad de la historia"), texts(main.shownList().row(0)).take(2))
        main.backKeepsObservers(EmisoraListFragment::class.java, 6, listObservers)
    }

    @Test
    fun thePlayerScreenShowsAndChangesTheStation() {
        val main = launchApp().get()
        main.openNacionalStation(0)
        val list = main.shownList()
        // A header row, the six stations and one more row; marking a favourite below adds a ninth.
        waitUntil { list.adapter!!.itemCount == 1 + 6 + 1 }
        var header = list.row(0)
        assertEquals("Radio Rebelde", header.findViewById<TextView>(R.id.name).text.toString())

        // The heart marks the station as a favourite, which then shows below the subtitle.
        header.findViewById<ImageView>(R.id.icon_fav).performClick()
        waitUntil { favorito(2) == 1 && list.adapter!!.itemCount == 1 + 6 + 1 + 1 }
        // The new favourite appears at row 8, after the eight rows counted before.
        assertEquals("Radio Rebelde", texts(list.row(8))[0])

        // A province row becomes the header.
        list.row(3).performClick()
        // The header is read again because row 0 now holds the tapped station.
        header = list.row(0)
        assertEquals("Radio Progreso", header.findViewById<TextView>(R.id.name).text.toString())

        // The info menu opens the web address, and reports a missing wiki.
        header.findViewById<ImageView>(R.id.icon_options).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(0)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://www.radioprogreso.cu", web.dataString)

        // Item 1 of the info dialog for row 5's station only shows the wiki_error toast.
        list.row(5).performClick()
        list.row(0).findViewById<ImageView>(R.id.icon_options).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        assertEquals(main.getString(R.string.wiki_error), ShadowToast.getTextOfLatestToast())

        // The volume bar sets the music stream.
        val audio = main.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume = list.row(0).findViewById<SeekBar>(R.id.volume_bar)
        // The bar starts at the current music-stream level.
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.progress)
        volume.progress = 3
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun favouritesAreEditedAndRemoved() {
        val main = launchApp().get()
        // Stations 2 and 11 are marked in the database before the favourites screen opens, so its
        // list shows two rows.
        DataRepository(app).emisorasDao.apply { setFavorite(2, 1); setFavorite(11, 1) }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_favorites, 0)
        val list = main.waitForList(FavoritesFragment::class.java, 2)
        // Remove buttons stay hidden until edit mode.
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.remove_button).visibility)

        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // action_edit swaps the toolbar item for action_confirm and shows the remove buttons; the
        // looper is idled so the menu change applies before it is read.
        toolbar.menu.performIdentifierAction(R.id.action_edit, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(toolbar.menu.findItem(R.id.action_confirm))
        list.row(1).findViewById<View>(R.id.remove_button).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        waitUntil { favorito(11) == 0 }
        // Removing row 1 clears favourite 11 and leaves Radio Rebelde alone in the list.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Radio Rebelde", texts(list.row(0))[0])

        toolbar.menu.performIdentifierAction(R.id.action_confirm, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming leaves edit mode: the remove buttons hide again and action_edit returns.
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.remove_button).visibility)
        assertNotNull(toolbar.menu.findItem(R.id.action_edit))

        val favouritesObservers = main.fragmentObservers()
        list.row(0).performClick()
        waitUntil { main.shown is PlayerFragment }
        main.backKeepsObservers(FavoritesFragment::class.java, 1, favouritesObservers)
    }

    @Test
    fun searchFiltersStationsByName() {
        val main = launchApp().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_search, 0)
        // An empty query lists 24 stations.
        val list = main.waitForList(SearchFragment::class.java, 24)
        val search = main.findViewById<EditText>(R.id.search_text)

        // Matching ignores case: RADIO R finds three names, one of them with the match not at the
        // start.
        search.setText("RADIO R")
        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals(setOf("Radio Rebelde", "Radio Reloj", "CMKC Radio Revolución"),
            (0..2).map { texts(list.row(it))[0] }.toSet())
        search.setText("")
        waitUntil { list.adapter!!.itemCount == 24 }

        // Lowercase taíno, accent included, matches Radio Taíno.
        search.setText("taíno")
        waitUntil { list.adapter!!.itemCount == 1 }
        list.row(0).performClick()
        waitUntil { main.shown is PlayerFragment && main.shownList().adapter!!.itemCount > 1 }
        assertEquals("Radio Taíno", texts(main.shownList().row(0))[0])

        // Back to the search, which was built anew, where typing still filters.
        main.onBackPressed()
        val again = main.waitForList(SearchFragment::class.java, 24)
        main.findViewById<EditText>(R.id.search_text).setText("RADIO R")
        // The rebuilt search view must still filter when typed into.
        waitUntil { again.adapter!!.itemCount == 3 }
    }

    @Test
    fun drawerScreensReplaceEachOtherAndBackReturnsToTheStart() {
        val controller = launchApp()
        val main = controller.get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        main.waitForList(StartFragment::class.java, 20)

        drawer.openDrawer(GravityCompat.START, false)
        menu.performIdentifierAction(R.id.nav_about, 0)
        waitUntil { main.shown is AboutFragment }
        DataRepository(app).db.openHelper.writableDatabase.execSQL("DELETE FROM podcasts") // no feeds fetched
        menu.performIdentifierAction(R.id.nav_podcasts, 0)
        waitUntil { main.shown is PodcastListFragment }
        // Two back-stack entries after opening About and then Podcasts.
        assertEquals(2, main.supportFragmentManager.backStackEntryCount)
        main.runFrames()
        // runFrames lets the drawer close; choosing a drawer item must leave it shut.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        main.runFrames()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Back with the drawer open only closes the drawer and keeps the Podcasts screen.
        assertTrue(main.shown is PodcastListFragment)

        main.onBackPressed()
        // One Back from Podcasts lands on the start screen, so drawer screens replace each other
        // instead of stacking.
        waitUntil { main.shown is StartFragment }
        // The first drawer item is checked again on return to the start screen.
        assertTrue(menu.getItem(0).isChecked)

        main.onBackPressed()
        // The first Back on the start screen only shows the one_more_time toast; the second one
        // finishes the activity.
        assertEquals(main.getString(R.string.one_more_time), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aSecondBackCountsOnlyWithinThreeSeconds() {
        val main = launchApp().get()
        main.waitForList(StartFragment::class.java, 20)
        main.onBackPressed()
        // Three seconds pass between the presses, so the second press counts as a first one again:
        // there is no finish, and a second toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
