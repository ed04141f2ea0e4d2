package com.synedor.sharethis.media.data;

import androidx.room.h_2;
import androidx.room.k;
import androidx.room.n;
import androidx.room.w.f_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Each DAO is built on first request and then shared. The field is volatile and the getter
    // rechecks it under the lock, so only one instance is ever built.
    private volatile ImageGalleryDao imageGalleryDaoImpl;

    private volatile VideoGalleryDao videoGalleryDaoImpl;

    @Override
    protected f.s.a.c f(final androidx.room.c config) {
        // The first hash passed after this callback is the same value written into
        // room_master_table when the tables are created. Change it together with any change to the
        // CREATE statements.
        final n _openCallback = new n(config, new n.a(1) {
            public void a(final f.s.a.b _db) {
                // Both gallery tables use one layout. bucketId is the primary key, so the DAOs'
                // INSERT OR REPLACE overwrites a row with the same bucketId instead of adding a
                // second one.
                _db.i("CREATE TABLE IF NOT EXISTS `ImageGallery` (`bucketId` INTEGER NOT NULL, `bucketName` TEXT NOT NULL, `count` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, PRIMARY KEY(`bucketId`))");
                _db.i("CREATE TABLE IF NOT EXISTS `VideoGallery` (`bucketId` INTEGER NOT NULL, `bucketName` TEXT NOT NULL, `count` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, PRIMARY KEY(`bucketId`))");
                _db.i("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.i("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4af17f121182c7c9eaad5b4c27584249')");
            }

            // Drops both gallery tables, then passes the database to each callback in h in list
            // order. When h is null, only the drops run.
            public void b(final f.s.a.b _db) {
                _db.i("DROP TABLE IF EXISTS `ImageGallery`");
                _db.i("DROP TABLE IF EXISTS `VideoGallery`");
                if (AppDatabase_Impl.this.h != null) {
                    final int _size = AppDatabase_Impl.this.h.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.h.get(i).b(_db);
                    }
                }
            }

            protected void c(final f.s.a.b _db) {
                if (AppDatabase_Impl.this.h != null) {
                    final int _size = AppDatabase_Impl.this.h.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.h.get(i).a(_db);
                    }
                }
            }

            // Stores the opened handle in a_4 first, then runs q, then each callback in h in list
            // order.
            public void d(final f.s.a.b _db) {
                AppDatabase_Impl.this.a_4 = _db;
                AppDatabase_Impl.this.q(_db);
                if (AppDatabase_Impl.this.h != null) {
                    final int _size = AppDatabase_Impl.this.h.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.h.get(i).c(_db);
                    }
                }
            }

            public void e(final f.s.a.b _db) {
            }

            public void f(final f.s.a.b _db) {
                androidx.room.w.c.a(_db);
            }

            // Compares the expected layout of each table with what the file holds. The column
            // arguments mirror the CREATE statements: type, NOT NULL, and 1 only on bucketId, the
            // primary key.
            protected n.b g(final f.s.a.b _db) {
                final HashMap<String, f_2.a> _columnsImageGallery = new HashMap<String, f_2.a>(4);
                _columnsImageGallery.put("bucketId", new f_2.a("bucketId", "INTEGER", true, 1, null, 1));
                _columnsImageGallery.put("bucketName", new f_2.a("bucketName", "TEXT", true, 0, null, 1));
                _columnsImageGallery.put("count", new f_2.a("count", "INTEGER", true, 0, null, 1));
                _columnsImageGallery.put("imageUrl", new f_2.a("imageUrl", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> _foreignKeysImageGallery = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> _indicesImageGallery = new HashSet<f_2.d>(0);
                final f_2 _infoImageGallery = new f_2("ImageGallery", _columnsImageGallery, _foreignKeysImageGallery, _indicesImageGallery);
                final f_2 _existingImageGallery = f_2.a(_db, "ImageGallery");
                // ImageGallery is checked first. On a mismatch, VideoGallery is not checked at
                // all, and the message holds both descriptions.
                if (!_infoImageGallery.equals(_existingImageGallery)) {
                    return new n.b(false, "ImageGallery(com.synedor.sharethis.media.data.ImageGallery).\n Expected:\n" + _infoImageGallery + "\n" + " Found:\n" + _existingImageGallery);
                }
                final HashMap<String, f_2.a> _columnsVideoGallery = new HashMap<String, f_2.a>(4);
                _columnsVideoGallery.put("bucketId", new f_2.a("bucketId", "INTEGER", true, 1, null, 1));
                _columnsVideoGallery.put("bucketName", new f_2.a("bucketName", "TEXT", true, 0, null, 1));
                _columnsVideoGallery.put("count", new f_2.a("count", "INTEGER", true, 0, null, 1));
                _columnsVideoGallery.put("imageUrl", new f_2.a("imageUrl", "TEXT", true, 0, null, 1));
                final HashSet<f_2.b> _foreignKeysVideoGallery = new HashSet<f_2.b>(0);
                final HashSet<f_2.d> _indicesVideoGallery = new HashSet<f_2.d>(0);
                final f_2 _infoVideoGallery = new f_2("VideoGallery", _columnsVideoGallery, _foreignKeysVideoGallery, _indicesVideoGallery);
                final f_2 _existingVideoGallery = f_2.a(_db, "VideoGallery");
                if (!_infoVideoGallery.equals(_existingVideoGallery)) {
                    return new n.b(false, "VideoGallery(com.synedor.sharethis.media.data.VideoGallery).\n Expected:\n" + _infoVideoGallery + "\n" + " Found:\n" + _existingVideoGallery);
                }
                // Reached only when both tables match.
                return new n.b(true, null);
            }
        }, "4af17f121182c7c9eaad5b4c27584249", "16a54d02f5885aa4df691064fcd1d553");
        final f.s.a.c.b.a _sqliteConfigBuilder = f.s.a.c.b.a(config.b);
        _sqliteConfigBuilder.c(config.c);
        _sqliteConfigBuilder.b(_openCallback);
        final f.s.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
        return config.a.a(_sqliteConfig);
    }

    @Override
    protected h_2 e() {
        // Empty maps, because this database declares no shadow tables and no views. Only the two
        // gallery tables are listed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new h_2(this, _shadowTablesMap, _viewTables, "ImageGallery", "VideoGallery");
    }

    @Override
    public ImageGalleryDao imageGalleryDao() {
        // Unlocked fast path. The locked recheck below makes two first callers still share one
        // instance.
        if (imageGalleryDaoImpl != null) {
            return imageGalleryDaoImpl;
        } else {
            synchronized (this) {
                if (imageGalleryDaoImpl == null) {
                    imageGalleryDaoImpl = new ImageGalleryDao_Impl(this);
                }
                return imageGalleryDaoImpl;
            }
        }
    }

    @Override
    public VideoGalleryDao videoGalleryDao() {
        if (videoGalleryDaoImpl != null) {
            return videoGalleryDaoImpl;
        } else {
            synchronized (this) {
                if (videoGalleryDaoImpl == null) {
                    videoGalleryDaoImpl = new VideoGalleryDao_Impl(this);
                }
                return videoGalleryDaoImpl;
            }
        }
    }
}
