/*
 * Gives read-only Room access to the provincias table as LiveData, either as plain rows or with
 * each row's count of matching emisoras rows. Each query builds a ComputableLiveData that
 * registers an observer on its first compute, maps every cursor row into an array ordered by
 * orden, and recomputes whenever a watched table changes. The count query watches both tables,
 * because its result changes when either one is written.
 */
package com.eldelin.cubalive.database;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.Set;

public final class ProvincesDao_Impl implements ProvincesDao {
  /**
   * Database shared by both queries.
   */
  private final RoomDatabase __db;

  public ProvincesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<Province[]> allProvinces() {
    final String _sql = "SELECT * FROM provincias ORDER BY orden ASC";
    // The query text is fixed, so it is acquired with zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Province[]>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Province[] compute() {
        // Registered once, on the first compute, and kept reachable by this field because the
        // tracker references it weakly.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("provincias") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Schedules a recompute on the query executor so observers receive the new rows.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
          final int _cursorIndexOfOrden = _cursor.getColumnIndexOrThrow("orden");
          final int _cursorIndexOfCoordenadas = _cursor.getColumnIndexOrThrow("coordenadas");
          // Array length equals the row count, and the loop fills the indices in cursor order; an
          // empty table gives an empty array.
          final Province[] _result = new Province[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Province _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpNombre;
            _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final String _tmpCoordenadas;
            _tmpCoordenadas = _cursor.getString(_cursorIndexOfCoordenadas);
            _item = new Province(_tmpId,_tmpNombre,_tmpOrden,_tmpCoordenadas);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // The cursor is closed even when reading a column throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object when this object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<ProvinceCount[]> allProvincesCount() {
    // A correlated subquery counts the emisoras whose provincia equals the current province id. A
    // province with ids 4 that has two stations gets count 2, and one with none gets 0, so every
    // province still appears.
    final String _sql = "SELECT *, (SELECT COUNT(*) FROM emisoras WHERE provincia=provincias.id) AS count FROM provincias ORDER BY orden ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<ProvinceCount[]>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected ProvinceCount[] compute() {
        if (_observer == null) {
          // Both tables are watched: adding a station changes counts even though provincias itself
          // is untouched.
          _observer = new InvalidationTracker.Observer("emisoras","provincias") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
          final int _cursorIndexOfOrden = _cursor.getColumnIndexOrThrow("orden");
          final int _cursorIndexOfCoordenadas = _cursor.getColumnIndexOrThrow("coordenadas");
          // The count column comes from the AS count alias in the SELECT; renaming that alias
          // makes this lookup throw.
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final ProvinceCount[] _result = new ProvinceCount[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final ProvinceCount _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpNombre;
            _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final String _tmpCoordenadas;
            _tmpCoordenadas = _cursor.getString(_cursorIndexOfCoordenadas);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item = new ProvinceCount(_tmpId,_tmpNombre,_tmpOrden,_tmpCoordenadas,_tmpCount);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Closed even if mapping throws, so a failed compute does not hold the cursor open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
