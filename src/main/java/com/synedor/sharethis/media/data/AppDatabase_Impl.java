/*
 * Concrete database behind AppDatabase. It creates, validates and clears the ImageGallery and
 * VideoGallery tables, and it lazily hands out one DAO of each kind. createOpenHelper wires a
 * RoomOpenHelper delegate whose hooks run as the SQLite file is created, opened or migrated. The
 * delegate forwards create, open and destructive-migration events to every callback in mCallbacks,
 * which is how SeedCallback receives onCreate. The invalidation tracker watches both tables, so
 * LiveData queries in the DAOs run again after writes.
 */
package com.synedor.sharethis.media.data;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    private volatile ImageGalleryDao imageGalleryDaoImpl;

    private volatile VideoGalleryDao videoGalleryDaoImpl;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final androidx.room.DatabaseConfiguration config) {
        // The delegate is built for schema version 1. The first string passed after the delegate
        // is the same value that createAllTables writes into room_master_table, and RoomOpenHelper
        // compares the two when the file is opened.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // Both tables have the same shape. bucketId is the INTEGER primary key and every
                // column is NOT NULL. A second row with an existing bucketId therefore conflicts
                // unless the insert says how to resolve it. IF NOT EXISTS lets these statements
                // run against a file that already has the table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ImageGallery` (`bucketId` INTEGER NOT NULL, `bucketName` TEXT NOT NULL, `count` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, PRIMARY KEY(`bucketId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoGallery` (`bucketId` INTEGER NOT NULL, `bucketName` TEXT NOT NULL, `count` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, PRIMARY KEY(`bucketId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Because the row id is fixed, INSERT OR REPLACE leaves exactly one row in
                // room_master_table even if this runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4af17f121182c7c9eaad5b4c27584249')");
            }

            // Drops both gallery tables, then passes the database to each callback in mCallbacks in list
            // order. When mCallbacks is null, only the drops run.
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `ImageGallery`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoGallery`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            // RoomOpenHelper calls this after createAllTables on a brand-new file. Callback
            // onCreate hooks therefore fire once when the file is created, not on every open.
            protected void onCreate(final SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            // Stores the opened handle in mDatabase first, then runs internalInitInvalidationTracker, then each callback in mCallbacks in list
            // order.
            public void onOpen(final SupportSQLiteDatabase _db) {
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(final SupportSQLiteDatabase _db) {
            }

            // Removes any FTS sync triggers left behind once a migration has run.
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            // Builds the expected columns, foreign keys and indices of each table and compares
            // them with what TableInfo.read finds in the file. The first table that differs
            // returns an invalid result whose message prints both descriptions, and the result is
            // valid only when both tables match. In each Column, true means NOT NULL, and the 1 on
            // bucketId makes it the first primary-key column.
            protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsImageGallery = new HashMap<String, TableInfo.Column>(4);
                _columnsImageGallery.put("bucketId", new TableInfo.Column("bucketId", "INTEGER", true, 1, null, 1));
                _columnsImageGallery.put("bucketName", new TableInfo.Column("bucketName", "TEXT", true, 0, null, 1));
                _columnsImageGallery.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
                _columnsImageGallery.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysImageGallery = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesImageGallery = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoImageGallery = new TableInfo("ImageGallery", _columnsImageGallery, _foreignKeysImageGallery, _indicesImageGallery);
                final TableInfo _existingImageGallery = TableInfo.read(_db, "ImageGallery");
                if (!_infoImageGallery.equals(_existingImageGallery)) {
                    return new RoomOpenHelper.ValidationResult(false, "ImageGallery(com.synedor.sharethis.media.data.ImageGallery).\n Expected:\n" + _infoImageGallery + "\n" + " Found:\n" + _existingImageGallery);
                }
                final HashMap<String, TableInfo.Column> _columnsVideoGallery = new HashMap<String, TableInfo.Column>(4);
                _columnsVideoGallery.put("bucketId", new TableInfo.Column("bucketId", "INTEGER", true, 1, null, 1));
                _columnsVideoGallery.put("bucketName", new TableInfo.Column("bucketName", "TEXT", true, 0, null, 1));
                _columnsVideoGallery.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
                _columnsVideoGallery.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoGallery = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoGallery = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoGallery = new TableInfo("VideoGallery", _columnsVideoGallery, _foreignKeysVideoGallery, _indicesVideoGallery);
                final TableInfo _existingVideoGallery = TableInfo.read(_db, "VideoGallery");
                if (!_infoVideoGallery.equals(_existingVideoGallery)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoGallery(com.synedor.sharethis.media.data.VideoGallery).\n Expected:\n" + _infoVideoGallery + "\n" + " Found:\n" + _existingVideoGallery);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4af17f121182c7c9eaad5b4c27584249", "16a54d02f5885aa4df691064fcd1d553");
        // The RoomOpenHelper becomes the SQLite callback of the helper that the configured factory
        // creates. The hooks above then run whenever the file named by config.name is opened.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no shadow tables and no views, both maps are empty and only the two named tables
        // are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ImageGallery", "VideoGallery");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
        // all block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs commit together or roll back together.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ImageGallery`");
            _db.execSQL("DELETE FROM `VideoGallery`");
            super.setTransactionSuccessful();
        } finally {
            // After the transaction ends, a full WAL checkpoint copies the changes into the main
            // file, and VACUUM then rebuilds the file to shrink it. VACUUM cannot run inside a
            // transaction, so it is skipped when an outer transaction is still open on this
            // connection.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ImageGalleryDao imageGalleryDao() {
        // Lazy creation with double-checked locking on the volatile field. The first call builds
        // one ImageGalleryDao_Impl bound to this database, and every later call returns that same
        // object.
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
        // Same lazy pattern as imageGalleryDao, here holding a single VideoGalleryDao_Impl.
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
