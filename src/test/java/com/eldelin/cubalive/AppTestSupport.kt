package com.eldelin.cubalive

import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.eldelin.cubalive.database.AppDatabase
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.fragments.EmisoraListFragment
import com.eldelin.cubalive.fragments.PlayerFragment
import com.eldelin.cubalive.fragments.StartFragment
import com.eldelin.cubalive.utils.getDatabasePath
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.eldelin.cubalive.services.RadioPlayerService
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs the main looper and lets the clock move on, with background work (Room, AsyncTask, RxJava,
 * ExoPlayer) going on in real threads, until the condition holds.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Starts the app as the launcher does: SplashActivity from the launcher intent, then the
 * MainActivity it starts once the database is ready and the splash time has passed.
 */
fun launchApp(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    startManifestProviders()
    val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().also { launched += it }
    var next: Intent? = null
    waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        next = shadowOf(splash.get()).nextStartedActivity
        next != null
    }
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { launched += it }
}

private val launched = mutableListOf<ActivityController<*>>()

/** Destroys the activities that launchApp started, as when the user leaves the app. */
fun closeApp() {
    launched.forEach { runCatching { it.pause().stop().destroy() } }
    launched.clear()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Grants the permissions that the manifest asks for, all granted at install, and creates the
 * content providers that it declares, as Android does when the app's process starts; Robolectric
 * leaves both out.
 */
@Suppress("UNCHECKED_CAST")
fun startManifestProviders() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(*app.packageManager
        .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

/**
 * Starts the next test as a new install in a new process: closes and forgets the app's shared
 * database and the view-model factory that holds this test's Application (both static, so they
 * outlive a test), deletes the database files and clears the preferences that stay in memory.
 * An open still under way on a query's thread is let finish first: Room's close during it deadlocks.
 */
fun resetAppData() {
    val app = RuntimeEnvironment.getApplication()
    ServiceHost.service?.destroy()
    ServiceHost.service = null
    closeApp()
    val queued = CountDownLatch(1)
    AsyncTask.SERIAL_EXECUTOR.execute { queued.countDown() }
    queued.await(10, TimeUnit.SECONDS)
    DataRepository(app).db.apply { openHelper.writableDatabase }.close()
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    File(getDatabasePath(app)).parentFile!!.deleteRecursively()
    app.getSharedPreferences("CubaLive", Context.MODE_PRIVATE).edit().clear().commit()
}

/** The visible texts under a view, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString().trim())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Lays the list out and returns the view of the given row once it is bound. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20_000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Lets animations that run on drawing frames, such as the drawer's, run for a second. */
fun MainActivity.runFrames() {
    val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
        window.decorView.draw(canvas)
    }
}

/** The fragment shown in the activity's container. */
val MainActivity.shown: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.container)

/** The list of the fragment shown. */
fun MainActivity.shownList(): RecyclerView =
    shown!!.requireView().findViewById(R.id.list_recycler) ?: shown!!.requireView().findViewById(R.id.main_recycler)

/** Waits for the shown fragment to be of the given class and to have a list with that many rows. */
fun MainActivity.waitForList(fragment: Class<out Fragment>, rows: Int): RecyclerView {
    waitUntil { fragment.isInstance(shown) && shown!!.view != null && shownList().adapter?.itemCount == rows }
    return shownList()
}

/**
 * Plays the system's part for RadioPlayerService, which Robolectric only records: each intent
 * started since the last call is handed to the running service (created on first need), and a
 * service that stopped itself is destroyed.
 */
object ServiceHost {
    var service: ServiceController<RadioPlayerService>? = null
    private var startId = 0

    fun deliver() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(RadioPlayerService::class.java, intent).create()
            service = controller
            controller.withIntent(intent).startCommand(0, ++startId)
            destroyIfStopped()
        }
    }

    fun destroyIfStopped() {
        val controller = service ?: return
        if (shadowOf(controller.get()).isStoppedBySelf) {
            controller.destroy()
            service = null
        }
    }
}

/** Opens the player for a station of the Nacional province, the way a user reaches it. */
fun MainActivity.openNacionalStation(position: Int): PlayerFragment {
    waitForList(StartFragment::class.java, 20).row(3).performClick()
    waitForList(EmisoraListFragment::class.java, 6).row(position).performClick()
    waitUntil { shown is PlayerFragment && shownList().adapter!!.itemCount > 1 }
    return shown as PlayerFragment
}
