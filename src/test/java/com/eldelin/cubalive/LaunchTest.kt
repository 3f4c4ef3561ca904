/*
 * Launches the app under Robolectric and checks that the database file exists at getDatabasePath
 * and that the start screen's list fills with its rows. The second test repeats the launch with
 * Build.VERSION.SDK_INT forced to 30. Each test ends with resetAppData in tearDown, so the next
 * launch starts without earlier app data.
 */
package com.eldelin.cubalive

import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.eldelin.cubalive.fragments.StartFragment
import com.eldelin.cubalive.utils.getDatabasePath
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import android.os.Build
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After
    fun tearDown() = resetAppData()

    @Test
    fun launcherCopiesTheDatabaseAndOpensTheStartScreen() {
        val main = launchApp().get()
        // The file must exist as soon as launch returns, because the list assertions below read
        // rows built from it.
        assertTrue(File(getDatabasePath(RuntimeEnvironment.getApplication())).exists())

        val start = main.supportFragmentManager.findFragmentByTag(StartFragment::class.qualifiedName)!!
        val recycler = start.requireView().findViewById<RecyclerView>(R.id.main_recycler)
        // Twenty rows are expected; rows 2 and 3 each hold a section name and a count, so these
        // texts depend on the seeded data.
        waitUntil { recycler.adapter!!.itemCount == 20 }
        assertEquals(listOf("Internacional", "1"), texts(recycler.row(2)))
        assertEquals(listOf("Nacional", "6"), texts(recycler.row(3)))
        assertEquals(main.getString(R.string.select_channel),
            start.requireView().findViewById<android.widget.TextView>(R.id.title).text.toString())
    }

    @Test
    fun launchesOnAndroid11WhereReceiversNeedTheAppsOwnPermission() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is overwritten by reflection and restored in finally, so later tests in the same
        // JVM see the real level even if the launch throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val main = launchApp().get()
            val start = main.supportFragmentManager.findFragmentByTag(StartFragment::class.qualifiedName)!!
            val recycler = start.requireView().findViewById<RecyclerView>(R.id.main_recycler)
            waitUntil { recycler.adapter!!.itemCount == 20 }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
