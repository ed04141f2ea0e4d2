/*
 * Robolectric tests drive the send screen's five tabs and check that picking and unpicking rows on
 * the Files, Apps and Music tabs moves three things together: the per-tab count, the Next button
 * and the activity's selection list. Each test first builds the device state through
 * SendTestSupport, then launches the activity. It switches pages with showPage and finds rows by
 * their label text with row. File tests write real files under external storage, and app tests
 * register packages with the shadow package manager. The music test relies on the single audio row
 * of the media provider registered in setUp.
 */
package com.synedor.sharethis.send;

import static com.synedor.sharethis.send.SendTestSupport.launch;
import static com.synedor.sharethis.send.SendTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synedor.sharethis.FileUtils;
import com.synedor.sharethis.R;
import com.synedor.sharethis.activity.FileSendActivity;
import com.synedor.sharethis.fragment.FileExplorerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The send screen: the five tabs, and picking from the Files, Apps and Music tabs. */
@RunWith(RobolectricTestRunner.class)
public class SendPickTest {
    /**
     * Each test assigns this once the screen is up, and the helpers below read its views, so they
     * must not run before that.
     */
    private FileSendActivity activity;

    @Before
    public void setUp() {
        // The gateway, the location provider and the media provider must all be in place before
        // any test builds the activity.
        SendTestSupport.deviceOnLoopbackNetwork();
    }

    /**
     * A tab label holds the tab name, a newline and the count picked from that tab in brackets, so
     * "Files\n(1)" means one file picked there.
     */
    private String tab(int index) {
        TabLayout tabs = activity.findViewById(R.id.viewpager_tab);
        return tabs.getTabAt(index).getText().toString();
    }

    /**
     * The floating button's text counts the whole selection, as in "1 Next" after one pick.
     */
    private String nextButton() {
        return ((TextView) activity.findViewById(R.id.btn_fab)).getText().toString();
    }

