/*
 * Supplies the SQLite schema and data-access objects behind AppDatabase for four tables: emisoras,
 * provincias, podcasts and podcast_chapter. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates, drops and validates these tables and turns on foreign keys whenever a connection opens,
 * then builds the helper through the factory carried by the configuration.
 * createInvalidationTracker lists the same four tables so that changes to them can be observed.
 * clearAllTables empties every table in one transaction. The four accessor methods each create
 * their DAO lazily once and then share it.
 */
package com.eldelin.cubalive.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is volatile so that the unsynchronized first read in its accessor sees a fully
  // built instance set by another thread; it stays null until that accessor is first called.
  private volatile EmisoraDao _emisoraDao;

  private volatile ProvincesDao _provincesDao;

  private volatile PodcastDao _podcastDao;

  private volatile PodcastChapterDao _podcastChapterDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to the delegate is the schema version, and the two hash strings after the
    // delegate are what RoomOpenHelper compares with the row kept in room_master_table when the
    // database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types, nullability and keys here must match validateMigration exactly;
        // provincia, frecuenciaFM, favorito and top are NOT NULL, so every insert has to supply
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emisoras` (`id` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `urlStream` TEXT NOT NULL, `logo` TEXT, `slogan` TEXT, `wiki` TEXT, `urlWeb` TEXT, `provincia` INTEGER NOT NULL, `frecuenciaFM` REAL NOT NULL, `favorito` INTEGER NOT NULL, `top` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `provincias` (`id` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `orden` INTEGER NOT NULL, `coordenadas` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcasts` (`url` TEXT NOT NULL, `orden` INTEGER NOT NULL, `nombre` TEXT, `autor` TEXT, `descirpcion` TEXT, `image` TEXT, `cached_image` TEXT, PRIMARY KEY(`url`))");
        // Once onOpen enables foreign keys, podcast_url must name an existing podcasts.url; with
        // NO ACTION, deleting a podcast that still has chapters fails instead of cascading.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `podcast_chapter` (`url` TEXT NOT NULL, `podcast_url` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `pubdate` TEXT NOT NULL, `duration` TEXT NOT NULL, `type` TEXT NOT NULL, `lenght` INTEGER NOT NULL, `download_path` TEXT, PRIMARY KEY(`url`), FOREIGN KEY(`podcast_url`) REFERENCES `podcasts`(`url`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keeps one row with id 42 whose identity_hash must equal the first hash
        // passed to RoomOpenHelper; INSERT OR REPLACE keeps it to that single row when tables are
        // created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8582f22756aa423d03e0d045d32a165f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table survives, and the next
        // createAllTables replaces its row instead of adding another.
        _db.execSQL("DROP TABLE IF EXISTS `emisoras`");
        _db.execSQL("DROP TABLE IF EXISTS `provincias`");
        _db.execSQL("DROP TABLE IF EXISTS `podcasts`");
        _db.execSQL("DROP TABLE IF EXISTS `podcast_chapter`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks comes from the superclass and is null when no callbacks were registered, so
        // the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before callbacks
        // run, so both work on this open connection.
        mDatabase = _db;
        // SQLite keeps foreign key enforcement off per connection by default, so it is enabled on
        // every open; without it the podcast_chapter reference would go unchecked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected table is built as a TableInfo and compared with what TableInfo.read finds
        // on disk, and the first mismatch throws with both descriptions. In each Column the
        // boolean is NOT NULL and the last int is the column's position in the primary key, 0
        // meaning outside it, so id with 1 is the only key column. The map capacity, 11 here,
        // equals the column count.
        final HashMap<String, TableInfo.Column> _columnsEmisoras = new HashMap<String, TableInfo.Column>(11);
        _columnsEmisoras.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEmisoras.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0));
        _columnsEmisoras.put("urlStream", new TableInfo.Column("urlStream", "TEXT", true, 0));
        _columnsEmisoras.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
        _columnsEmisoras.put("slogan", new TableInfo.Column("slogan", "TEXT", false, 0));
        _columnsEmisoras.put("wiki", new TableInfo.Column("wiki", "TEXT", false, 0));
        _columnsEmisoras.put("urlWeb", new TableInfo.Column("urlWeb", "TEXT", false, 0));
        _columnsEmisoras.put("provincia", new TableInfo.Column("provincia", "INTEGER", true, 0));
        _columnsEmisoras.put("frecuenciaFM", new TableInfo.Column("frecuenciaFM", "REAL", true, 0));
        _columnsEmisoras.put("favorito", new TableInfo.Column("favorito", "INTEGER", true, 0));
        _columnsEmisoras.put("top", new TableInfo.Column("top", "INTEGER", true, 0));
        // Empty sets mean the table must have no foreign keys and no indices; an extra index found
        // on disk would make the equality check fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmisoras = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmisoras = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmisoras = new TableInfo("emisoras", _columnsEmisoras, _foreignKeysEmisoras, _indicesEmisoras);
        final TableInfo _existingEmisoras = TableInfo.read(_db, "emisoras");
        if (! _infoEmisoras.equals(_existingEmisoras)) {
          throw new IllegalStateException("Migration didn't properly handle emisoras(com.eldelin.cubalive.database.Emisora).\n"
                  + " Expected:\n" + _infoEmisoras + "\n"
                  + " Found:\n" + _existingEmisoras);
        }
        final HashMap<String, TableInfo.Column> _columnsProvincias = new HashMap<String, TableInfo.Column>(4);
        _columnsProvincias.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProvincias.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0));
        _columnsProvincias.put("orden", new TableInfo.Column("orden", "INTEGER", true, 0));
        _columnsProvincias.put("coordenadas", new TableInfo.Column("coordenadas", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProvincias = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProvincias = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProvincias = new TableInfo("provincias", _columnsProvincias, _foreignKeysProvincias, _indicesProvincias);
        final TableInfo _existingProvincias = TableInfo.read(_db, "provincias");
        if (! _infoProvincias.equals(_existingProvincias)) {
          throw new IllegalStateException("Migration didn't properly handle provincias(com.eldelin.cubalive.database.Province).\n"
                  + " Expected:\n" + _infoProvincias + "\n"
                  + " Found:\n" + _existingProvincias);
        }
        final HashMap<String, TableInfo.Column> _columnsPodcasts = new HashMap<String, TableInfo.Column>(7);
        _columnsPodcasts.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsPodcasts.put("orden", new TableInfo.Column("orden", "INTEGER", true, 0));
        _columnsPodcasts.put("nombre", new TableInfo.Column("nombre", "TEXT", false, 0));
        _columnsPodcasts.put("autor", new TableInfo.Column("autor", "TEXT", false, 0));
        _columnsPodcasts.put("descirpcion", new TableInfo.Column("descirpcion", "TEXT", false, 0));
        _columnsPodcasts.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsPodcasts.put("cached_image", new TableInfo.Column("cached_image", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcasts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcasts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPodcasts = new TableInfo("podcasts", _columnsPodcasts, _foreignKeysPodcasts, _indicesPodcasts);
        final TableInfo _existingPodcasts = TableInfo.read(_db, "podcasts");
        if (! _infoPodcasts.equals(_existingPodcasts)) {
          throw new IllegalStateException("Migration didn't properly handle podcasts(com.eldelin.cubalive.database.Podcast).\n"
                  + " Expected:\n" + _infoPodcasts + "\n"
                  + " Found:\n" + _existingPodcasts);
        }
        final HashMap<String, TableInfo.Column> _columnsPodcastChapter = new HashMap<String, TableInfo.Column>(9);
        _columnsPodcastChapter.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsPodcastChapter.put("podcast_url", new TableInfo.Column("podcast_url", "TEXT", true, 0));
        _columnsPodcastChapter.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPodcastChapter.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsPodcastChapter.put("pubdate", new TableInfo.Column("pubdate", "TEXT", true, 0));
        _columnsPodcastChapter.put("duration", new TableInfo.Column("duration", "TEXT", true, 0));
        _columnsPodcastChapter.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsPodcastChapter.put("lenght", new TableInfo.Column("lenght", "INTEGER", true, 0));
        _columnsPodcastChapter.put("download_path", new TableInfo.Column("download_path", "TEXT", false, 0));
        // The single expected foreign key maps podcast_url here to url in podcasts, with NO ACTION
        // on both update and delete, as in the CREATE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastChapter = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPodcastChapter.add(new TableInfo.ForeignKey("podcasts", "NO ACTION", "NO ACTION", Arrays.asList("podcast_url"), Arrays.asList("url")));
        final HashSet<TableInfo.Index> _indicesPodcastChapter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPodcastChapter = new TableInfo("podcast_chapter", _columnsPodcastChapter, _foreignKeysPodcastChapter, _indicesPodcastChapter);
        final TableInfo _existingPodcastChapter = TableInfo.read(_db, "podcast_chapter");
        if (! _infoPodcastChapter.equals(_existingPodcastChapter)) {
          throw new IllegalStateException("Migration didn't properly handle podcast_chapter(com.eldelin.cubalive.database.PodcastChapter).\n"
                  + " Expected:\n" + _infoPodcastChapter + "\n"
                  + " Found:\n" + _existingPodcastChapter);
        }
      }
    }, "8582f22756aa423d03e0d045d32a165f", "2c672887c87a31c878c46688664cf3f3");
    // The helper is opened under configuration.name with the RoomOpenHelper as its callback, so
    // create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE statements; a table left out would not trigger
    // invalidation when its rows change.
    return new InvalidationTracker(this, "emisoras","provincias","podcasts","podcast_chapter");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because deleting rows and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `emisoras`");
      _db.execSQL("DELETE FROM `provincias`");
      // Chapters are deleted before podcasts so that no chapter is left pointing at a podcast that
      // is already gone, even where checks run immediately.
      _db.execSQL("DELETE FROM `podcast_chapter`");
      _db.execSQL("DELETE FROM `podcasts`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs on every path: a failed delete rolls back all four tables, and a
      // success commits them together.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint moves logged pages into the main file before VACUUM rebuilds it to
      // reclaim freed space; VACUUM is skipped while the connection is still in a transaction,
      // where SQLite would reject it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EmisoraDao emisoras() {
    // Double-checked locking: the unlocked read returns a cached DAO quickly, and the second check
    // under the lock stops two threads that both saw null from creating two instances.
    if (_emisoraDao != null) {
      return _emisoraDao;
    } else {
      synchronized(this) {
        if(_emisoraDao == null) {
          _emisoraDao = new EmisoraDao_Impl(this);
        }
        return _emisoraDao;
      }
    }
  }

  @Override
  public ProvincesDao provinces() {
    // Uses the same lazy, lock-guarded creation as emisoras, so every caller shares one
    // ProvincesDao_Impl bound to this database.
    if (_provincesDao != null) {
      return _provincesDao;
    } else {
      synchronized(this) {
        if(_provincesDao == null) {
          _provincesDao = new ProvincesDao_Impl(this);
        }
        return _provincesDao;
      }
    }
  }

  @Override
  public PodcastDao podcasts() {
    // Uses the same lazy, lock-guarded creation, so callers share a single PodcastDao_Impl after
    // the first call.
    if (_podcastDao != null) {
      return _podcastDao;
    } else {
      synchronized(this) {
        if(_podcastDao == null) {
          _podcastDao = new PodcastDao_Impl(this);
        }
        return _podcastDao;
      }
    }
  }

  @Override
  public PodcastChapterDao podcastChapter() {
    // Uses the same lazy, lock-guarded creation, so callers share a single PodcastChapterDao_Impl
    // after the first call.
    if (_podcastChapterDao != null) {
      return _podcastChapterDao;
    } else {
      synchronized(this) {
        if(_podcastChapterDao == null) {
          _podcastChapterDao = new PodcastChapterDao_Impl(this);
        }
        return _podcastChapterDao;
      }
    }
  }
}
