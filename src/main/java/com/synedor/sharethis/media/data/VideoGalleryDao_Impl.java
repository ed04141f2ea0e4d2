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

public final class VideoGalleryDao_Impl implements VideoGalleryDao {
    private final k database;
    private final androidx.room.d<VideoGallery> insertionAdapter;
    private final s deleteAllStatement;

    public VideoGalleryDao_Impl(k database) {
        this.database = database;
        // A videos entry whose bucketId is already stored replaces that row, because of INSERT OR
        // REPLACE.
        this.insertionAdapter = new androidx.room.d<VideoGallery>(database) {
            @Override
            public String d() {
                return "INSERT OR REPLACE INTO `VideoGallery` (`bucketId`,`bucketName`,`count`,`imageUrl`) VALUES (?,?,?,?)";
            }

            @Override
            public void g(f.s.a.f_2 stmt, VideoGallery value) {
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
        // Reused for every deleteAll call and given back in that method's finally block.
        this.deleteAllStatement = new s(database) {
            @Override
            public String d() {
                return "DELETE FROM videogallery";
            }
        };
        new s(database) {
            @Override
            public String d() {
                return "DELETE FROM videogallery  WHERE bucketId= ?";
            }
        };
    }

    @Override
    public Object insert(final List<VideoGallery> videos, i.w.d<? super t> $completion) {
        // The batch runs between c and g. v is called only after every row is inserted, and an
        // exception skips it.
        return androidx.room.a.a(this.database, true, new Callable<t>() {
            @Override
            public t call() {
                VideoGalleryDao_Impl.this.database.c();

                try {
                    VideoGalleryDao_Impl.this.insertionAdapter.h(videos);
                    VideoGalleryDao_Impl.this.database.v();
                    return t.a;
                } finally {
                    VideoGalleryDao_Impl.this.database.g();
                }

            }
        }, $completion);
    }

    @Override
    public Object replaceAll(final List<VideoGallery> videos, i.w.d<? super t> $completion) {
        // Passes this DAO and the list to the default delete-then-insert, inside the l.c wrapper.
        return androidx.room.l.c(this.database, new l<i.w.d<? super t>, Object>() {
            public final Object f(i.w.d<? super t> it) {
                return VideoGalleryDao.DefaultImpls.replaceAll(VideoGalleryDao_Impl.this, videos, it);
            }
        }, $completion);
    }

    @Override
    public LiveData<List<VideoGallery>> getAllVideos() {
        // Sorted by bucketName. The lower-case table name is still VideoGallery, since SQLite
        // matches table names without regard to case.
        final o _statement = o.h("SELECT `VideoGallery`.`bucketId` AS `bucketId`, `VideoGallery`.`bucketName` AS `bucketName`, `VideoGallery`.`count` AS `count`, `VideoGallery`.`imageUrl` AS `imageUrl` FROM videogallery ORDER BY bucketName", 0);
        return this.database.j().d(new String[]{"videogallery"}, false, new Callable<List<VideoGallery>>() {
            protected void finalize() {
                _statement.q();
            }

            @Override
            public List<VideoGallery> call() {
                // Closed in the finally block below, whether or not mapping succeeds.
                Cursor _cursor = androidx.room.w.c.b(VideoGalleryDao_Impl.this.database, _statement, false, null);

                List<VideoGallery> videos;
                try {
                    int _cursorIndexOfBucketId = androidx.room.w.b.b(_cursor, "bucketId");
                    int _cursorIndexOfBucketName = androidx.room.w.b.b(_cursor, "bucketName");
                    int _cursorIndexOfCount = androidx.room.w.b.b(_cursor, "count");
                    int _cursorIndexOfImageUrl = androidx.room.w.b.b(_cursor, "imageUrl");
                    // Sized from the cursor's row count. No rows gives an empty list.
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
                    _cursor.close();
                }

                return videos;
            }
        });
    }

    @Override
    public void deleteAll() {
        // b runs before the statement is taken. The statement is released in finally after g, even
        // when the delete throws.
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

    @Override
    public LiveData<Integer> getCount() {
        // COUNT(*) always yields one row, so an empty table gives 0 here.
        final o _statement = o.h("SELECT COUNT(*) from videogallery", 0);
        return this.database.j().d(new String[]{"videogallery"}, false, new Callable<Integer>() {
            protected void finalize() {
                _statement.q();
            }

            @Override
            public Integer call() {
                Cursor _cursor = androidx.room.w.c.b(VideoGalleryDao_Impl.this.database, _statement, false, null);

                Integer count;
                try {
                    Integer _result = null;
                    // _result stays null only when the cursor has no first row.
                    if (_cursor.moveToFirst()) {
                        Integer _tmp = _cursor.isNull(0) ? null : _cursor.getInt(0);
                        _result = _tmp;
                    }

                    count = _result;
                } finally {
                    _cursor.close();
                }

                return count;
            }
        });
    }
}