    private void showPage(int index) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(index, false);
        // Passing false for smooth scroll switches the page at once, and settle then runs the main
        // looper so the page's fragment can fill its list.
        settle();
    }

    /** The row of a list whose label view reads the given text. */
    private static View row(RecyclerView list, int labelId, String label) {
        // Only rows already laid out are searched, since getChildCount counts attached views
        // rather than adapter items. A label that is off screen fails with an AssertionError
        // naming it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(labelId)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String label(RecyclerView list, int position, int labelId) {
        // The position is a child index, which matches the adapter position only while the list
        // sits at its top, as it does right after loading.
        return ((TextView) list.getChildAt(position).findViewById(labelId)).getText().toString();
    }

    @Test
    public void filesTabBrowsesFoldersFirstAndSelects() throws Exception {
        // c.txt and a.txt are written out of name order, plus b_dir holding one file, so the
        // listing shows both ordering rules at once.
        File root = new File(Environment.getExternalStorageDirectory(), "pick");
        SendTestSupport.randomFile(root, "c.txt", 10);
        SendTestSupport.randomFile(root, "a.txt", 10);
        SendTestSupport.randomFile(new File(root, "b_dir"), "inner.txt", 10);
        // The fragment starts browsing at this static path, so it has to be set before launch.
        FileExplorerFragment.currentPath = root.getPath();
        activity = launch(false).get();
        // Five tabs, Files first and Music last, all with zero picked.
        assertEquals("Files\n(0)", tab(0));
        assertEquals("Music\n(0)", tab(4));
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.viewpager_tab)).getTabCount());
        assertEquals("0 Next", nextButton());
        showPage(0);

        RecyclerView list = activity.findViewById(R.id.list);
        // There are three entries, and b_dir is at 0 ahead of a.txt at 1 even though "a" sorts
        // before "b", so folders lead and files follow by name.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("b_dir", label(list, 0, R.id.item_app_label));
        assertEquals("a.txt", label(list, 1, R.id.item_app_label));
        LinearLayout crumbs = activity.findViewById(R.id.file_manager_back);
        // There is one breadcrumb per path segment. A path like /x/y/pick splits into "", x, y and
        // pick, which is four parts and so three crumbs, the first labelled Root.
        assertEquals(root.getPath().split("/").length - 1, crumbs.getChildCount());
        assertEquals("Root", ((TextView) crumbs.getChildAt(0)).getText().toString());

        // Tapping a file row selects it at once, and the tab count, the button and the selection
        // list all move to one.
        row(list, R.id.item_app_label, "a.txt").performClick();
        assertEquals("Files\n(1)", tab(0));
        assertEquals("1 Next", nextButton());
        assertEquals(new File(root, "a.txt"), activity.getSelectedItems().get(0).getFile());

        // Into the folder, then back up through its breadcrumb: the rebuilt list still deselects.
        row(list, R.id.item_app_label, "b_dir").performClick();
        settle();
        // Opening a folder adds a fragment tagged CHILD, and the same list view then shows the
        // folder's single file.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CHILD"));
        assertEquals("inner.txt", label(list, 0, R.id.item_app_label));
        // The last crumb leads back to pick, and the list rebuilds with its three entries.
        crumbs.getChildAt(crumbs.getChildCount() - 1).performClick();
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        // This tap removes a.txt, which shows the selection outlived the rebuilt adapter.
        row(list, R.id.item_app_label, "a.txt").performClick();
        assertEquals("Files\n(0)", tab(0));
        assertEquals("0 Next", nextButton());
        assertTrue(activity.getSelectedItems().isEmpty());
    }

    @Test
    public void filesTabStartsAtThePathExtraThenOpensFoldersAndShowsEveryFilesDetails() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "extra");
        File other = SendTestSupport.randomFile(root, "notes.qqz", 3000);  // no known MIME type
        SendTestSupport.randomFile(new File(root, "b_dir"), "inner.txt", 10);
        // Here the start folder comes from the path extra rather than from the static currentPath,
        // and MODE is false as in launch(false).
        Intent intent = new Intent(SendTestSupport.context(), FileSendActivity.class).putExtra("MODE", false).putExtra("path", root.getPath());
        activity = Robolectric.buildActivity(FileSendActivity.class, intent).setup().get();
        // setup() leaves posted work pending, so the looper is settled before the list is read.
        settle();
        showPage(0);
        RecyclerView list = activity.findViewById(R.id.list);
        View row = row(list, R.id.item_app_label, "notes.qqz");
        // The details line joins size and modified date with a bar. Both are read through
        // FileUtils, so neither format is hard-coded, and a file with no known type still gets an
        // icon.
        assertEquals(FileUtils.formatFileSize(other.getPath()) + "|" + FileUtils.formatModifiedDate(other.getPath()),
                ((TextView) row.findViewById(R.id.media_details_file_expolor)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.item_app_icon)).getDrawable());

        row(list, R.id.item_app_label, "b_dir").performClick();
        settle();
        // Tapping the folder opens it in place, and the same list now holds only inner.txt.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("inner.txt", label(list, 0, R.id.item_app_label));
    }

    private static void installLauncherApp(String packageName, String label) throws Exception {
        // The app's sourceDir and publicSourceDir point at a real 100-byte file under apks, so the
        // app has an apk file to send.
        File apk = SendTestSupport.randomFile(new File(Environment.getExternalStorageDirectory(), "apks"), packageName + ".apk", 100);
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.sourceDir = apk.getPath();
        app.publicSourceDir = apk.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = app;
        // The grid shows this label, which is what row() matches on.
        launcher.nonLocalizedLabel = label;
        android.content.pm.PackageManager pm = SendTestSupport.context().getPackageManager();
        shadowOf(pm).installPackage(info);
        // The launcher entry is bound to the MAIN/LAUNCHER intent, so the app only shows up in
        // queries for launchable apps.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Test
    public void appsTabSelectsApkAndReloadsOnPackageChange() throws Exception {
        installLauncherApp("com.example.notes", "Notes");
        activity = launch(false).get();
        showPage(1);
        // Apps load off the main thread, so the test polls until the grid has an adapter and at
        // least one laid-out row.
        SendTestSupport.waitUntil("apps", 10000, () -> {
            RecyclerView grid = activity.findViewById(R.id.apps_grid);
            return grid.getAdapter() != null && grid.getChildCount() > 0;
        });
        RecyclerView grid = activity.findViewById(R.id.apps_grid);
        // This is the count before any change, so the reload below can be checked to add exactly
        // the one new app.
        int before = grid.getAdapter().getItemCount();
        row(grid, R.id.item_app_label, "Notes").performClick();
        settle();
        assertEquals("Apps\n(1)", tab(1));
        // The picked item is named from the launcher label plus .apk, while its file is the
        // package's apk path.
        assertEquals("Notes.apk", activity.getSelectedItems().get(0).getName());
        assertTrue(activity.getSelectedItems().get(0).getFile().getPath().endsWith("com.example.notes.apk"));

        // Away and back: the fragment gets a new adapter over the kept list, and deselects on it.
        showPage(4);
        showPage(1);
        SendTestSupport.waitUntil("apps again", 10000, () -> ((RecyclerView) activity.findViewById(R.id.apps_grid)).getChildCount() > 0);
        grid = activity.findViewById(R.id.apps_grid);
        View notes = row(grid, R.id.item_app_label, "Notes");
        // The visible checkbox shows that the selection carried over to the new adapter, so the
        // tap that follows removes it.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.checkbox).getVisibility());
        notes.performClick();
        assertEquals("Apps\n(0)", tab(1));
        assertTrue(activity.getSelectedItems().isEmpty());

        installLauncherApp("com.example.maps", "Maps");
        // The package-added broadcast for the second app must make the grid reload to before + 1
        // items.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        SendTestSupport.waitUntil("reload", 10000, () -> {
            RecyclerView g = activity.findViewById(R.id.apps_grid);
            return g.getAdapter().getItemCount() == before + 1;
        });
    }

    @Test
    public void appsTabTapOnAnAppWhoseApkIsGoneSelectsNothing() throws Exception {
        installLauncherApp("com.example.gone", "Gone");
        activity = launch(false).get();
        showPage(1);
        SendTestSupport.waitUntil("apps", 10000, () -> ((RecyclerView) activity.findViewById(R.id.apps_grid)).getChildCount() > 0);
        // The apk is deleted after the grid has listed the app, so the tap finds no file behind
        // it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "apks/com.example.gone.apk").delete());
        row(activity.findViewById(R.id.apps_grid), R.id.item_app_label, "Gone").performClick();
        settle();
        // Nothing is picked: the tab count stays at zero and the selection list is empty.
        assertEquals("Apps\n(0)", tab(1));
        assertTrue(activity.getSelectedItems().isEmpty());
    }

    @Test
    public void musicTabListsAudioAndSelects() {
        activity = launch(false).get();
        showPage(4);
        RecyclerView songs = activity.findViewById(R.id.frag_music);
        // MediaStoreStandIn answers audio queries with exactly one row, so exactly one song is
        // listed.
        assertEquals(1, songs.getAdapter().getItemCount());
        View song = row(songs, R.id.media_name, "song1.mp3");
        // The duration column holds 185000 milliseconds, which is 185 seconds or 3 minutes 5
        // seconds, shown as 03:05.
        assertEquals("03:05", ((TextView) song.findViewById(R.id.media_details)).getText().toString());
        song.performClick();
        settle();
        assertEquals("Music\n(1)", tab(4));
        assertEquals("1 Next", nextButton());
        // The picked file is the song's _data path.
        assertEquals(SendTestSupport.MediaStoreStandIn.SONG_PATH, activity.getSelectedItems().get(0).getFile().getPath());
        // The row is looked up again before its checkbox is read, since the list may have rebound
        // its views after the selection.
        song = row(songs, R.id.media_name, "song1.mp3");
        assertEquals(View.VISIBLE, song.findViewById(R.id.checkbox).getVisibility());
        // A second tap on the same song deselects it and both counts return to zero.
        song.performClick();
        assertEquals("Music\n(0)", tab(4));
        assertEquals("0 Next", nextButton());
    }
}
