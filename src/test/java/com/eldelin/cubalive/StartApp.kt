package com.eldelin.cubalive

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * The start command (see README): launches the app under Robolectric from its launcher intent and
 * prints the texts that the first screen shows. Not a test; it runs only when named.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class StartApp {
    @Test
    fun start() {
        val main = launchApp().get()
        val list = main.findViewById<RecyclerView>(R.id.main_recycler)
        waitUntil { list.adapter!!.itemCount > 2 }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        val root = main.window.decorView
        println("---- ${main.title} ----")
        texts(root).filter { it.isNotBlank() }.forEach { println(it) }
        resetAppData()
    }
}
