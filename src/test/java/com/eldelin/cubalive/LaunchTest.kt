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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After
    fun tearDown() = resetAppData()

    @Test
    fun launcherCopiesTheDatabaseAndOpensTheStartScreen() {
        val main = launchApp().get()
        assertTrue(File(getDatabasePath(RuntimeEnvironment.getApplication())).exists())

        val start = main.supportFragmentManager.findFragmentByTag(StartFragment::class.qualifiedName)!!
        val recycler = start.requireView().findViewById<RecyclerView>(R.id.main_recycler)
        waitUntil { recycler.adapter!!.itemCount == 20 }
        assertEquals(listOf("Internacional", "1"), texts(recycler.row(2)))
        assertEquals(listOf("Nacional", "6"), texts(recycler.row(3)))
        assertEquals(main.getString(R.string.select_channel),
            start.requireView().findViewById<android.widget.TextView>(R.id.title).text.toString())
    }
}
