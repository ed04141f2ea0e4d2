/*
 * Checks how MediaStore rows become the app's Room tables, album lists, home and send screens and
 * ad rows. Each test seeds the MediaStore through MediaTestHost. It then reads the tables from
 * AppDatabase, calls MediaRepository.queryMedia directly, or builds an activity and drives its
 * RecyclerViews. Seeding, workers and list loading finish asynchronously, so reads go through rows
 * and waitUntil, which wait for a condition, and clicks are followed by idle. item() waits for a
 * row's view holder before returning its view.
 */
package com.synedor.sharethis.media;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.CHANGE_NETWORK_STATE;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.synedor.sharethis.media.MediaTestHost.idle;
import static com.synedor.sharethis.media.MediaTestHost.rows;
import static com.synedor.sharethis.media.MediaTestHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Handler;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.gallery.MediaItem;
import app.gallery.MediaType;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.gms.ads.AdListener;
import com.google.android.material.tabs.TabLayout;
import com.synedor.sharethis.FileItem;
import com.synedor.sharethis.R;
import com.synedor.sharethis.ShareThisActivity;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.media.data.AppDatabase;
import com.synedor.sharethis.media.data.ImageGallery;
import com.synedor.sharethis.media.data.MediaDatabaseWorker;
import com.synedor.sharethis.media.data.VideoGallery;
import com.synedor.sharethis.mediaquery.MediaObserver;
import com.synedor.sharethis.mediaquery.MediaRepository;
import com.velsaRix.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media database, the home video gallery, select-to-send and the ad rows. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own host.
     */
    private final MediaTestHost host = new MediaTestHost(RuntimeEnvironment.getApplication());

    private static List<String> names(List<VideoGallery> rows) {
        List<String> names = new ArrayList<>();
        // Reduces each row to "bucket:count", so one list comparison checks the order, names and
        // counts together.
        for (VideoGallery row : rows) names.add(row.getBucketName() + ":" + row.getCount());
        return names;
    }

    private static View item(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // A holder exists only once its row has been bound and laid out; waiting first keeps the
        // next line from reading null.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void firstCreationSeedsBothTablesFromTheMediaStoreBuckets() {
        // Three videos in two buckets and one photo are added before the database is first opened,
        // so its creation has rows to seed from.
        File movie = host.video(10, "Movies", "trip.mp4", 1, 0);
        host.video(11, "Camera", "a.mp4", 2, 0);
        host.video(11, "Camera", "b.mp4", 3, 0);
        File photo = host.image(20, "Pictures", "p.jpg", 1);
        AppDatabase db = AppDatabase.getDatabase(host.app);

        List<VideoGallery> videos = rows(db.videoGalleryDao().getAllVideos(), r -> r.size() == 2);
        // Camera:2 counts a.mp4 and b.mp4; index 1 is Movies, whose bucket id is 10 and whose
        // cover path is trip.mp4's file.
        assertEquals(List.of("Camera:2", "Movies:1"), names(videos));
        assertEquals(10, videos.get(1).getBucketId());
        assertEquals(movie.getPath(), videos.get(1).getImageUrl());
        List<ImageGallery> images = rows(db.imageGalleryDao().getAllImages(), r -> r.size() == 1);
        assertEquals("Pictures", images.get(0).getBucketName());
        assertEquals(photo.getPath(), images.get(0).getImageUrl());
    }

    @Test
    public void queryMediaKeepsOneItemPerBucketTakingTheExternalRow() {
        File external = host.video(11, "Camera", "b.mp4", 1, 0);
        host.video(11, "Camera", "a.mp4", 2, 0);
        // Camera now has two external rows and one internal row, while System exists only in the
        // internal table.
        host.add(MediaStore.Video.Media.INTERNAL_CONTENT_URI, 11, "Camera", "z.mp4", 3, 0);
        host.add(MediaStore.Video.Media.INTERNAL_CONTENT_URI, 12, "System", "s.mp4", 4, 0);

        List<MediaItem> albums = MediaRepository.get(host.app).queryMedia(MediaType.VIDEO);
        // Both buckets appear once. Camera's data path is b.mp4's, the external row added with 1,
        // not the internal z.mp4. Its size of 2 counts only the two external Camera rows.
        assertEquals(2, albums.size());
        assertEquals("Camera", albums.get(0).getBucketName());
        assertEquals(external.getPath(), albums.get(0).getData());
        assertEquals(2, albums.get(0).getSize());
        assertEquals("System", albums.get(1).getBucketName());
    }

    @Test
    public void seedInsertKeepsVanishedBucketsWhileTheChangeRefreshReplacesThem() {
        host.video(11, "Camera", "a.mp4", 1, 0);
        host.video(12, "Movies", "m.mp4", 2, 0);
        AppDatabase db = AppDatabase.getDatabase(host.app);
        rows(db.videoGalleryDao().getAllVideos(), r -> r.size() == 2);

        // Movies leaves the MediaStore and Zoo arrives after the tables were seeded.
        host.app.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "bucket_id = ?", new String[]{"12"});
        host.video(13, "Zoo", "z.mp4", 3, 0);
        // A single run of MediaDatabaseWorker adds Zoo but keeps the vanished Movies row, giving
        // three rows.
        WorkManager.getInstance(host.app).enqueue(new OneTimeWorkRequest.Builder(MediaDatabaseWorker.class).build());
        assertEquals(List.of("Camera:1", "Movies:1", "Zoo:1"),
                names(rows(db.videoGalleryDao().getAllVideos(), r -> r.size() == 3)));

        // Registered as the app registers it at start; the next MediaStore change refreshes.
        MediaObserver observer = new MediaObserver(new Handler(Looper.getMainLooper()), host.app);
        host.app.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
        // This insert goes through the registered observer, and the refresh it triggers replaces
        // the table: Movies is gone and Zoo counts both of its videos.
        host.video(13, "Zoo", "y.mp4", 4, 0);
        assertEquals(List.of("Camera:1", "Zoo:2"),
                names(rows(db.videoGalleryDao().getAllVideos(), r -> r.size() == 2)));
    }

    private ShareThisActivity home() {
        // The permissions are granted before the activity is built, so its checks during setup
        // already see them.
        shadowOf(host.app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA,
                CHANGE_NETWORK_STATE, GET_ACCOUNTS, ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(ShareThisActivity.class).setup().get();
    }

    @Test
    public void homeAlbumOpensItsVideosAndATapPlaysTheListFromThatVideo() {
        File recent = host.video(11, "Camera", "recent.mp4", 9, 0);
        File old = host.video(11, "Camera", "old.mp4", 8, 20);
        host.video(12, "Movies", "m.mp4", 7, 0);
        ShareThisActivity home = home();

        // Four rows are expected: the header counting all three videos, the two albums, and one
        // more row (with one album the list has three, the last being the ad row).
        waitUntil("albums", () -> ((RecyclerView) home.findViewById(R.id.cardList)).getAdapter().getItemCount() == 4);
        assertEquals("Videos (3)", text(item(home, R.id.cardList, 0), R.id.gallery_title));
        View album = item(home, R.id.cardList, 1);
        assertEquals("Camera", text(album, R.id.share_media_title));
        assertEquals("2 Videos", text(album, R.id.share_media_count));

        // Opening Camera fills cardList_player with a Camera header row, recent.mp4 at position 1
        // with the new badge, and old.mp4 at position 2 without it.
        album.performClick();
        idle();
        assertEquals("Camera", text(item(home, R.id.cardList_player, 0), R.id.gallery_title));
        View first = item(home, R.id.cardList_player, 1);
        assertEquals("recent.mp4", text(first, R.id.media_name));
        assertEquals("0 days ago", text(first, R.id.media_details));
        assertEquals(View.VISIBLE, first.findViewById(R.id.media_new).getVisibility());
        assertEquals(View.INVISIBLE, item(home, R.id.cardList_player, 2).findViewById(R.id.media_new).getVisibility());

        // Tapping adapter position 2 sends the album's whole list, recent then old, with
        // start_position 1: the position minus the header row.
        item(home, R.id.cardList_player, 2).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(PlayerActivity.ACTION_VIEW_LIST, play.getAction());
        assertArrayEquals(new String[]{recent.getPath(), old.getPath()}, play.getStringArrayExtra("uri_list"));
        assertEquals(1, play.getIntExtra("start_position", -1));

        // The player built from that intent must hold both items, stand on index 1 and be set to
        // play.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        Player exo = ((PlayerControlView) player.findViewById(R.id.control)).getPlayer();
        assertEquals(2, exo.getMediaItemCount());
        assertEquals(1, exo.getCurrentWindowIndex());
        assertTrue(exo.getPlayWhenReady());
    }

    @Test
    public void adRowServesNoAdAndFollowsTheListenerPaths() {
        host.video(11, "Camera", "a.mp4", 1, 0);
        ShareThisActivity home = home();
        // With one album the list holds the header, the album and the ad row at position 2.
        waitUntil("albums", () -> ((RecyclerView) home.findViewById(R.id.cardList)).getAdapter().getItemCount() == 3);
        View ad = item(home, R.id.cardList, 2).findViewById(R.id.adView);
        idle();
        // No ad is served in the test, so the ad view stays GONE; the listener is read from the
        // view's adListener field and called directly to cover the load and close paths.
        assertEquals(View.GONE, ad.getVisibility());
        AdListener listener = ReflectionHelpers.getField(ad, "adListener");
        listener.onAdLoaded();
        assertEquals(View.VISIBLE, ad.getVisibility());
        listener.onAdClosed();
        assertEquals(View.GONE, ad.getVisibility());
    }

    private static String tab(FileSendActivity send, int index) {
        // Each tab shows its name with the selection count on a second line; index 2 is Video and
        // index 3 is Photo.
        return ((TabLayout) send.findViewById(R.id.viewpager_tab)).getTabAt(index).getText().toString();
    }

    @Test
    public void sendTabsSelectPhotosAndVideosFromTheirAlbums() {
        File photo = host.image(20, "Pictures", "p.jpg", 1);
        File clip = host.video(11, "Camera", "c.mp4", 1, 0);
        // Opened as the home screen's Send button opens it.
        FileSendActivity send = Robolectric.buildActivity(FileSendActivity.class,
                new Intent(host.app, FileSendActivity.class).putExtra("MODE", false)).setup().get();

        waitUntil("photo albums", () -> ((RecyclerView) send.findViewById(R.id.image_list_grid)).getAdapter().getItemCount() == 1);
        View album = item(send, R.id.image_list_grid, 0);
        assertEquals("Pictures", text(album, R.id.share_media_title));
        // Opening the album fills image_list_details; tapping the photo selects it, shows its
        // checkbox and raises the Photo tab count to 1.
        album.performClick();
        idle();
        View image = item(send, R.id.image_list_details, 0);
        assertEquals("p.jpg", text(image, R.id.media_name));
        image.performClick();
        idle();
        assertEquals(View.VISIBLE, item(send, R.id.image_list_details, 0).findViewById(R.id.checkbox).getVisibility());
        assertEquals("Photo\n(1)", tab(send, 3));

        waitUntil("video albums", () -> ((RecyclerView) send.findViewById(R.id.vediolist_grid)).getAdapter().getItemCount() == 1);
        item(send, R.id.vediolist_grid, 0).performClick();
        idle();
        item(send, R.id.vedio_list_details, 0).performClick();
        idle();
        assertEquals("Video\n(1)", tab(send, 2));
        List<String> picked = new ArrayList<>();
        for (FileItem file : send.getSelectedItems()) picked.add(file.getFile().getPath());
        // Selected items come back with the photo picked first ahead of the clip picked second.
        assertEquals(List.of(photo.getPath(), clip.getPath()), picked);

        // A second tap on the same photo deselects it, hiding the checkbox and returning the Photo
        // count to 0.
        item(send, R.id.image_list_details, 0).performClick();
        idle();
        assertEquals(View.INVISIBLE, item(send, R.id.image_list_details, 0).findViewById(R.id.checkbox).getVisibility());
        assertEquals("Photo\n(0)", tab(send, 3));
    }

    @Test
    public void queryMediaLinksEachFolderToItsOwnRowAndCountsItsOwnKind() {
        host.video(11, "Camera", "a.mp4", 1, 0);
        host.video(12, "Movies", "m.mp4", 2, 0);
        host.add(MediaStore.Video.Media.INTERNAL_CONTENT_URI, 13, "System", "s.mp4", 3, 0);
        host.image(20, "Pictures", "p.jpg", 1);
        host.image(20, "Pictures", "q.jpg", 2);

        List<Uri> links = new ArrayList<>();
        for (MediaItem album : MediaRepository.get(host.app).queryMedia(MediaType.VIDEO)) links.add(album.getUri());
        // Each album links into the table its row came from, so the internal System row links into
        // INTERNAL_CONTENT_URI while Movies and Camera link into the external table.
        assertEquals(List.of(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2),
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1),
                ContentUris.withAppendedId(MediaStore.Video.Media.INTERNAL_CONTENT_URI, 1)), links);
        List<ImageGallery> images = rows(AppDatabase.getDatabase(host.app).imageGalleryDao().getAllImages(), r -> r.size() == 1);
        // Pictures counts only its two images; the videos in other buckets are not added to it.
        assertEquals(2, images.get(0).getCount());
    }

    @Test
    public void homeAlbumsEmptyWhenTheLastVideoGoesAndScrolledRowsBadgeOnlyNewFiles() {
        host.video(11, "Camera", "recent.mp4", 100, 0);
        // One recent Camera video and 30 older ones fill far more than one screen, so scrolling
        // reuses holders.
        for (int i = 0; i < 30; i++) host.video(11, "Camera", "old" + i + ".mp4", i, 20);
        ShareThisActivity home = home();
        RecyclerView albums = home.findViewById(R.id.cardList);
        // Three rows: the header, the single Camera album and the ad row.
        waitUntil("albums", () -> albums.getAdapter().getItemCount() == 3);

        item(home, R.id.cardList, 1).performClick();
        idle();
        RecyclerView videos = home.findViewById(R.id.cardList_player);
        assertEquals(View.VISIBLE, item(home, R.id.cardList_player, 1).findViewById(R.id.media_new).getVisibility());
        // Rows scrolled in take the holders of rows scrolled out, the new file's among them.
        for (int i = 0; i < 12; i++) {
            videos.scrollBy(0, 100);
            idle();
            for (int c = 0; c < videos.getChildCount(); c++) {
                View row = videos.getChildAt(c);
                if (videos.getChildAdapterPosition(row) > 1) {
                    assertEquals(View.INVISIBLE, row.findViewById(R.id.media_new).getVisibility());
                }
            }
        }

        // Popping the back stack returns to the album list before every external video is deleted.
        home.getSupportFragmentManager().popBackStackImmediate();
        host.app.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        RecyclerView emptied = home.findViewById(R.id.cardList);
        // Once the change reaches the list only two child rows remain, and the header's count
        // drops to zero.
        waitUntil("no album rows", () -> emptied.getChildCount() == 2);
        assertEquals("Videos (0)", text(item(home, R.id.cardList, 0), R.id.gallery_title));
    }
}
