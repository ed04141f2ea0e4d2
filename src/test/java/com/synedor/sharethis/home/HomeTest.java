/*
 * Drives the home screen and the screens it opens under Robolectric, from the launcher entry
 * through permissions, the navigation drawer, menus and the profile header. Each test builds a
 * fresh home activity, after clearing static state that Firebase, WorkManager and FileProvider
 * keep across tests, and then re-running StartApp.installProviders. Started screens are checked
 * through the shadow activity's queue of started intents, read by next and target after idling the
 * main looper. Background work such as the profile image copy and the push-message path is awaited
 * by polling with real sleeps.
 */
package com.synedor.sharethis.home;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.CHANGE_NETWORK_STATE;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.synedor.sharethis.R;
import com.synedor.sharethis.ShareThisActivity;
import com.synedor.sharethis.activity.AboutApp;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.activity.PrivacyActivity;
import com.synedor.sharethis.activity.ReceiveActivity;
import com.synedor.sharethis.activity.SplashScreen;
import com.synedor.sharethis.backup.Backup;
import com.synedor.sharethis.media.data.MediaDatabaseRefreshWorker;

import app.gallery.AlbumListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The home screen, the launch through the manifest, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The order matters: the permission dialog lists them in this order, the request must match
     * it, and result arrays are read by index against it.
     */
    private static final String[] ALL = {WRITE_EXTERNAL_STORAGE, CAMERA, CHANGE_NETWORK_STATE, GET_ACCOUNTS, ACCESS_FINE_LOCATION};
    private static final String PLAY = "https://play.google.com/store/apps/details?id=com.example.sharefiles";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the home screen stores the header name in; mode 0 is private to the
     * app.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ShareThisActivity", 0);

    @Before
    public void startProviders() throws Exception {
        // Each test is a fresh process, but Robolectric keeps Firebase's and WorkManager's statics.
        for (FirebaseApp old : FirebaseApp.getApps(app)) {
            // Deleting leftover Firebase apps lets the providers set them up again for this test.
            old.delete();
        }
        // Clearing the delegate drops the WorkManager instance kept from an earlier test, so
        // refreshes counts only this test's work.
        WorkManagerImpl.setDelegate(null);
        // Runs after the cleanup above, so it starts from a clean state.
        StartApp.installProviders();
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps each authority's roots in a static cache: a later test's process has others.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so reflection is needed to clear it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Grants only the given permissions; with none, the screen shows its permission dialog on
     * create.
     */
    private ShareThisActivity home(String... granted) {
        shadowOf(app).grantPermissions(granted);
        ShareThisActivity activity = Robolectric.buildActivity(ShareThisActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Activity activity) {
        Intent intent = next(activity);
        // Gives the class name for explicit intents, or the action and data for implicit ones, so
        // both kinds compare as one string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View header(ShareThisActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static boolean albumsShown(ShareThisActivity activity) {
        // The album list shows in the frame only once storage access is granted.
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof AlbumListFragment;
    }

    private int refreshes() throws Exception {
        // Counts the work entries tagged with the refresh worker's class name, so a test can see
        // whether one more was queued.
        return WorkManager.getInstance(app).getWorkInfosByTag(MediaDatabaseRefreshWorker.class.getName()).get().size();
    }

    @Test
    public void launcherEntryStartsSplashWhichOpensHome() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that answers a launcher intent for this package must be the splash
        // screen.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(SplashScreen.class.getName(), launcher);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent homeIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ShareThisActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The delayed hide runs 100 ms after creation and hides the controls view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, splash.findViewById(R.id.fullscreen_content_controls).getVisibility());

        // Built from the very intent the splash screen sent, so home is checked the way it really
        // opens.
        ShareThisActivity home = Robolectric.buildActivity(ShareThisActivity.class, homeIntent).setup().get();
        idle();
        assertEquals("Send", text(home, R.id.sendMode));
    }

    @Test
    public void missingPermissionsAreListedRequestedAndAllGrantedLoadsHome() throws Exception {
        ShareThisActivity activity = home();
        // With nothing granted, home opens an explanation dialog before asking for permissions.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage,Camera,Network,Contact, and GPS required to read and write media file, Scan QR code, "
                + "get account info and start hotspot respectively.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button is what triggers the actual permission request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertArrayEquals(ALL, request.requestedPermissions);
        // The albums stay hidden until a grant result comes back.
        assertFalse(albumsShown(activity));

        int refreshes = refreshes();
        // A new int array is all zeros, which is PERMISSION_GRANTED for all five entries.
        activity.onRequestPermissionsResult(124, ALL, new int[5]);
        idle();
        assertTrue(albumsShown(activity));
        assertEquals("App Version 1.8.47", text(activity, R.id.app_version));
        // A full grant queues exactly one media refresh.
        assertEquals(refreshes + 1, refreshes());
    }

    @Test
    public void storageLoadsAlbumsAndAccountsTheHeaderAloneOrTogether() {
        ShareThisActivity storage = home();
        // Index 0 is storage granted; minus one means denied for the rest.
        storage.onRequestPermissionsResult(124, ALL, new int[]{0, -1, -1, -1, -1});
        idle();
        assertTrue(albumsShown(storage));
        // Storage alone loads albums, but the header version text stays empty.
        assertEquals("", text(storage, R.id.app_version));

        ShareThisActivity accounts = home();
        // Index 3 is account access granted alone: the header fills in but no albums load.
        accounts.onRequestPermissionsResult(124, ALL, new int[]{-1, -1, -1, 0, -1});
        idle();
        assertFalse(albumsShown(accounts));
        assertEquals("App Version 1.8.47", text(accounts, R.id.app_version));

        ShareThisActivity both = home();
        both.onRequestPermissionsResult(124, ALL, new int[]{0, -1, -1, 0, -1});
        idle();
        assertTrue(albumsShown(both));
        assertEquals("App Version 1.8.47", text(both, R.id.app_version));
    }

    @Test
    public void headerShowsStoredNameElseGoogleAccountName() {
        // With no accounts on the device, no name is stored.
        home(ALL);
        assertFalse(prefs.contains("name"));

        // An account of a type other than Google is ignored even though it comes first.
        shadowOf(AccountManager.get(app)).addAccount(new Account("pat@corp.example", "com.example"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("bob.smith@gmail.com", "com.google"));
        // The header shows the part of the Google account name before the at sign, and stores it
        // under the name key.
        assertEquals("bob.smith", text(home(), R.id.Name));
        assertEquals("bob.smith", prefs.getString("name", null));

        // commit writes at once, so the next home reads the stored name instead of the account.
        prefs.edit().putString("name", "Alice").commit();
        assertEquals("Alice", ((TextView) header(home()).findViewById(R.id.Name)).getText().toString());
    }

    @Test
    public void pickedProfileImageIsShownCopiedAndLoadedOnNextStart() throws Exception {
        ShareThisActivity activity = home(ALL);
        // Tapping the header picture asks the gallery for an image.
        header(activity).findViewById(R.id.backdrop).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting into the shadow MediaStore gives a URI whose DATA column holds a file path,
        // which is where the real image bytes are then written.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picked;
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            picked = new File(cursor.getString(0));
        }
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real PNG, so the code that loads it later can decode a drawable from it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        File thumb = new File(Environment.getExternalStorageDirectory(), "ShareThis/.thumbnail/image_profile.jpg");
        // The copy runs off the main thread; waits up to five seconds of real time for the copy to
        // reach full length.
        for (int i = 0; i < 100 && thumb.length() < picked.length(); i++) {
            Thread.sleep(50);
        }
        // The profile file is a byte-for-byte copy of the picked file.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(thumb.toPath()));

        // A new home screen loads the saved picture on start, again in the background, so the loop
        // idles while it waits.
        ImageView backdrop = header(home()).findViewById(R.id.backdrop);
        for (int i = 0; i < 100 && backdrop.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(backdrop.getDrawable());
    }

    @Test
    public void pickedImageWithoutAFilePathLeavesThePictureAsItWas() throws Exception {
        ShareThisActivity activity = home(ALL);
        header(activity).findViewById(R.id.backdrop).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A picker that answers with a content URI of its own, whose provider has no file path column.
        File image = new File(Environment.getExternalStorageDirectory(), "Pictures/me.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // A FileProvider URI has no DATA column, so the picked image has no file path to copy
        // from.
        Uri uri = FileProvider.getUriForFile(app, "com.synedor.sharethis.my.package.name.provider", image);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // The activity keeps running and no profile file is written.
        assertFalse(activity.isFinishing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ShareThis/.thumbnail/image_profile.jpg").exists());
    }

    @Test
    public void toolbarHomeOpensDrawerAndDrawerItemsOpenTheirScreens() {
        ShareThisActivity activity = home(ALL);
        // The toolbar's home button opens the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Sixty frames of 16 ms each; computeScroll steps the drawer's settle animation, which
        // would not move on looper time alone.
        for (int frame = 0; frame < 60; frame++) {  // the frames that animate the drawer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each drawer item starts its screen; target reads and consumes the started intent, so
        // each assertion sees only its own item's intent.
        nav.getMenu().performIdentifierAction(R.id.export_apk, 0);
        assertEquals(Backup.class.getName(), target(activity));
        nav.getMenu().performIdentifierAction(R.id.mysite, 0);
        assertEquals(PrivacyActivity.class.getName(), target(activity));
        nav.getMenu().performIdentifierAction(R.id.nav_play_like, 0);
        assertEquals(Intent.ACTION_VIEW + " " + PLAY, target(activity));
    }

    @Test
    public void sendAndReceiveStartOnlyAfterTheirChecks() throws Exception {
        ShareThisActivity activity = home(ALL);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Sending first asks for storage read access with request code 0.
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting it starts the send screen, with the MODE extra set to false.
        activity.onRequestPermissionsResult(0, new String[]{READ_EXTERNAL_STORAGE}, new int[]{0});
        Intent send = next(activity);
        assertEquals(FileSendActivity.class.getName(), send.getComponent().getClassName());
        assertFalse(send.getBooleanExtra("MODE", true));

        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        // While this app may not write system settings, receiving opens the write-settings screen
        // for this package instead.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        nav.getMenu().performIdentifierAction(R.id.nav_receive, 0);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:com.synedor.sharethis", target(activity));
        // Once allowed, receiving goes straight to the receive screen.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        nav.getMenu().performIdentifierAction(R.id.nav_receive, 0);
        assertEquals(ReceiveActivity.class.getName(), target(activity));
        // With read access already granted, the send button starts the send screen directly, with
        // no request first.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.sendMode).performClick();  // logs SELECT_CONTENT first
        assertEquals(FileSendActivity.class.getName(), target(activity));
        // No analytics log entry under the FA tag may be an error.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            assertTrue(item.msg, item.type < android.util.Log.ERROR);
        }
        activity.findViewById(R.id.btn_backup).performClick();
        assertEquals(Backup.class.getName(), target(activity));
    }

    @Test
    public void optionsMenuAndPopupOpenTheirTargets() throws Exception {
        ShareThisActivity activity = home(ALL);
        shadowOf(activity).clickMenuItem(R.id.mysite);
        assertEquals(PrivacyActivity.class.getName(), target(activity));
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW + " " + PLAY, target(activity));
        shadowOf(activity).clickMenuItem(R.id.aboutus);
        assertEquals(Intent.ACTION_VIEW + " https://about.example/#/home", target(activity));
        shadowOf(activity).clickMenuItem(R.id.like_facebook);
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/examplepage/", target(activity));
        // With this package installed, the same menu item switches from the web page to the
        // app-scheme page link.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        shadowOf(activity).clickMenuItem(R.id.like_facebook);
        assertEquals(Intent.ACTION_VIEW + " fb://page/YOUR_FACEBOOK_PAGE_ID", target(activity));

        // Opens the popup menu anchored on the status view; its entries live in a separate window.
        activity.showMenu(activity.findViewById(R.id.status_view));
        idle();
        clickText("Home");
        assertEquals(ShareThisActivity.class.getName(), target(activity));
    }

    /** Clicks the list item showing label in any window (the popup menu's list). */
    private static void clickText(String label) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View item = find(windows.getRootView(name), label);
            // Stops at the direct child of the AdapterView, since only that view has a list
            // position.
            while (item != null && item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
                item = (View) item.getParent();
            }
            if (item != null && item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no list shows " + label);
    }

    private static View find(View view, String label) {
        // contentEquals compares against any CharSequence, so styled text also matches.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void statusBroadcastShowsItsText() {
        ShareThisActivity activity = home(ALL);
        // The status view shows the extra's text from this broadcast action.
        app.sendBroadcast(new Intent("action_update_receiver").putExtra("extra_data", "Connected to Pixel"));
        idle();
        assertEquals("Connected to Pixel", text(activity, R.id.status_view));
    }

    @Test
    public void privacyLoadsItsUrlAndHidesProgressAtFullLoad() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView webView = privacy.findViewById(R.id.webview);
        ProgressBar progress = privacy.findViewById(R.id.webview_progress_bar);
        assertEquals("https://app.example/#/privacy", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // At 60 percent the progress bar is still visible; only a full load hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aboutScreenHasItsToolbarAsActionBar() {
        AboutApp about = Robolectric.buildActivity(AboutApp.class).setup().get();
        assertNotNull(about.findViewById(R.id.toolbar));
        assertNotNull(about.getSupportActionBar());
    }

    @Test
    public void pushMessageAndNewTokenReachTheMessagingServiceThroughTheReceiver() throws Exception {
        // The system's part: it binds the app's one service that resolves MESSAGING_EVENT.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().get();
        // Registers the service's binder so that a bind by the receiver for this intent reaches
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(app, name), service.onBind(event));

        // Play services' broadcast of a push message to the app's package.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("google.message_id", "m-1").putExtra("greeting", "hello"));
        // Delivery happens on background threads, so waits for the service's third log line.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MyFMService").size() < 3; i++) {
            idle();
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFMService");
        // The first log line is the message id and the third is the data payload; the second is
        // not checked.
        assertEquals("FCM Message Id: m-1", logs.get(0).msg);
        assertEquals("FCM Data Message: {greeting=hello}", logs.get(2).msg);

        // The instance-id library's own hand-over of a new token: wrapped, to its receiver.
        app.sendBroadcast(new Intent(app, FirebaseInstanceIdReceiver.class).setAction("com.google.firebase.MESSAGING_EVENT")
                .putExtra("wrapped_intent", new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1")));
        // FirebaseMessaging queues the subscription (on its own thread) until the server takes it:
        // never, here.
        SharedPreferences store = app.getSharedPreferences("com.google.android.gms.appid", 0);
        for (int i = 0; i < 100 && !store.getString("topic_operation_queue", "").contains("S!friendly_engage"); i++) {
            idle();
            Thread.sleep(50);
        }
        // The service logs the token it was given.
        assertEquals("token-1", ShadowLog.getLogsForTag("NEW_TOKEN").get(0).msg);
        assertTrue(store.getString("topic_operation_queue", "").contains("S!friendly_engage"));
    }
}
