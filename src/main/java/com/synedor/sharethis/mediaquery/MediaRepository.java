/*
 * Queries MediaStore through the context's ContentResolver. queryImages and queryVideos list the
 * files of one bucket, matched by bucket display name in the external store, newest first.
 * queryMedia builds one MediaItem per image or video bucket across the external and internal
 * stores, each with a cover file and a file count. The shared instance comes from Companion or
 * get, which create it once with the first context passed; later calls return that same repository
 * whatever context they give.
 */
package com.synedor.sharethis.mediaquery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.gallery.MediaEntry;
import app.gallery.MediaItem;
import app.gallery.MediaType;
import app.gallery.MediaUtils;

import com.synedor.sharethis.FileEntry;
import com.synedor.sharethis.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A repository to query media.
 */
public final class MediaRepository {

	private final Context context;

	public MediaRepository(Context context) {
		this.context = context;
	}

	public final List<FileEntry> queryImages(String pictureFolderPath) {
		List<FileEntry> images = new ArrayList<>();

		// The argument is compared with the bucket display name, a folder name rather than a full
		// path.
		String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		Cursor cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{pictureFolderPath}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		// A null or empty cursor leaves the empty list.
		if (cursor != null && cursor.getCount() > 0) {
			images = FileUtils.queryFileItems(cursor,com.synedor.sharethis.MediaType.PHOTO);
		}
		if (cursor != null) {
			cursor.close();
		}

		return images;
	}

	public final ArrayList<MediaItem> queryMedia(MediaType mediaType) {
		Uri externalMediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Uri internalMediaContentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

		// Only IMAGE switches to the image stores; every other type queries the video stores.
		if (mediaType == MediaType.IMAGE) {
			externalMediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			internalMediaContentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}

		ArrayList<MediaItem> imageList = new ArrayList<>();

		// Image column names also serve video queries, because MediaStore gives these shared
		// columns the same strings in both tables.
		String[] mediaProjection = {
						MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATE_TAKEN,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media._ID
		};


		Cursor imageCursorExternal = this.context.getContentResolver().query(externalMediaContentUri, mediaProjection, null, null, MediaStore.Images.Media.DISPLAY_NAME + " DESC");
		Cursor imageCursorInternal = this.context.getContentResolver().query(internalMediaContentUri, mediaProjection, null, null, MediaStore.Images.Media.DISPLAY_NAME + " DESC");
		// External rows come first in the merged cursor, followed by internal ones.
		Cursor imageCursor = new MergeCursor(new Cursor[]{imageCursorExternal, imageCursorInternal});//Cursor group all files in one cursor

		if (imageCursor.moveToFirst()) {
			int bucketColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dateColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			int dataColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketIdColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

			// Preparing image uri
			int idColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int externalRows = imageCursorExternal == null ? 0 : imageCursorExternal.getCount();

			do {
				long videoId = imageCursor.getLong(idColumn);
				// With 3 external rows, positions 0 to 2 get external URIs, and position 3, the
				// first internal row, gets an internal URI.
				Uri uri = ContentUris.withAppendedId(imageCursor.getPosition() < externalRows ? externalMediaContentUri : internalMediaContentUri, videoId);
				String bucket = imageCursor.getString(bucketColumn);
				String date = imageCursor.getString(dateColumn);
				String path = imageCursor.getString(dataColumn);

				long bucket_id = imageCursor.getInt(bucketIdColumn);
				// Rows with a null or empty bucket name are skipped.
				if (!TextUtils.isEmpty(bucket) && bucket.length() > 0) {

					MediaItem item = new MediaItem();
					// The bucket id is stored in the bucketId field, and the de-duplication below
					// keys on it.
					item.setBucketId(bucket_id);
					item.setName(bucket);
					item.setSubtitle(date);
					item.setDuration(0);
					item.setUri(uri);
					item.setPath(path);
					// Runs one count query per row, including rows later dropped as duplicates,
					// and counts only the external store.
					countBucketItems(item, externalMediaContentUri);
					imageList.add(item);
				}
			} while (imageCursor.moveToNext());
		}

		if (!imageCursor.isClosed()) {
			imageCursor.close();
		}

		//Remove Duplicate Folders// Same folder has multiple entries from external and internal storage
		HashSet<Long> buckets = new HashSet<>();
		ArrayList<MediaItem> distinctBuckets = new ArrayList<>();
		Iterator<MediaItem> iterator = imageList.iterator();
		while (iterator.hasNext()) {
			MediaItem item = iterator.next();
			if (buckets.add(item.getBucketId())) {
				distinctBuckets.add(item);
			}
		}

		return distinctBuckets;
	}

	public final List<MediaEntry> queryVideos(String videoFolderPath) {
		ArrayList<MediaEntry> mediaList = new ArrayList<>();

		// Any exception from the query or the conversion is printed, and an empty list is
		// returned.
		try {
			String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
			Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{videoFolderPath}, MediaStore.Video.Media.DATE_TAKEN + " DESC");

			if (cursor != null) {
				mediaList = new ArrayList<>(MediaUtils.queryMedia(cursor, MediaType.VIDEO, 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mediaList;
	}

	/**
	 * Sets the item's size to the number of rows of the given external store whose bucket id equals
	 * the item's bucketId value. On failure the size is left unchanged.
	 */
	private MediaItem countBucketItems(MediaItem item, Uri externalMediaContentUri) {
		try {
			// A bucket id of 12345 gives the selection bucket_id = "12345".
			String selection = MediaStore.Video.Media.BUCKET_ID+ " = \"" + item.getBucketId() + "\"";
			Cursor cursor = this.context.getContentResolver().query(externalMediaContentUri, null, selection, null, null);
			int count = 0;
			// A null cursor sets the size to 0.
			if (cursor != null) {
				count = cursor.getCount();
			}
			item.setSizeValue(count);
			if (cursor != null) {
				cursor.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Respository factory
	 */
	public static final class Companion extends LazyHolder<MediaRepository, Context> {

		/**
		 * Private, so the static Companion field below is the only holder, with RepositoryFactory
		 * as its creator.
		 */
		private Companion() {
			super(RepositoryFactory.INSTANCE);
		}

		public final MediaRepository getInstance(Context context) {
			return get(context);
		}
	}

	public static final Companion Companion = new Companion();

	/**
	 * Uses the same holder as Companion.getInstance, so both paths return one shared repository.
	 */
	public static MediaRepository get(Context context) {
		return Companion.get(context);
	}

}
