/*
 * Stores podcast chapters in the `podcast_chapter` table and reads them back by the channel URL
 * held in podcast_url. Writes go through one insertion adapter that turns each PodcastChapter into
 * a nine-column INSERT OR REPLACE. Both write methods wrap their work in one transaction.
 * allInChannel returns LiveData that recomputes after any committed change to the table, while
 * allInChannelList runs once on the calling thread and sorts by title.
 */
package com.eldelin.cubalive.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PodcastChapterDao_Impl implements PodcastChapterDao {
    private final RoomDatabase __db;

    // Holds the compiled insert and the bind logic for every chapter insert made through this DAO.
    private final EntityInsertionAdapter __insertionAdapterOfPodcastChapter;

    public PodcastChapterDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPodcastChapter = new EntityInsertionAdapter<PodcastChapter>(__db) {
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique or primary key is deleted and
                // the new one inserted, so inserting the same chapter twice leaves one row holding
                // the newer values.
                return "INSERT OR REPLACE INTO `podcast_chapter`(`url`,`podcast_url`,`title`,`description`,`pubdate`,`duration`,`type`,`lenght`,`download_path`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Fills the nine placeholders in the column order of the INSERT. Any null String
            // getter binds SQL NULL rather than throwing.
            public void bind(SupportSQLiteStatement stmt, PodcastChapter value) {
                if (value.getUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUrl());
                }
                if (value.getPodcastUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPodcastUrl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                // Slot 4 is the `description` column, read through getDescirption.
                if (value.getDescirption() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescirption());
                }
                if (value.getPubdate() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPubdate());
                }
                if (value.getDuration() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDuration());
                }
                if (value.getType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getType());
                }
                // The only value bound without a null check, because it is bound as a long.
                stmt.bindLong(8, value.getLenght());
                if (value.getDownload() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDownload());
                }
            }
        };
    }

    @Override
    public void insertChapters(List<? extends PodcastChapter> chapters) {
        // All chapters in the list commit together. If one insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back the whole batch; an empty list commits nothing.
        __db.beginTransaction();
        try {
            // The adapter binds and executes its one insert statement once per element, in list
            // order.
            __insertionAdapterOfPodcastChapter.insert(chapters);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertOrUpdateChapters(List<? extends PodcastChapter> chapters) {
        __db.beginTransaction();
        try {
            // Delegates to the interface's default implementation, passing this DAO. Every call
            // that body makes through this DAO on the same database joins the transaction opened
            // above, so it commits or rolls back as one unit.
            PodcastChapterDao.DefaultImpls.insertOrUpdateChapters(PodcastChapterDao_Impl.this, chapters);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<PodcastChapter[]> allInChannel(String channelUrl) {
        // channelUrl must equal podcast_url exactly. There is no ORDER BY, so row order is
        // unspecified.
        final String _sql = "SELECT * FROM podcast_chapter WHERE podcast_url = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null URL binds NULL. = NULL is never true, so the result is an empty array.
        if (channelUrl == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelUrl);
        }
        // compute runs on the query executor; the bound channelUrl is reused on every recompute
        // until finalize releases it.
        return new ComputableLiveData<PodcastChapter[]>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected PodcastChapter[] compute() {
                if (_observer == null) {
                    // Watching `podcast_chapter` means any committed insert, including those from
                    // insertChapters, triggers a recompute.
                    _observer = new InvalidationTracker.Observer("podcast_chapter") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Each column is resolved once. The Java name Descirption maps to the
                    // `description` column and Download maps to `download_path`.
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
                    final int _cursorIndexOfPodcastUrl = _cursor.getColumnIndexOrThrow("podcast_url");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfDescirption = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfPubdate = _cursor.getColumnIndexOrThrow("pubdate");
                    final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfLenght = _cursor.getColumnIndexOrThrow("lenght");
                    final int _cursorIndexOfDownload = _cursor.getColumnIndexOrThrow("download_path");
                    // A zero-length array, not null, when the channel has no chapters.
                    final PodcastChapter[] _result = new PodcastChapter[_cursor.getCount()];
                    int _index = 0;
                    while(_cursor.moveToNext()) {
                        final PodcastChapter _item;
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final String _tmpPodcastUrl;
                        _tmpPodcastUrl = _cursor.getString(_cursorIndexOfPodcastUrl);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescirption;
                        _tmpDescirption = _cursor.getString(_cursorIndexOfDescirption);
                        final String _tmpPubdate;
                        _tmpPubdate = _cursor.getString(_cursorIndexOfPubdate);
                        final String _tmpDuration;
                        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final long _tmpLenght;
                        _tmpLenght = _cursor.getLong(_cursorIndexOfLenght);
                        final String _tmpDownload;
                        _tmpDownload = _cursor.getString(_cursorIndexOfDownload);
                        // Argument order must match the PodcastChapter constructor: url,
                        // podcast_url, title, description, pubdate, duration, type, lenght,
                        // download_path.
                        _item = new PodcastChapter(_tmpUrl,_tmpPodcastUrl,_tmpTitle,_tmpDescirption,_tmpPubdate,_tmpDuration,_tmpType,_tmpLenght,_tmpDownload);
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
    public PodcastChapter[] allInChannelList(String channelUrl) {
        // Titles are compared as text, descending. For example, "Ep 2" comes before "Ep 10",
        // because character '2' sorts after '1'.
        final String _sql = "SELECT * FROM podcast_chapter WHERE podcast_url = ? ORDER BY title DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Null handling is the same as in allInChannel: binding NULL returns an empty array.
        if (channelUrl == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelUrl);
        }
        // Synchronous: the query runs on the caller's thread and nothing observes later changes.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfPodcastUrl = _cursor.getColumnIndexOrThrow("podcast_url");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDescirption = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfPubdate = _cursor.getColumnIndexOrThrow("pubdate");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfLenght = _cursor.getColumnIndexOrThrow("lenght");
            final int _cursorIndexOfDownload = _cursor.getColumnIndexOrThrow("download_path");
            final PodcastChapter[] _result = new PodcastChapter[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final PodcastChapter _item;
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpPodcastUrl;
                _tmpPodcastUrl = _cursor.getString(_cursorIndexOfPodcastUrl);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescirption;
                _tmpDescirption = _cursor.getString(_cursorIndexOfDescirption);
                final String _tmpPubdate;
                _tmpPubdate = _cursor.getString(_cursorIndexOfPubdate);
                final String _tmpDuration;
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpLenght;
                _tmpLenght = _cursor.getLong(_cursorIndexOfLenght);
                final String _tmpDownload;
                _tmpDownload = _cursor.getString(_cursorIndexOfDownload);
                _item = new PodcastChapter(_tmpUrl,_tmpPodcastUrl,_tmpTitle,_tmpDescirption,_tmpPubdate,_tmpDuration,_tmpType,_tmpLenght,_tmpDownload);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released right after this single use, because no LiveData keeps the bound query
            // alive.
            _statement.release();
        }
    }
}
