/*
 * Drives the backup screen end to end under Robolectric, then checks BackupUtils' size and date
 * formats and the backup list adapter on its own. Each test starts with two fake launcher apps
 * whose source files are real package archives written to a temporary folder. The screen loads its
 * lists on a background thread, so tests poll the main looper through awaitList before reading
 * rows. Helpers read rows by adapter position and match them by a text view's content, so
 * assertions never depend on a row's index in the list.
 */
package com.synedor.sharethis.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synedor.sharethis.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

/** The backup screen through backup.Backup, then BackupUtils' formats and the list's edge cases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BackupTest {
    // Real APKs: `aapt package -M AndroidManifest.xml -I framework-res.apk -F x.apk` with package
    // com.test.alpha / com.test.beta, versionName 1.0 / 2.1, label Alpha / Beta.
    private static final String ALPHA = "UEsDBBQAAgAIAAAAIQBWQI1n2wEAAKQEAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSu24TQRSG//H6JnIzIYkCBCoqJOwQpSB0QBdFaSJRUGFywStsY6031HmEFDxCasRjpKCiTsEzUCPBd2bH8WRDJJj173Pmn3P55+wmauqsKjmt6VtFWtZ0jSL/HtgEb8Ap+AK+gx/gJ9h20i54Cz6Dc3ABfoE6dVfAQ7ABdsCMPulQmcZK9VFDveL/AOb6ya66GviT29qHGaArVR9mj4wPen0lWrr7D1GTbsPL2nPYlP3fa7aUE5npPXx+Q0yNbl29g+2za+APics4TbHSY/XIzdH1XB2eMTp7RA+IHKtdim+HW3TgR3TrcHJIXOdaXfluI/h94rpeo7QKY3pyHRGZUemljv1EDm6Yxf/kTN9J0+sfwh95fTncfNDeZldwdrs+1XtYKdFTmHW8Ot6694t9RRva8lWPybPcJ8Cmbd+FTcIUptQ3ldPJv4iqSyeuqUfY+xXn1kBWc24MZvFHwMl+Le5rHaXfrIbvyh7+a8TbmsNf4mmEaTeDtTP8lguc2YXCTxYm9aK4B4FL/BdVxLXC+S0/t4KbD9yM/+Y953ONmy3lmt4dbDXSuxj0ViK91UjHcuBqJW1JmEm5lvV4FsXbuhN6uKhH3XOFtqWoXjlvwtdLM3YlfvJO/gBQSwECFwMUAAIACAAAACEAVkCNZ9sBAACkBAAAEwAAAAAAAAAAACAAtoEAAAAAQW5kcm9pZE1hbmlmZXN0LnhtbFBLBQYAAAAAAQABAEEAAAAMAgAAAAA=";
    private static final String BETA = "UEsDBBQAAgAIAAAAIQDnnDEO1wEAAKAEAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSu07cQBSG/1nvTVwXskiELF2qSOySKAVJmXQookGiSJUNVyvssvKa1HmEFHkAniDiMaipU/AMlDTkO+Mxa0yQwti/58x/br+PHamps6rk1NFFRVrSZI0K9gp4Cz6Dn+A3uARX4BpsOmkLfAG/wAX4A25Albpt0AHrYBNM67v2lWisWCca6iPPPZiHni31NfCeBe3CDNAV6xhmm4xv2rkXLT3/j6i82/Cu9ix7zPnfNVtKiUx0CJ8+ElOjW19fYY85NbCHxCV4Y3bplY7ITdH1Xj2uMTqPiB4QOVa3FN8Nb9GDH9Gth2efuN6DuvLdRvC7xPW9RmkZxvSkOiAyodIHnfqJ7D0yi6fkTL5J0+sfwh94famfZaa9yynjun4uNkMp0hvOr7HqPNexM0gVPO98zVOyLHMN2Kztr7A5mL6Y6qYxn3sVlXlt6Ydr6iX7i4pzHZDUnBuDGewRcLK7xbtaP+mW1fA9OcOfF3hbs9htrkaYdDPs5sNuucDZPp/Z0XxerxC3GrjI/01ZXCv4p9jnAjcXuGn/v3vO5xo3U8o1vZ/8BCZ6F4PeSkFvtaBjKXC1krYozKRcy3psFOJtPQs9XKFH3XOZtnahXjkv5+ulGbsSn3+Tv1BLAQIXAxQAAgAIAAAAIQDnnDEO1wEAAKAEAAATAAAAAAAAAAAAIAC2gQAAAABBbmRyb2lkTWFuaWZlc3QueG1sUEsFBgAAAAABAAEAQQAAAAgCAAAAAA==";
    /**
     * Fixed install and update times given to every fake package, so the expected description text
     * can be rebuilt with BackupUtils.formatDate.
     */
    private static final long INSTALLED = 1_600_000_000_000L;
    private static final long UPDATED = 1_650_000_000_000L;

    /**
     * Holds the package archives and sized files; JUnit deletes the folder after each test, so
     * nothing leaks between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File alphaApk;
    private File betaApk;

    /**
     * Writes both archives before registering the packages, because each package's source path
     * must point at an existing file for the size display and the copy to work.
     */
    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alphaApk = writeApk("alpha.apk", ALPHA);
        betaApk = writeApk("beta.apk", BETA);
        install("com.test.alpha", "Alpha", "1.0", alphaApk);
        install("com.test.beta", "Beta", "2.1", betaApk);
    }

    @Test
    public void appListShowsLauncherAppsSortedFiltersAndReloadsOnPackageChange() throws Exception {
        Backup backup = open(true);
        RecyclerView grid = awaitList(backup, R.id.apps_grid, 2);
        List<String> labels = labels(grid, R.id.item_app_label);
        List<String> sorted = new ArrayList<>(labels);
        // A null comparator sorts by natural String order, so the list must already be sorted by
        // label for the two lists to match.
        sorted.sort(null);
        assertEquals(sorted, labels);
        assertTrue(labels.containsAll(Arrays.asList("Alpha", "Beta")));
        View alpha = row(grid, R.id.item_app_label, "Alpha");
        assertEquals("com.test.alpha", text(alpha, R.id.item_app_pkg_name));
        // The size is computed from the same archive file that the package's source path names, so
        // a display that reads any other file would differ.
        assertEquals(BackupUtils.formatFileSize(alphaApk.getPath()), text(alpha, R.id.item_app_size));
        assertEquals("Version:1.0 Ins/Update: " + BackupUtils.formatDate(INSTALLED) + "/" + BackupUtils.formatDate(UPDATED),
                text(alpha, R.id.item_app_pkg_des));
        assertNotNull(((ImageView) alpha.findViewById(R.id.item_app_icon)).getDrawable());

        EditText search = backup.findViewById(R.id.etSearch);
        // Mixed case that still matches shows the filter ignores case on labels.
        search.setText("aLPh");
        assertEquals(Arrays.asList("Alpha"), labels(grid, R.id.item_app_label));
        // Matches only the package name, not the label, so the filter also searches package names.
        search.setText("TEST.BETA");
        assertEquals(Arrays.asList("Beta"), labels(grid, R.id.item_app_label));
        search.setText("");
        assertEquals(labels, labels(grid, R.id.item_app_label));

        // The new package reuses the beta archive; only its label and package name differ, which
        // is all the reload check needs.
        install("com.test.gamma", "Gamma", "3.0", betaApk);
        // The package-added broadcast is what makes the screen reload; without it the new package
        // would not appear.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.gamma")));
        // Waits for one more row than before, so the poll ends only after the reload has finished.
        grid = awaitList(backup, R.id.apps_grid, labels.size() + 1);
        assertTrue(labels(grid, R.id.item_app_label).contains("Gamma"));
    }

    @Test
    public void tappingAnAppCopiesItsApkToTheBackupFolder() throws Exception {
        Backup backup = open(true);
        RecyclerView grid = awaitList(backup, R.id.apps_grid, 2);
        row(grid, R.id.item_app_label, "Alpha").performClick();
        // The backup file is named label, dash, version name, plus the archive suffix, and its
        // bytes must match the source archive exactly.
        assertArrayEquals(bytes(alphaApk), bytes(new File(backupDir(), "Alpha-1.0.apk")));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("has been created"));
        row(grid, R.id.item_app_label, "Beta").performClick();
        assertArrayEquals(bytes(betaApk), bytes(new File(backupDir(), "Beta-2.1.apk")));
        // Two taps give exactly two files, so no extra file is written per tap.
        assertEquals(2, backupDir().list().length);
    }

    @Test
    public void backupListInstallsOnTapAndDeletesOnLongPress() throws Exception {
        File dir = backupDir();
        dir.mkdirs();
        File alphaBackup = new File(dir, "Alpha-1.0.apk");
        File betaBackup = new File(dir, "Beta-2.1.apk");
        Files.copy(alphaApk.toPath(), alphaBackup.toPath());
        Files.copy(betaApk.toPath(), betaBackup.toPath());
        // An activity that accepts ACTION_VIEW of package archives over content URIs, so the
        // install intent the screen sends resolves to something.
        ComponentName installer = new ComponentName("com.test.installer", "com.test.installer.Install");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);

        Backup backup = open(true);
        ((BottomNavigationView) backup.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.backup_list);
        // Selecting the backup tab loads the folder's files on a background thread; two rows means
        // both copied files were found.
        RecyclerView list = awaitList(backup, R.id.backup_list_recycler, 2);
        assertEquals("Backup List", backup.getSupportActionBar().getTitle());
        View alpha = row(list, R.id.item_app_backup_file_name, "Alpha-1.0.apk");
        assertEquals(BackupUtils.formatFileSize(alphaBackup.getPath()), text(alpha, R.id.item_app_backup_file_size));
        assertEquals(BackupUtils.formatDate(alphaBackup.lastModified()), text(alpha, R.id.item_app_backupList_des));
        assertEquals("Installed Version:1.0", text(alpha, R.id.item_app_backupList_installed));
        assertNotNull(((ImageView) alpha.findViewById(R.id.item_app_backup_icon)).getDrawable());

        alpha.performClick();
        // A tap on a backup row sends a view intent for the file, to be handled by an installer.
        Intent install = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI comes from the app's FileProvider authority and carries a read grant, so the
        // installer can open a file it does not own.
        assertEquals("com.synedor.sharethis.my.package.name.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the provider with the intent's URI gives back the display name and size of the
        // exact file that was tapped.
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Alpha-1.0.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(alphaApk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // A long press opens a popup menu, not a dialog; its list sits inside the popup window's
        // content view.
        row(list, R.id.item_app_backup_file_name, "Beta-2.1.apk").performLongClick();
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals("Install", menu.getAdapter().getItem(0).toString());
        assertEquals("Delete", menu.getAdapter().getItem(1).toString());
        // Position 1 is the Delete entry; it only asks for confirmation, and the file stays until
        // the positive button is pressed.
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the confirmed file is gone, and the list drops its row without a reload from the
        // test.
        assertFalse(betaBackup.exists());
        assertTrue(alphaBackup.exists());
        assertEquals(Arrays.asList("Alpha-1.0.apk"), labels(list, R.id.item_app_backup_file_name));
    }

    @Test
    public void onCreateOpensUnknownSourcesSettingsOnlyWhileInstallsAreBlocked() {
        // With package installs not allowed, creating the screen sends the user to the
        // unknown-sources settings for this package.
        Backup backup = open(false);
        ShadowActivity.IntentForResult settings = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.synedor.sharethis"), settings.intent.getData());
        assertEquals(1234, settings.requestCode);

        // When installs are allowed, no settings screen is started at all.
        assertNull(shadowOf(open(true)).getNextStartedActivityForResult());
    }

    @Test
    public void fileSizesUseKbMbGbWithTwoDecimalsTruncated() throws Exception {
        // A path that does not exist gives a zero size, not an exception.
        assertEquals("0 KB", BackupUtils.formatFileSize(new File(tmp.getRoot(), "missing").getPath()));
        // 1,000,000 bytes divided by 1024 is 976.5625 KB, which shows as 976.56 after truncation
        // to two decimals.
        assertEquals("976.56 KB", BackupUtils.formatFileSize(sized(1_000_000L)));
        // 1,572,864 bytes is 1.5 times 1,048,576, so it crosses into megabytes.
        assertEquals("1.5 MB", BackupUtils.formatFileSize(sized(1_572_864L)));
        // An exact whole value drops its decimals entirely, giving 1 rather than 1.00.
        assertEquals("1 MB", BackupUtils.formatFileSize(sized(1_048_576L)));
        // Whole megabytes only: 1536 MB plus 1 MB less one byte is still 1.5 GB.
        assertEquals("1.5 GB", BackupUtils.formatFileSize(sized(1_610_612_736L + 1_048_575L)));
    }

    @Test
    public void datesUseTheDefaultTimeZoneInMediumStyle() {
        // The default time zone is process-wide, so it is restored in finally to keep other tests
        // unaffected.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            String utc = BackupUtils.formatDate(1_614_870_367_000L); // 2021-03-04 15:06:07 UTC
            assertTrue(utc, utc.startsWith("Mar 4, 2021") && utc.contains("3:06:07") && utc.endsWith("PM"));
            // Nine hours ahead of UTC moves the same instant past midnight, so the day goes up by
            // one and the afternoon time becomes early morning.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
            String tokyo = BackupUtils.formatDate(1_614_870_367_000L);
            assertTrue(tokyo, tokyo.startsWith("Mar 5, 2021") && tokyo.contains("12:06:07") && tokyo.endsWith("AM"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void withNoBackupFolderTheListShowsNoBackupFound() {
        Backup backup = open(true);
        ((BottomNavigationView) backup.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.backup_list);
        // With no backup folder the adapter still holds one row, the empty-state row.
        RecyclerView list = awaitList(backup, R.id.backup_list_recycler, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("No Backup found", text(list.getChildAt(0), R.id.empty_txt_view));
        // An existing but empty folder lists no rows at all.
        assertEquals(0, new BackupListAdapter(app, new File[0], false, false).getItemCount());
    }

    @Test
    public void rowsAfterTheHeaderShowAndHandTheirOwnFileAndOnlyWhatItHolds() throws Exception {
        // A file with the archive suffix that holds only plain text, 13 bytes long.
        File notApk = tmp.newFile("notes.apk");
        Files.write(notApk.toPath(), "not a package".getBytes());
        // Removing the beta package leaves its archive on disk but no installed package for it to
        // match.
        shadowOf(app.getPackageManager()).removePackage("com.test.beta");
        // With the third argument true the adapter reports one row more than it has files, and
        // file rows start at position 1.
        BackupListAdapter adapter = new BackupListAdapter(app, new File[] {alphaApk, betaApk, notApk}, true, false);
        List<File> tapped = new ArrayList<>();
        adapter.setListener(new FileActionListener() {
            @Override public void onFileClick(File file) { tapped.add(file); }
            @Override public void onFileLongClick(File file, View view) { tapped.add(file); }
        });
        assertEquals(4, adapter.getItemCount());
        // One row view, bound in turn to each file row as a scrolling list reuses it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(1));
        // Position 1 binds the first file, whose package is still installed, so its installed
        // version shows.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("alpha.apk", text(holder.itemView, R.id.item_app_backup_file_name));
        assertEquals("Installed Version:1.0", text(holder.itemView, R.id.item_app_backupList_installed));
        holder.itemView.performClick();
        adapter.onBindViewHolder(holder, 2);
        assertEquals("beta.apk", text(holder.itemView, R.id.item_app_backup_file_name));
        // Binding the same holder again must clear the installed version left by the previous
        // file.
        assertEquals("", text(holder.itemView, R.id.item_app_backupList_installed));
        holder.itemView.performLongClick();
        adapter.onBindViewHolder(holder, 3);
        assertEquals("notes.apk", text(holder.itemView, R.id.item_app_backup_file_name));
        // 13 bytes divided by 1024 is about 0.0127 KB, truncated to 0.01.
        assertEquals("0.01 KB", text(holder.itemView, R.id.item_app_backup_file_size));
        assertEquals("", text(holder.itemView, R.id.item_app_backupList_installed));
        // A file that does not parse as a package gets no icon, and no icon is left over from the
        // previous bind.
        assertNull(((ImageView) holder.itemView.findViewById(R.id.item_app_backup_icon)).getDrawable());
        holder.itemView.performClick();
        // Each click and long click hands back the file bound at that moment, in the order they
        // happened.
        assertEquals(Arrays.asList(alphaApk, betaApk, notApk), tapped);
    }

    @Test
    public void tappingAnAppUninstalledMeanwhileMakesNoBackup() throws Exception {
        Backup backup = open(true);
        RecyclerView grid = awaitList(backup, R.id.apps_grid, 2);
        // The package goes away after the grid has loaded, so the row for it is still on screen
        // when tapped.
        shadowOf(app.getPackageManager()).removePackage("com.test.alpha");
        row(grid, R.id.item_app_label, "Alpha").performClick();
        idle();
        // No backup file is made for a package that is no longer installed.
        assertFalse(new File(backupDir(), "Alpha-1.0.apk").exists());
    }

    @Test
    public void searchRunsOnceAKeystrokeAfterAReload() throws Exception {
        Backup backup = open(true);
        int before = awaitList(backup, R.id.apps_grid, 2).getAdapter().getItemCount();
        install("com.test.gamma", "Gamma", "3.0", betaApk);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.gamma")));
        // Waiting for the extra row makes sure the reload is done before typing.
        RecyclerView grid = awaitList(backup, R.id.apps_grid, before + 1);
        ((EditText) backup.findViewById(R.id.etSearch)).setText("gAm");
        assertEquals(Arrays.asList("Gamma"), labels(grid, R.id.item_app_label));
        // Exactly one log of the query means one text change runs the filter once, even after a
        // reload; a count above one would mean it ran twice.
        assertEquals(1, ShadowLog.getLogsForTag("Search").stream().filter(log -> log.msg.equals("gAm")).count());
    }

    /**
     * Grants the install-request permission and sets whether installs may be requested before the
     * activity is created, since the screen checks this in onCreate.
     */
    private Backup open(boolean installsAllowed) {
        shadowOf(app).grantPermissions(android.Manifest.permission.REQUEST_INSTALL_PACKAGES);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(installsAllowed);
        // setup takes the activity through create, start and resume, then idle runs what it posted
        // to the main looper.
        Backup backup = Robolectric.buildActivity(Backup.class, new Intent(app, Backup.class)).setup().get();
        idle();
        return backup;
    }

    /**
     * Registers a package with a launcher activity, so that a query for launcher apps returns it
     * with this label, version and source file.
     */
    private void install(String pkg, String label, String version, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.firstInstallTime = INSTALLED;
        info.lastUpdateTime = UPDATED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The loader runs on a background thread; waits until the list holds at least min rows. */
    private static RecyclerView awaitList(Backup backup, int id, int min) {
        // At most 500 rounds of 50 ms looper time plus 10 ms real sleep, which gives the
        // background loader some five seconds of real time.
        for (int i = 0; i < 500; i++) {
            idle();
            RecyclerView list = backup.findViewById(id);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= min) {
                return list;
            }
            try {
                // The real sleep lets the background thread run; advancing only the looper clock
                // would not.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("list " + id + " never got " + min + " rows");
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs every task that falls due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, which is why the
     * class asks for a tall screen so every row fits.
     */
    private static List<String> labels(RecyclerView list, int textId) {
        idle();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(text(list.findViewHolderForAdapterPosition(i).itemView, textId));
        }
        return labels;
    }

    /**
     * Returns the first row whose text view matches the label, and fails the test when none does.
     */
    private static View row(RecyclerView list, int textId, String label) {
        idle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (label.equals(text(row, textId))) return row;
        }
        throw new AssertionError("no row " + label);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when there is
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static File backupDir() {
        // The folder the screen copies backups into and reads the backup list from, under external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), "shareThis/backup");
    }

    private File writeApk(String name, String base64) throws Exception {
        File apk = tmp.newFile(name);
        // Writes the decoded archive bytes as they are; the test only needs a file that parses as
        // a package.
        Files.write(apk.toPath(), Base64.getDecoder().decode(base64));
        return apk;
    }

    /**
     * setLength makes a file of exactly that length without writing its contents, so gigabyte
     * sizes cost almost no disk.
     */
    private String sized(long length) throws Exception {
        File file = tmp.newFile();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file.getPath();
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }
}
