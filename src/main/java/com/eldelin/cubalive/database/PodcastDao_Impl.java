/*
 * Gives Room-backed access to the podcasts table: two methods run fixed UPDATE statements, and
 * allPodcasts exposes the whole table as observable LiveData. Each update borrows a reusable
 * compiled statement, binds its arguments by position and runs it inside a transaction that
 * commits only if the update returns without throwing. The query side registers a table observer
 * on its first compute. After that, any write to podcasts, including those made by the two updates
 * here, invalidates the LiveData and re-runs the SELECT on the database's query executor.
 */
package com.eldelin.cubalive.database;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Set;

public final class PodcastDao_Impl implements PodcastDao {
  /**
   * Database that every statement and query in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Compiled statement reused across setImage calls; each acquire is paired with a release in a
   * finally block so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetImage;

  private final SharedSQLiteStatement __preparedStmtOfSetData;

  public PodcastDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfSetImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE podcasts SET cached_image=? WHERE image=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE podcasts SET nombre=?, descirpcion=?, image=? WHERE url=?";
        return _query;
      }
    };
  }

  @Override
  public void setImage(String image, String cached_image) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetImage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Placeholders follow the SQL, not the parameter list: position 1 is the new cached_image
      // and position 2 is the image to match. A null image binds NULL, and image=NULL matches no
      // rows, so nothing is updated.
      if (cached_image == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cached_image);
      }
      _argIndex = 2;
      if (image == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, image);
      }
      // The affected-row count is ignored, so a call whose image matches no row still completes
      // normally.
      _stmt.executeUpdateDelete();
      // Only reached if the update did not throw; otherwise endTransaction rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, ending the transaction and returning the statement for
      // reuse.
      __db.endTransaction();
      __preparedStmtOfSetImage.release(_stmt);
    }
  }

  @Override
  public void setData(String url, String name, String descripcion, String image) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetData.acquire();
    __db.beginTransaction();
    try {
      // Binding order mirrors the SQL: nombre, descirpcion, image, then url as the WHERE key in
      // position 4; a null url updates no rows.
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      if (descripcion == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, descripcion);
      }
      _argIndex = 3;
      if (image == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, image);
      }
      _argIndex = 4;
      if (url == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, url);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetData.release(_stmt);
    }
  }

  @Override
  public LiveData<Podcast[]> allPodcasts() {
    final String _sql = "SELECT * FROM podcasts ORDER BY orden ASC";
    // The SELECT has no placeholders, so the query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData calls compute on the query executor when the LiveData becomes active and
    // again after each invalidate.
    return new ComputableLiveData<Podcast[]>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Podcast[] compute() {
        // The observer is created once, on the first compute. This field holds it strongly while
        // the tracker holds it only weakly, so it stays registered as long as this object is
        // reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("podcasts") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale so the next compute re-reads the whole table.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved once per compute; a missing column throws instead of
          // reading the wrong index.
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfOrden = _cursor.getColumnIndexOrThrow("orden");
          final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
          final int _cursorIndexOfAutor = _cursor.getColumnIndexOrThrow("autor");
          final int _cursorIndexOfDescripcion = _cursor.getColumnIndexOrThrow("descirpcion");
          final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
          final int _cursorIndexOfCachedImage = _cursor.getColumnIndexOrThrow("cached_image");
          // Sized from the row count, so the loop fills it exactly: with 3 rows, slots 0, 1 and 2
          // are written and an empty table yields a zero-length array.
          final Podcast[] _result = new Podcast[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Podcast _item;
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final String _tmpNombre;
            _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            final String _tmpAutor;
            _tmpAutor = _cursor.getString(_cursorIndexOfAutor);
            final String _tmpDescripcion;
            _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpCached_image;
            _tmpCached_image = _cursor.getString(_cursorIndexOfCachedImage);
            _item = new Podcast(_tmpUrl,_tmpOrden,_tmpNombre,_tmpAutor,_tmpDescripcion,_tmpImage,_tmpCached_image);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Closed even if building a Podcast throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object when this LiveData source is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
