package com.synedor.sharethis.media.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements VideoGalleryDao on the RoomDatabase passed in. Inserts use a cached INSERT OR REPLACE
 * adapter inside a transaction run through CoroutinesRoom.execute. deleteAll blocks on a reusable
 * DELETE statement, and replaceAll joins deleteAll and insert under withTransaction. getAllVideos
 * and getCount return LiveData tied to the invalidation tracker, so both run their queries again
 * after any write to videogallery.
 */
public final class VideoGalleryDao_Impl implements VideoGalleryDao {
    private final RoomDatabase database;
    private final androidx.room.EntityInsertionAdapter<VideoGallery> insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public VideoGalleryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<VideoGallery>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites an existing row with the same bucketId instead of failing,
                // so inserting a list that repeats an id keeps only its last entry.
                return "INSERT OR REPLACE INTO `VideoGallery` (`bucketId`,`bucketName`,`count`,`imageUrl`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, VideoGallery value) {
                // Parameter indexes start at 1 in column order. count is widened to long because
                // SQLite statements bind integers as long.
                stmt.bindLong(1, value.getBucketId());
                if (value.getBucketName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBucketName());
                }

                stmt.bindLong(3, (long) value.getCount());
                if (value.getImageUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImageUrl());
                }

            }
        };
        // Shared by every deleteAll call, so the DELETE is compiled once and handed out through
        // acquire and release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM videogallery";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM videogallery  WHERE bucketId= ?";
            }
        };
    }

    @Override
    public Object insert(final List<VideoGallery> videos, kotlin.coroutines.Continuation<? super Unit> $completion) {
        // The batch runs between beginTransaction and endTransaction. setTransactionSuccessful is called only after every row is inserted, and an
        // exception skips it.
        return androidx.room.CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // A single transaction covers the whole list, so a failure partway through leaves
                // none of that call's rows behind. An empty list changes nothing.
                VideoGalleryDao_Impl.this.database.beginTransaction();

                try {
                    VideoGalleryDao_Impl.this.insertionAdapter.insert(videos);
                    VideoGalleryDao_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    VideoGalleryDao_Impl.this.database.endTransaction();
                }

            }
        }, $completion);
    }

    @Override
    public Object replaceAll(final List<VideoGallery> videos, kotlin.coroutines.Continuation<? super Unit> $completion) {
        // Passes this DAO and the list to the default delete-then-insert, inside the withTransaction wrapper.
        return androidx.room.RoomDatabaseKt.withTransaction(this.database, new Function1<kotlin.coroutines.Continuation<? super Unit>, Object>() {
            public final Object invoke(kotlin.coroutines.Continuation<? super Unit> it) {
                // The continuation from withTransaction is passed on, so the insert resumes inside
                // that same transaction.
                return VideoGalleryDao.DefaultImpls.replaceAll(VideoGalleryDao_Impl.this, videos, it);
            }
        }, $completion);
    }

    @Override
    public LiveData<List<VideoGallery>> getAllVideos() {
        // The query has no bind arguments. Rows are sorted by bucketName using SQLite's default
        // byte-wise collation, so "Zoo" comes before "apple".
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `VideoGallery`.`bucketId` AS `bucketId`, `VideoGallery`.`bucketName` AS `bucketName`, `VideoGallery`.`count` AS `count`, `VideoGallery`.`imageUrl` AS `imageUrl` FROM videogallery ORDER BY bucketName", 0);
        // videogallery is the only table watched, and false means the query does not run in a
        // transaction. The RoomSQLiteQuery stays in use across reruns and is released only when
        // the callable is finalized.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"videogallery"}, false, new Callable<List<VideoGallery>>() {
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VideoGallery> call() {
                Cursor _cursor = androidx.room.util.DBUtil.query(VideoGalleryDao_Impl.this.database, _statement, false, null);

                List<VideoGallery> videos;
                try {
                    // Looks up each column index by name on every run. A missing column throws
                    // rather than mapping the wrong field.
                    int _cursorIndexOfBucketId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
                    int _cursorIndexOfBucketName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bucketName");
                    int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                    int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    // Sized from the cursor's row count. An empty table gives an empty list rather
                    // than null.
                    List<VideoGallery> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        long _tmpBucketId = _cursor.getLong(_cursorIndexOfBucketId);
                        String _tmpBucketName = _cursor.getString(_cursorIndexOfBucketName);
                        int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        String _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        _result.add(new VideoGallery(_tmpBucketId, _tmpBucketName, _tmpCount, _tmpImageUrl));
                    }

                    videos = _result;
                } finally {
                    // The cursor is closed even when a read or the VideoGallery constructor
                    // throws.
                    _cursor.close();
                }

                return videos;
            }
        });
    }

    @Override
    public void deleteAll() {
        // assertNotSuspendingTransaction runs before the statement is taken. The statement is released in finally after endTransaction, even
        // when the delete throws.
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            // Clears every row. Active observers of getAllVideos and getCount then see an empty
            // list and a count of 0.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }

    }

    @Override
    public LiveData<Integer> getCount() {
        // Without GROUP BY, COUNT(*) returns exactly one row, including 0 for an empty table.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) from videogallery", 0);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"videogallery"}, false, new Callable<Integer>() {
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Integer call() {
                Cursor _cursor = androidx.room.util.DBUtil.query(VideoGalleryDao_Impl.this.database, _statement, false, null);

                Integer count;
                try {
                    Integer _result = null;
                    // moveToFirst succeeds on that single row. A SQL NULL maps to a null Integer,
                    // and the result stays null only if no row came back. With three stored rows,
                    // getInt(0) gives 3.
                    if (_cursor.moveToFirst()) {
                        Integer _tmp = _cursor.isNull(0) ? null : _cursor.getInt(0);
                        _result = _tmp;
                    }

                    count = _result;
                } finally {
                    // Closing in finally frees the cursor even when reading the value throws.
                    _cursor.close();
                }

                return count;
            }
        });
    }
}
