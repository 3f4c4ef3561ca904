package com.eldelin.cubalive

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.fragments.EmisoraListFragment
import com.eldelin.cubalive.fragments.PlayerFragment
import com.eldelin.cubalive.fragments.StartFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StationScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetAppData()

    private fun favorito(id: Int) = DataRepository(app).emisorasDao.getPersistData().single { it.id == id }.favorite

    /** Opens the player for a station of the Nacional province, the way a user reaches it. */
    private fun openNacionalStation(main: MainActivity, position: Int): PlayerFragment {
        main.waitForList(StartFragment::class.java, 20).row(3).performClick()
        main.waitForList(EmisoraListFragment::class.java, 6).row(position).performClick()
        waitUntil { main.shown is PlayerFragment && (main.shown as PlayerFragment).view != null }
        return main.shown as PlayerFragment
    }

    @Test
    fun aProvinceListsItsStationsByRankingAndOpensThePlayer() {
        val main = launchApp().get()
        DataRepository(app).db.openHelper.writableDatabase.execSQL("UPDATE emisoras SET top = 3 WHERE id = 4")

        main.waitForList(StartFragment::class.java, 20).row(3).performClick()
        val list = main.waitForList(EmisoraListFragment::class.java, 6)
        assertEquals("Radio Progreso", texts(list.row(0))[0])

        list.row(1).performClick()
        waitUntil { main.shown is PlayerFragment && main.shownList().adapter!!.itemCount > 1 }
        assertEquals(listOf("Radio Rebelde", "Continuidad de la historia"), texts(main.shownList().row(0)).take(2))
    }

    @Test
    fun thePlayerScreenShowsAndChangesTheStation() {
        val main = launchApp().get()
        openNacionalStation(main, 0)
        val list = main.shownList()
        waitUntil { list.adapter!!.itemCount == 1 + 6 + 1 }
        var header = list.row(0)
        assertEquals("Radio Rebelde", header.findViewById<TextView>(R.id.name).text.toString())

        // The heart marks the station as a favourite, which then shows below the subtitle.
        header.findViewById<ImageView>(R.id.icon_fav).performClick()
        waitUntil { favorito(2) == 1 && list.adapter!!.itemCount == 1 + 6 + 1 + 1 }
        assertEquals("Radio Rebelde", texts(list.row(8))[0])

        // A province row becomes the header.
        list.row(3).performClick()
        header = list.row(0)
        assertEquals("Radio Progreso", header.findViewById<TextView>(R.id.name).text.toString())

        // The info menu opens the web address, and reports a missing wiki.
        header.findViewById<ImageView>(R.id.icon_options).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(0)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://www.radioprogreso.cu", web.dataString)

        list.row(5).performClick()
        list.row(0).findViewById<ImageView>(R.id.icon_options).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        assertEquals(main.getString(R.string.wiki_error), ShadowToast.getTextOfLatestToast())

        // The volume bar sets the music stream.
        val audio = main.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume = list.row(0).findViewById<SeekBar>(R.id.volume_bar)
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.progress)
        volume.progress = 3
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
