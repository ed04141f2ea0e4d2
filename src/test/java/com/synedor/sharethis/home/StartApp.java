/*
 * Drives the app from launch to a saved screenshot inside one Robolectric test. start() first
 * prepares the application: it sets the process name, creates the content providers and grants
 * permissions. It then resolves the launcher activity, starts it through start(Intent), and starts
 * whatever activity that one launched, treating it as the home screen. After the main looper
 * idles, every shown window root is printed with printTexts and drawn onto one bitmap.
 * installProviders is called before any activity is built.
 */
package com.synedor.sharethis.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start command (see README): starts the app the way Android does, under Robolectric.
 * Creates the manifest's content providers as a device does, resolves the MAIN/LAUNCHER activity
 * from the manifest, starts it, follows the activity it starts through its lifecycle, prints the
 * texts on screen and saves the screen to target/screen-home.png. Grants only the permissions named in -Dgrant=NAME,NAME (short names
 * such as CAMERA or full android.permission names).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device names the app's process after its package; Robolectric leaves it null, and
        // WorkManager then takes this for a secondary process that never runs the media workers.
        app.getApplicationInfo().processName = app.getPackageName();
        installProviders();
        // An unset property yields "", which splits into one empty entry that the isEmpty check
        // skips. A name containing a dot is used whole; any other gets the android.permission.
        // prefix, so CAMERA becomes android.permission.CAMERA.
        for (String p : System.getProperty("grant", "").split(",")) {
            if (!p.trim().isEmpty()) {
                shadowOf(app).grantPermissions(p.contains(".") ? p.trim() : "android.permission." + p.trim());
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match; if the package declares no MAIN/LAUNCHER activity the list
        // is empty and get(0) throws, ending the run.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Pinning the class name makes start() resolve exactly the activity found here instead of
        // matching the action again.
        launch.setClassName(app, launcher.activityInfo.name);
        System.out.println("Launcher: " + launcher.activityInfo.name);
        ActivityController<? extends Activity> splash = start(launch);

        // The launcher activity is expected to have started another activity during its setup;
        // that intent is followed, and the activity it starts is the one whose screen is captured.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<? extends Activity> home = start(next);
        // Only a launcher that called finish() is taken through pause, stop and destroy; one that
        // did not finish stays resumed beneath home.
        if (splash.get().isFinishing()) {
            splash.pause().stop().destroy();
        }
        // Advancing the main looper clock one second lets posted and delayed work run before any
        // text is read or pixels drawn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View screen = home.get().getWindow().getDecorView();
        // With the w360dp-h640dp xhdpi qualifiers (2 pixels per dp), a full-screen decor view
        // gives a 720x1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        java.util.List<View> roots = new java.util.ArrayList<>();
        roots.add(screen);  // the activity's window lies under its dialogs and popups
        // Every other root the window manager holds, such as a dialog, is added after the decor
        // view, so the activity is drawn first and only once.
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name) != screen) roots.add(windows.getRootView(name));
        }
        for (View root : roots) {
            if (root == null || !root.isShown()) continue;
            System.out.println("Window " + root.getClass().getSimpleName() + ":");
            printTexts(root);
            // save and restore bound the translation to this root, so the next root starts again
            // from the origin.
            canvas.save();
            if (root != screen) {
                // Each extra window first dims everything drawn so far with translucent black,
                // then is centred: a 600x400 root on a 720x1280 bitmap is drawn from (60, 440).
                canvas.drawColor(0x99000000);
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File("target", "screen-home.png");
        // The path is relative to the working directory; mkdirs creates target when it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        home.pause().stop().destroy();
    }

    /**
     * Creates the manifest's content providers, highest initOrder first, as Android does before
     * the app's first activity (Robolectric leaves this out): they start Firebase and WorkManager.
     */
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Sorts by initOrder descending, so providers with orders 5, 0 and -1 are created in that
        // order.
        Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo provider : providers) {
            // Passing the manifest ProviderInfo to create() attaches the entry's info to the
            // provider as a device would; an unknown class name makes Class.forName throw and
            // stops the run.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The intent is matched against the manifest; with no match info is null and the next line
        // throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("Starting " + type.getName());
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views are laid out when this returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Walks the tree depth first; a view that is not shown prunes its whole subtree, and any
     * TextView subclass with non-empty text, buttons included, is printed indented under its
     * window.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
