/*
 * Shows the splash layout and, on each resume, either rebuilds the local database or goes straight
 * to a timed hand-off to MainActivity. When the copyDatabase preference is set, PrepareDatabase
 * runs in the background: it saves persisted rows from any existing database, closes it, copies
 * the database in, reopens it and writes the rows back. When it finishes, the task updates the
 * flag and calls next(). next() waits until at least two seconds have passed since resume. onPause
 * clears isOpen, so a delayed hand-off after leaving does nothing.
 */
package com.eldelin.cubalive

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.database.PersistUpdateData
import com.eldelin.cubalive.utils.AppPreferences
import com.eldelin.cubalive.utils.copyDatabase
import com.eldelin.cubalive.utils.getDatabasePath
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

class SplashActivity : AppCompatActivity() {

    /**
     * Time of the last onResume in milliseconds, the base for the wait in next().
     */
    private var start: Long = 0
    /**
     * True only between onResume and onPause; nextActivity navigates only while it is set.
     */
    private var isOpen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AppPreferences.init(this)
    }

    override fun onResume() {
        super.onResume()
        start = System.currentTimeMillis()
        isOpen = true
        if (AppPreferences.copyDatabase) {
            PrepareDatabase(this).execute()
        } else next()
    }

    // Keeps the splash screen visible for at least two seconds
    private fun next() {
        // Copy took 500 ms gives diff 1500; copy took 2500 ms gives -500, so a 1 ms delay is used.
        val diff = 2000 - (System.currentTimeMillis() - start)

        Handler().postDelayed({
            nextActivity()
        }, if (diff <= 0) 1 else diff)
    }

    override fun onPause() {
        super.onPause()
        isOpen = false
    }

    private fun nextActivity() {
        if (isOpen) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    @SuppressLint("StaticFieldLeak")
    class PrepareDatabase(context: Context) : AsyncTask<Void?, Void?, Boolean>() {

        private val weakContext = WeakReference(context)

        override fun doInBackground(vararg p0: Void?): Boolean {
            if (weakContext.get() == null) return false

            // With no database file there is nothing to save: repository stays null and the safe
            // calls skip the save and restore steps.
            val dbExists = File(getDatabasePath(weakContext.get()!!)).exists()

            var repository: DataRepository? = null
            var data: Array<PersistUpdateData>? = null

            if (dbExists) {
                repository = DataRepository(weakContext.get()!!)
            }

            return try {
                data = repository?.emisorasDao?.getPersistData()
                Log.d("Database", "have saved ${data?.size} rows")
                // Closed before copyDatabase replaces the file it has open.
                repository?.db?.close()
                copyDatabase(weakContext.get()!!)
                Log.d("Database", "restore database")
                repository?.openDatabase(weakContext.get()!!)
                repository?.setPersistData(data ?: arrayOf())
                Log.d("Database", "restore data")
                true
            } catch (e: IOException) {
                false
            }
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            // On failure the flag stays set, so the next resume retries the copy; navigation
            // proceeds either way.
            AppPreferences.copyDatabase = !result
            if (weakContext.get() != null && weakContext.get()!! is SplashActivity)
                (weakContext.get() as SplashActivity).next()
        }
    }
}
