/*
 * Implements ImageGalleryDao on the RoomDatabase passed in. Writes go through a cached INSERT OR
 * REPLACE adapter and a reusable DELETE statement, and each write runs inside a transaction.
 * insert runs through CoroutinesRoom.execute. deleteAll blocks and is reached from replaceAll
 * inside withTransaction. getAllImages returns LiveData that queries again whenever the
 * invalidation tracker reports a change to imagegallery.
 */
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

public final class ImageGalleryDao_Impl implements ImageGalleryDao {
    private final RoomDatabase database;
    private final androidx.room.EntityInsertionAdapter<ImageGallery> insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public ImageGalleryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ImageGallery>(database) {
            public String createQuery() {
                // With OR REPLACE, an insert whose bucketId already exists overwrites that row
                // instead of failing the batch. Inserting bucket 7 twice, for example, leaves one
                // row that holds the second values.
                return "INSERT OR REPLACE INTO `ImageGallery` (`bucketId`,`bucketName`,`count`,`imageUrl`) VALUES (?,?,?,?)";
            }

            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ImageGallery value) {
                // Parameter indexes start at 1 and follow the column list: 1 is bucketId, 2 is
                // bucketName, 3 is count widened to long, and 4 is imageUrl.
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
        // acquire and release share one compiled DELETE across calls instead of compiling it on
        // each deleteAll.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM imagegallery";
            }
        };
        new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM imagegallery  WHERE bucketId= ?";
            }
        };
    }

    public Object insert(final List<ImageGallery> images, kotlin.coroutines.Continuation<? super Unit> $completion) {
        // If the batch insert throws, setTransactionSuccessful is never reached, and the finally block still runs endTransaction.
        return androidx.room.CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            // The whole list is written in one transaction, so a failure partway through rolls
            // back every row of that call. An empty list commits an empty transaction and changes
            // nothing.
            public Unit call() {
                ImageGalleryDao_Impl.this.database.beginTransaction();

                try {
                    ImageGalleryDao_Impl.this.insertionAdapter.insert(images);
                    ImageGalleryDao_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ImageGalleryDao_Impl.this.database.endTransaction();
                }

            }
        }, $completion);
    }

    /**
     * Runs the delete-then-insert default in the withTransaction wrapper, with this DAO as the target.
     */
    public Object replaceAll(final List<ImageGallery> images, kotlin.coroutines.Continuation<? super Unit> $completion) {
        return androidx.room.RoomDatabaseKt.withTransaction(this.database, new Function1<kotlin.coroutines.Continuation<? super Unit>, Object>() {
            public final Object invoke(kotlin.coroutines.Continuation<? super Unit> it) {
                // withTransaction suspends until the delete and the insert together commit, and a
                // failure in either one undoes both.
                return ImageGalleryDao.DefaultImpls.replaceAll(ImageGalleryDao_Impl.this, images, it);
            }
        }, $completion);
    }

    /**
     * assertNotSuspendingTransaction runs before the statement is taken. The single DELETE is
     * bracketed by beginTransaction, setTransactionSuccessful and endTransaction, and endTransaction
     * plus the statement release always run.
     */
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            // Removes every row. Active observers of getAllImages then receive an empty list once
            // the tracker sees the change.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }

    }

    public LiveData<List<ImageGallery>> getAllImages() {
        // The query takes no arguments, so the bind count is 0. ORDER BY bucketName uses SQLite's
        // default BINARY collation, so names sort by byte value and uppercase letters come before
        // lowercase.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `ImageGallery`.`bucketId` AS `bucketId`, `ImageGallery`.`bucketName` AS `bucketName`, `ImageGallery`.`count` AS `count`, `ImageGallery`.`imageUrl` AS `imageUrl` FROM imagegallery ORDER BY bucketName", 0);
        // The array names the table to watch, and false means the query does not run in a
        // transaction. One RoomSQLiteQuery is reused on every run and is released only when the
        // callable is finalized.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"imagegallery"}, false, new Callable<List<ImageGallery>>() {
            protected void finalize() {
                _statement.release();
            }

            public List<ImageGallery> call() {
                Cursor _cursor = androidx.room.util.DBUtil.query(ImageGalleryDao_Impl.this.database, _statement, false, null);

                List<ImageGallery> images;
                try {
                    // Column indexes are looked up by name on each run. A missing column throws
                    // instead of reading the wrong field.
                    int _cursorIndexOfBucketId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
                    int _cursorIndexOfBucketName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bucketName");
                    int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                    int _cursorIndexOfImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    // Sized to the cursor's row count. An empty table gives an empty list, never
                    // null.
                    List<ImageGallery> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        long _tmpBucketId = _cursor.getLong(_cursorIndexOfBucketId);
                        String _tmpBucketName = _cursor.getString(_cursorIndexOfBucketName);
                        int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        String _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        _result.add(new ImageGallery(_tmpBucketId, _tmpBucketName, _tmpCount, _tmpImageUrl));
                    }

                    images = _result;
                } finally {
                    // The cursor is closed even if reading a row or building an ImageGallery
                    // throws.
                    _cursor.close();
                }

                return images;
            }
        });
    }
}
