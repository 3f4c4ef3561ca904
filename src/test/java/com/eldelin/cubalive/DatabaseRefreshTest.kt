/*
 * Robolectric checks of the database across launches. One test edits rows through Room's open
 * helper, sets the copyDatabase preference and relaunches, then confirms that the fresh copy
 * replaced the file but kept the favourite and ranking values. The other writes a version 1 file
 * by hand with the platform SQLite API and confirms that opening it through DataRepository
 * migrates it to version 2.
 */
package com.eldelin.cubalive

import android.database.sqlite.SQLiteDatabase
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.utils.AppPreferences
import com.eldelin.cubalive.utils.getDatabasePath
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DatabaseRefreshTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetAppData()

    @Test
    fun refreshingTheDatabaseKeepsFavouritesAndRanking() {
        // The first launch creates and fills the database that the statements below change.
        launchApp()
        DataRepository(app).db.openHelper.writableDatabase.apply {
            execSQL("UPDATE emisoras SET favorito = 1, top = 5 WHERE id = 2")
            // An extra station only this test adds, so a freshly copied file cannot contain it.
            execSQL("INSERT INTO emisoras (id, nombre, urlStream, provincia, frecuenciaFM, favorito, top) " +
                "VALUES (999, 'Old', 'http://old', 1, 0, 0, 0)")
        }
        // The activities are closed before the flag asks the next launch to copy the file again.
        closeApp()
        AppPreferences.copyDatabase = true

        launchApp()

        val rows = DataRepository(app).emisorasDao.getPersistData().associateBy { it.id }
        assertNull("the file was copied anew", rows[999])
        assertEquals(1, rows[2]!!.favorite)
        assertEquals(5, rows[2]!!.ranking)
        // Station 3 was left untouched, so it keeps the copy's own favourite value, 0.
        assertEquals(0, rows[3]!!.favorite)
        // The relaunch clears the flag once the copy is done.
        assertFalse(AppPreferences.copyDatabase)
    }

    @Test
    fun aVersionOneDatabaseIsMigrated() {
        val path = File(getDatabasePath(app)).apply { parentFile!!.mkdirs() }
        // The file holds only emisoras and provincias; setting version writes SQLite's
        // user_version, which Room compares with its own version to choose migrations.
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            execSQL("CREATE TABLE emisoras (id INTEGER PRIMARY KEY NOT NULL, nombre TEXT NOT NULL, " +
                "urlStream TEXT NOT NULL, logo TEXT, slogan TEXT, wiki TEXT, urlWeb TEXT, " +
                "provincia INTEGER NOT NULL, frecuenciaFM REAL NOT NULL, favorito INTEGER NOT NULL, " +
                "top INTEGER NOT NULL)")
            execSQL("CREATE TABLE provincias (id INTEGER NOT NULL, nombre TEXT NOT NULL, " +
                "orden INTEGER NOT NULL, coordenadas TEXT, PRIMARY KEY(id))")
            execSQL("INSERT INTO emisoras VALUES (7, 'Radio Taíno', 'http://taino', NULL, NULL, NULL, " +
                "NULL, 1, 0, 1, 3)")
            version = 1
            close()
        }

        val repository = DataRepository(app)
        val row = repository.emisorasDao.getPersistData().single()
        // The favourite and ranking values 1 and 3 survive the migration along with the id.
        assertEquals(listOf(7, 1, 3), listOf(row.id, row.favorite, row.ranking))
        // After the migration the podcasts table exists and starts empty.
        repository.db.openHelper.readableDatabase.query("SELECT count(*) FROM podcasts").use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
        assertEquals(2, repository.db.openHelper.readableDatabase.version)
    }
}
