/*
 * Defines the Room database for stations, provinces, podcasts and podcast chapters, and hands out
 * one shared instance through getDatabase. The instance is built lazily and rebuilt whenever it
 * has been closed. It is built with MIGRATION_1_2 registered and with main-thread queries allowed,
 * so DAO calls made directly on the UI thread are not rejected. The four abstract accessors are
 * implemented by Room's generated subclass and return the DAOs that DataRepository wraps.
 */
package com.eldelin.cubalive.database

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [Emisora::class, Province::class, Podcast::class, PodcastChapter::class], version = 1, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        /**
         * File name of the SQLite database; changing it makes Room open a different, empty file
         * instead of the existing data.
         */
        const val DB_NAME = "CubaLive.db"
        /**
         * Volatile so a thread that skips the synchronized block still sees an instance fully
         * published by another thread.
         */
        @Volatile private var INSTANCE : AppDatabase? = null

        /**
         * Double-checked locking: the outer test avoids the lock on the common path, and the inner
         * test stops two threads that both saw null or a closed instance from each building one. A
         * closed instance counts as missing, so callers get a fresh open database after close().
         */
        internal fun getDatabase(context: Context) : AppDatabase {
            if (INSTANCE == null || !INSTANCE!!.isOpen) {
                synchronized(AppDatabase::class.java) {
                    if (INSTANCE == null || !INSTANCE!!.isOpen) {
                        // Builds from the application context so the singleton does not hold on to
                        // the caller's Activity or other short-lived context.
                        INSTANCE = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DB_NAME)
                                .addMigrations(MIGRATION_1_2)
                                .allowMainThreadQueries()
                                .build()
                    }
                }
            }
            return INSTANCE!!
        }

        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            // SQLite cannot change an existing column's constraints or defaults in place, so
            // emisoras is rebuilt: rows are copied to a temporary table, the old table is dropped
            // and recreated with the new definition, rows are copied back and the temporary table
            // is dropped; the two podcast tables are then created.
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("Database", "MIGRATION_1_2 started")
                database.execSQL("PRAGMA foreign_keys = 0")
                database.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM emisoras")
                database.execSQL("DROP TABLE emisoras")
                database.execSQL("CREATE TABLE emisoras (\n" +
                        "    id           INTEGER PRIMARY KEY AUTOINCREMENT\n" +
                        "                         NOT NULL,\n" +
                        "    nombre       TEXT    NOT NULL,\n" +
                        "    urlStream    TEXT    NOT NULL,\n" +
                        "    logo         TEXT,\n" +
                        "    slogan       TEXT,\n" +
                        "    wiki         TEXT,\n" +
                        "    urlWeb       TEXT,\n" +
                        "    provincia    INTEGER NOT NULL,\n" +
                        "    frecuenciaFM REAL    NOT NULL\n" +
                        "                         DEFAULT (0),\n" +
                        "    favorito     INTEGER NOT NULL\n" +
                        "                         DEFAULT (0),\n" +
                        "    top          INTEGER NOT NULL\n" +
                        "                         DEFAULT (0) \n" +
                        ")")
                // Columns are named on both sides so the copy does not depend on the column order
                // of the temporary table.
                database.execSQL("INSERT INTO emisoras (\n" +
                        "    id,\n" +
                        "    nombre,\n" +
                        "    urlStream,\n" +
                        "    logo,\n" +
                        "    slogan,\n" +
                        "    wiki,\n" +
                        "    urlWeb,\n" +
                        "    provincia,\n" +
                        "    frecuenciaFM,\n" +
                        "    favorito,\n" +
                        "    top\n" +
                        ")\n" +
                        "SELECT id,\n" +
                        "       nombre,\n" +
                        "       urlStream,\n" +
                        "       logo,\n" +
                        "       slogan,\n" +
                        "       wiki,\n" +
                        "       urlWeb,\n" +
                        "       provincia,\n" +
                        "       frecuenciaFM,\n" +
                        "       favorito,\n" +
                        "       top\n" +
                        "  FROM sqlitestudio_temp_table")
                database.execSQL("DROP TABLE sqlitestudio_temp_table")
                database.execSQL("PRAGMA foreign_keys = 1")
                database.execSQL("CREATE TABLE podcasts (\n" +
                        "    url          TEXT PRIMARY KEY\n" +
                        "                         NOT NULL,\n" +
                        "    orden        INTEGER NOT NULL,\n" +
                        "    nombre       TEXT,\n" +
                        "    autor        TEXT,\n" +
                        "    descirpcion  TEXT,\n" +
                        "    image        TEXT,\n" +
                        "    cached_image TEXT\n" +
                        ")")
                // podcast_url references podcasts(url), which is why podcasts is created before
                // this table.
                database.execSQL("CREATE TABLE podcast_chapter (\n" +
                        "    url           TEXT PRIMARY KEY\n" +
                        "                          NOT NULL,\n" +
                        "    podcast_url   TEXT REFERENCES podcasts (url) \n" +
                        "                          NOT NULL,\n" +
                        "    title         TEXT NOT NULL,\n" +
                        "    description   TEXT NOT NULL,\n" +
                        "    pubdate       TEXT NOT NULL,\n" +
                        "    duration      TEXT NOT NULL,\n" +
                        "    type          TEXT NOT NULL,\n" +
                        "    lenght        INTEGER NOT NULL,\n" +
                        "    download_path TEXT\n" +
                        ")")
                Log.d("Database", "MIGRATION_1_2 finished")
            }
        }
    }

    /**
     * Room generates these accessors; DataRepository calls them again on every property read
     * rather than keeping a DAO.
     */
    abstract fun emisoras() : EmisoraDao
    abstract fun provinces() : ProvincesDao
    abstract fun podcasts() : PodcastDao
    abstract fun podcastChapter() : PodcastChapterDao

}
