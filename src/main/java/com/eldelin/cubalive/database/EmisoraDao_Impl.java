/*
 * Stores and reads radio station rows in the `emisoras` table through a Room database. The three
 * update methods each borrow a reusable compiled statement, bind their arguments, run it in a
 * transaction and then hand the statement back. The four list queries return LiveData that re-runs
 * its SELECT on the query executor whenever a change to `emisoras` is committed, so a write such
 * as addRanking makes open lists emit a re-sorted array. getPersistData is the one synchronous
 * read: it returns only id, favorito and top for every row on the calling thread.
 */
package com.eldelin.cubalive.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EmisoraDao_Impl implements EmisoraDao {
    // The database that all statements, transactions, queries and the invalidation tracker in this
    // class go through.
    private final RoomDatabase __db;

    // Compiled once and reused by every addRanking call; the same pattern holds for the two
    // statement fields below.
    private final SharedSQLiteStatement __preparedStmtOfAddRanking;

    private final SharedSQLiteStatement __preparedStmtOfSetFavorite;

    private final SharedSQLiteStatement __preparedStmtOfSetPersistData;

    // Each createQuery only supplies SQL text: SharedSQLiteStatement compiles it when acquire is
    // first called, not here.
    public EmisoraDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfAddRanking = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The increment is done inside SQLite, so the read and the write of top happen in
                // one statement and not as a separate read and write in Java.
                final String _query = "UPDATE emisoras SET top=(top+1) WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "UPDATE emisoras SET favorito=? WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfSetPersistData = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Placeholder order is favorito, top, id, and setPersistData binds in exactly that
                // order.
                final String _query = "UPDATE emisoras SET favorito=?, top=? WHERE id=?";
                return _query;
            }
        };
    }

    @Override
    public void addRanking(int emisoraId) {
        // acquire hands out the shared compiled statement, so it must reach release in the finally
        // block below, or later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddRanking.acquire();
        // The transaction is what makes the commit below notify the invalidation tracker, which
        // refreshes any LiveData from this class that reads `emisoras`.
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // Index 1 is the only placeholder, the id in the WHERE clause.
            _stmt.bindLong(_argIndex, emisoraId);
            // The affected-row count is discarded. An id with no row updates nothing and raises no
            // error.
            _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the update back. It is skipped when
            // executeUpdateDelete throws, so a failed update is never committed.
            __db.setTransactionSuccessful();
        } finally {
            // The transaction ends before the statement is released. Both steps sit in finally, so
            // they also run on an exception.
            __db.endTransaction();
            __preparedStmtOfAddRanking.release(_stmt);
        }
    }

    @Override
    public void setFavorite(int emisoraId, int favorite) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetFavorite.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // SET comes before WHERE, so favorite fills slot 1 and the id fills slot 2. For
            // example, setFavorite(7, 1) runs UPDATE emisoras SET favorito=1 WHERE id=7. Swapping
            // the two binds would write the id into favorito.
            _stmt.bindLong(_argIndex, favorite);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, emisoraId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetFavorite.release(_stmt);
        }
    }

    @Override
    public void setPersistData(int emisoraId, int favorito, int top) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetPersistData.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, favorito);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, top);
            _argIndex = 3;
            // Example: setPersistData(4, 1, 12) runs UPDATE emisoras SET favorito=1, top=12 WHERE
            // id=4.
            _stmt.bindLong(_argIndex, emisoraId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetPersistData.release(_stmt);
        }
    }

    @Override
    public LiveData<Emisora[]> allEmisoras() {
        // Highest top first; the order among rows with equal top is not fixed by the query.
        final String _sql = "SELECT * FROM emisoras ORDER BY top DESC";
        // The 0 is the placeholder count. The query object stays bound for the whole life of the
        // LiveData and is released only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // compute runs on the database's query executor and not on the caller's thread;
        // getLiveData at the end exposes the result.
        return new ComputableLiveData<Emisora[]>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Emisora[] compute() {
                // The observer is created on the first compute only, so later recomputes do not
                // register duplicate observers.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("emisoras") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Marks the LiveData stale so compute runs again, and a fresh array is
                            // emitted after any committed change to `emisoras`.
                            invalidate();
                        }
                    };
                    // The tracker holds this observer weakly, so the registration alone does not
                    // keep the LiveData alive.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The same bound statement is executed on every recompute.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up once per query, not per row. A missing column
                    // throws IllegalArgumentException before any row is read.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
                    final int _cursorIndexOfUrlStream = _cursor.getColumnIndexOrThrow("urlStream");
                    final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
                    final int _cursorIndexOfSlogan = _cursor.getColumnIndexOrThrow("slogan");
                    final int _cursorIndexOfWiki = _cursor.getColumnIndexOrThrow("wiki");
                    final int _cursorIndexOfUrlWeb = _cursor.getColumnIndexOrThrow("urlWeb");
                    final int _cursorIndexOfProvincia = _cursor.getColumnIndexOrThrow("provincia");
                    final int _cursorIndexOfFrecuenciaFM = _cursor.getColumnIndexOrThrow("frecuenciaFM");
                    final int _cursorIndexOfFavorito = _cursor.getColumnIndexOrThrow("favorito");
                    final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
                    // The array is sized to the row count up front and filled in cursor order. An
                    // empty table yields a zero-length array, never null.
                    final Emisora[] _result = new Emisora[_cursor.getCount()];
                    int _index = 0;
                    while(_cursor.moveToNext()) {
                        final Emisora _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpNombre;
                        _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
                        final String _tmpUrlStream;
                        _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                        final String _tmpLogo;
                        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                        final String _tmpSlogan;
                        _tmpSlogan = _cursor.getString(_cursorIndexOfSlogan);
                        final String _tmpWiki;
                        _tmpWiki = _cursor.getString(_cursorIndexOfWiki);
                        final String _tmpUrlWeb;
                        _tmpUrlWeb = _cursor.getString(_cursorIndexOfUrlWeb);
                        final int _tmpProvincia;
                        _tmpProvincia = _cursor.getInt(_cursorIndexOfProvincia);
                        final double _tmpFrecuenciaFM;
                        _tmpFrecuenciaFM = _cursor.getDouble(_cursorIndexOfFrecuenciaFM);
                        final int _tmpFavorito;
                        _tmpFavorito = _cursor.getInt(_cursorIndexOfFavorito);
                        final int _tmpTop;
                        _tmpTop = _cursor.getInt(_cursorIndexOfTop);
                        // Argument order must match the Emisora constructor: id, nombre,
                        // urlStream, logo, slogan, wiki, urlWeb, provincia, frecuenciaFM,
                        // favorito, top.
                        _item = new Emisora(_tmpId,_tmpNombre,_tmpUrlStream,_tmpLogo,_tmpSlogan,_tmpWiki,_tmpUrlWeb,_tmpProvincia,_tmpFrecuenciaFM,_tmpFavorito,_tmpTop);
                        _result[_index] = _item;
                        _index ++;
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is freed even when a column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the query object to RoomSQLiteQuery's pool only when this LiveData is
                // garbage-collected, because every recompute until then reuses it.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<Emisora[]> allInProvince(int provinciaIndex) {
        // LIKE compares the text forms, and the bound number contains no wildcard. So
        // provinciaIndex 3 matches provincia 3 but not 13.
        final String _sql = "SELECT * FROM emisoras WHERE provincia LIKE ? ORDER BY top DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Bound once here, before the LiveData exists, so every recompute filters by the same
        // province.
        _statement.bindLong(_argIndex, provinciaIndex);
        return new ComputableLiveData<Emisora[]>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Emisora[] compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("emisoras") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
                    final int _cursorIndexOfUrlStream = _cursor.getColumnIndexOrThrow("urlStream");
                    final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
                    final int _cursorIndexOfSlogan = _cursor.getColumnIndexOrThrow("slogan");
                    final int _cursorIndexOfWiki = _cursor.getColumnIndexOrThrow("wiki");
                    final int _cursorIndexOfUrlWeb = _cursor.getColumnIndexOrThrow("urlWeb");
                    final int _cursorIndexOfProvincia = _cursor.getColumnIndexOrThrow("provincia");
                    final int _cursorIndexOfFrecuenciaFM = _cursor.getColumnIndexOrThrow("frecuenciaFM");
                    final int _cursorIndexOfFavorito = _cursor.getColumnIndexOrThrow("favorito");
                    final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
                    final Emisora[] _result = new Emisora[_cursor.getCount()];
                    int _index = 0;
                    while(_cursor.moveToNext()) {
                        final Emisora _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpNombre;
                        _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
                        final String _tmpUrlStream;
                        _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                        final String _tmpLogo;
                        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                        final String _tmpSlogan;
                        _tmpSlogan = _cursor.getString(_cursorIndexOfSlogan);
                        final String _tmpWiki;
                        _tmpWiki = _cursor.getString(_cursorIndexOfWiki);
                        final String _tmpUrlWeb;
                        _tmpUrlWeb = _cursor.getString(_cursorIndexOfUrlWeb);
                        final int _tmpProvincia;
                        _tmpProvincia = _cursor.getInt(_cursorIndexOfProvincia);
                        final double _tmpFrecuenciaFM;
                        _tmpFrecuenciaFM = _cursor.getDouble(_cursorIndexOfFrecuenciaFM);
                        final int _tmpFavorito;
                        _tmpFavorito = _cursor.getInt(_cursorIndexOfFavorito);
                        final int _tmpTop;
                        _tmpTop = _cursor.getInt(_cursorIndexOfTop);
                        _item = new Emisora(_tmpId,_tmpNombre,_tmpUrlStream,_tmpLogo,_tmpSlogan,_tmpWiki,_tmpUrlWeb,_tmpProvincia,_tmpFrecuenciaFM,_tmpFavorito,_tmpTop);
                        _result[_index] = _item;
                        _index ++;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<Emisora[]> getRanking(int limit) {
        // IS NOT 0 keeps every row whose top differs from 0, so stations never ranked are left
        // out. LIMIT caps the count after sorting by top descending.
        final String _sql = "SELECT * FROM emisoras WHERE top IS NOT 0 ORDER BY top DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Example: limit 5 yields at most the five highest-top rows. In SQLite, LIMIT 0 yields no
        // rows and a negative LIMIT yields all of them.
        _statement.bindLong(_argIndex, limit);
        return new ComputableLiveData<Emisora[]>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Emisora[] compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("emisoras") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
                    final int _cursorIndexOfUrlStream = _cursor.getColumnIndexOrThrow("urlStream");
                    final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
                    final int _cursorIndexOfSlogan = _cursor.getColumnIndexOrThrow("slogan");
                    final int _cursorIndexOfWiki = _cursor.getColumnIndexOrThrow("wiki");
                    final int _cursorIndexOfUrlWeb = _cursor.getColumnIndexOrThrow("urlWeb");
                    final int _cursorIndexOfProvincia = _cursor.getColumnIndexOrThrow("provincia");
                    final int _cursorIndexOfFrecuenciaFM = _cursor.getColumnIndexOrThrow("frecuenciaFM");
                    final int _cursorIndexOfFavorito = _cursor.getColumnIndexOrThrow("favorito");
                    final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
                    final Emisora[] _result = new Emisora[_cursor.getCount()];
                    int _index = 0;
                    while(_cursor.moveToNext()) {
                        final Emisora _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpNombre;
                        _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
                        final String _tmpUrlStream;
                        _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                        final String _tmpLogo;
                        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                        final String _tmpSlogan;
                        _tmpSlogan = _cursor.getString(_cursorIndexOfSlogan);
                        final String _tmpWiki;
                        _tmpWiki = _cursor.getString(_cursorIndexOfWiki);
                        final String _tmpUrlWeb;
                        _tmpUrlWeb = _cursor.getString(_cursorIndexOfUrlWeb);
                        final int _tmpProvincia;
                        _tmpProvincia = _cursor.getInt(_cursorIndexOfProvincia);
                        final double _tmpFrecuenciaFM;
                        _tmpFrecuenciaFM = _cursor.getDouble(_cursorIndexOfFrecuenciaFM);
                        final int _tmpFavorito;
                        _tmpFavorito = _cursor.getInt(_cursorIndexOfFavorito);
                        final int _tmpTop;
                        _tmpTop = _cursor.getInt(_cursorIndexOfTop);
                        _item = new Emisora(_tmpId,_tmpNombre,_tmpUrlStream,_tmpLogo,_tmpSlogan,_tmpWiki,_tmpUrlWeb,_tmpProvincia,_tmpFrecuenciaFM,_tmpFavorito,_tmpTop);
                        _result[_index] = _item;
                        _index ++;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<Emisora[]> getFavorites() {
        // Only favorito equal to exactly 1 counts: a row with favorito 2 is left out just as a row
        // with 0 is.
        final String _sql = "SELECT * FROM emisoras WHERE favorito=1 ORDER BY top DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<Emisora[]>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Emisora[] compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("emisoras") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfNombre = _cursor.getColumnIndexOrThrow("nombre");
                    final int _cursorIndexOfUrlStream = _cursor.getColumnIndexOrThrow("urlStream");
                    final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
                    final int _cursorIndexOfSlogan = _cursor.getColumnIndexOrThrow("slogan");
                    final int _cursorIndexOfWiki = _cursor.getColumnIndexOrThrow("wiki");
                    final int _cursorIndexOfUrlWeb = _cursor.getColumnIndexOrThrow("urlWeb");
                    final int _cursorIndexOfProvincia = _cursor.getColumnIndexOrThrow("provincia");
                    final int _cursorIndexOfFrecuenciaFM = _cursor.getColumnIndexOrThrow("frecuenciaFM");
                    final int _cursorIndexOfFavorito = _cursor.getColumnIndexOrThrow("favorito");
                    final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
                    final Emisora[] _result = new Emisora[_cursor.getCount()];
                    int _index = 0;
                    while(_cursor.moveToNext()) {
                        final Emisora _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpNombre;
                        _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
                        final String _tmpUrlStream;
                        _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                        final String _tmpLogo;
                        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                        final String _tmpSlogan;
                        _tmpSlogan = _cursor.getString(_cursorIndexOfSlogan);
                        final String _tmpWiki;
                        _tmpWiki = _cursor.getString(_cursorIndexOfWiki);
                        final String _tmpUrlWeb;
                        _tmpUrlWeb = _cursor.getString(_cursorIndexOfUrlWeb);
                        final int _tmpProvincia;
                        _tmpProvincia = _cursor.getInt(_cursorIndexOfProvincia);
                        final double _tmpFrecuenciaFM;
                        _tmpFrecuenciaFM = _cursor.getDouble(_cursorIndexOfFrecuenciaFM);
                        final int _tmpFavorito;
                        _tmpFavorito = _cursor.getInt(_cursorIndexOfFavorito);
                        final int _tmpTop;
                        _tmpTop = _cursor.getInt(_cursorIndexOfTop);
                        _item = new Emisora(_tmpId,_tmpNombre,_tmpUrlStream,_tmpLogo,_tmpSlogan,_tmpWiki,_tmpUrlWeb,_tmpProvincia,_tmpFrecuenciaFM,_tmpFavorito,_tmpTop);
                        _result[_index] = _item;
                        _index ++;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public PersistUpdateData[] getPersistData() {
        // Only three columns are selected, so PersistUpdateData carries no names or URLs.
        final String _sql = "SELECT id, favorito, top FROM emisoras";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs on the caller's thread with no LiveData and no observer, and returns a snapshot of
        // all rows in table order.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFavorito = _cursor.getColumnIndexOrThrow("favorito");
            final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
            // Zero rows give a zero-length array.
            final PersistUpdateData[] _result = new PersistUpdateData[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final PersistUpdateData _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpFavorito;
                _tmpFavorito = _cursor.getInt(_cursorIndexOfFavorito);
                final int _tmpTop;
                _tmpTop = _cursor.getInt(_cursorIndexOfTop);
                _item = new PersistUpdateData(_tmpId,_tmpFavorito,_tmpTop);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the LiveData queries, the query object is released right after this single
            // use.
            _statement.release();
        }
    }
}
