package com.synedor.sharethis.media.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.k;
import androidx.room.o;
import androidx.room.s;

import i.t;
import i.z.b.l;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ImageGalleryDao_Impl implements ImageGalleryDao {
    private final k database;
    private final androidx.room.d<ImageGallery> insertionAdapter;
    private final s deleteAllStatement;

    public ImageGalleryDao_Impl(k database) {
        this.database = database;
        // INSERT OR REPLACE means a row whose bucketId already exists overwrites the stored row
        // instead of failing.
        this.insertionAdapter = new androidx.room.d<ImageGallery>(database) {
            public String d() {
                return "INSERT OR REPLACE INTO `ImageGallery` (`bucketId`,`bucketName`,`count`,`imageUrl`) VALUES (?,?,?,?)";
            }

            // Positions are 1-based and follow the column list in the SQL above. count is widened
            // to long for binding.
            public void g(f.s.a.f_2 stmt, ImageGallery value) {
                stmt.y(1, value.getBucketId());
                if (value.getBucketName() == null) {
                    stmt.M(2);
                } else {
                    stmt.j(2, value.getBucketName());
                }

                stmt.y(3, (long) value.getCount());
                if (value.getImageUrl() == null) {
                    stmt.M(4);
                } else {
                    stmt.j(4, value.getImageUrl());
                }

            }
        };
        // deleteAll gives this statement back in its finally block, even when the delete throws.
        this.deleteAllStatement = new s(database) {
            public String d() {
                return "DELETE FROM imagegallery";
            }
        };
        new s(database) {
            public String d() {
                return "DELETE FROM imagegallery  WHERE bucketId= ?";
            }
        };
    }

    public Object insert(final List<ImageGallery> images, i.w.d<? super t> $completion) {
        // If the batch insert throws, v is never reached, and the finally block still runs g.
        return androidx.room.a.a(this.database, true, new Callable<t>() {
            public t call() {
                ImageGalleryDao_Impl.this.database.c();

                try {
                    ImageGalleryDao_Impl.this.insertionAdapter.h(images);
                    ImageGalleryDao_Impl.this.database.v();
                    return t.a;
                } finally {
                    ImageGalleryDao_Impl.this.database.g();
                }

            }
        }, $completion);
    }

    /**
     * Runs the delete-then-insert default in the l.c wrapper, with this DAO as the target.
     */
    public Object replaceAll(final List<ImageGallery> images, i.w.d<? super t> $completion) {
        return androidx.room.l.c(this.database, new l<i.w.d<? super t>, Object>() {
            public final Object f(i.w.d<? super t> it) {
                return ImageGalleryDao.DefaultImpls.replaceAll(ImageGalleryDao_Impl.this, images, it);
            }
        }, $completion);
    }

    /**
     * b runs before the statement is taken. The single DELETE is bracketed by c, v and g, and g
     * plus the statement release always run.
     */
    public void deleteAll() {
        this.database.b();
        f.s.a.f_2 _stmt = this.deleteAllStatement.a();
        this.database.c();

        try {
            _stmt.l();
            this.database.v();
        } finally {
            this.database.g();
            this.deleteAllStatement.f(_stmt);
        }

    }

    public LiveData<List<ImageGallery>> getAllImages() {
        // Rows come back sorted by bucketName. The lower-case table name still matches
        // ImageGallery, because SQLite table names ignore case.
        final o _statement = o.h("SELECT `ImageGallery`.`bucketId` AS `bucketId`, `ImageGallery`.`bucketName` AS `bucketName`, `ImageGallery`.`count` AS `count`, `ImageGallery`.`imageUrl` AS `imageUrl` FROM imagegallery ORDER BY bucketName", 0);
        return this.database.j().d(new String[]{"imagegallery"}, false, new Callable<List<ImageGallery>>() {
            protected void finalize() {
                _statement.q();
            }

            public List<ImageGallery> call() {
                // The cursor is closed in finally, also when building a row throws.
                Cursor _cursor = androidx.room.w.c.b(ImageGalleryDao_Impl.this.database, _statement, false, null);

                List<ImageGallery> images;
                try {
                    int _cursorIndexOfBucketId = androidx.room.w.b.b(_cursor, "bucketId");
                    int _cursorIndexOfBucketName = androidx.room.w.b.b(_cursor, "bucketName");
                    int _cursorIndexOfCount = androidx.room.w.b.b(_cursor, "count");
                    int _cursorIndexOfImageUrl = androidx.room.w.b.b(_cursor, "imageUrl");
                    // An empty table gives an empty list, not null.
                    List<ImageGallery> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        long _tmpBucketId = _cursor.getLong(_cursorIndexOfBucketId);
                        // Both text columns are NOT NULL, so these values pass the constructor's
                        // checks on bucketName and imageUrl.
                        String _tmpBucketName = _cursor.getString(_cursorIndexOfBucketName);
                        int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        String _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        _result.add(new ImageGallery(_tmpBucketId, _tmpBucketName, _tmpCount, _tmpImageUrl));
                    }

                    images = _result;
                } finally {
                    _cursor.close();
                }

                return images;
            }
        });
    }
}
