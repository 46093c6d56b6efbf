/*
 * Runs the app's launcher activity under Robolectric so its screen can be inspected from the
 * command line. The Runner's static block chooses the graphics mode once, before any Runner is
 * built. launch() starts StandInServer, finds the launcher activity in the manifest, drives it to
 * a visible window and waits in settle. settle and the final printout both rely on dump, which
 * turns the visible view tree into indented text; settle compares successive dumps, together with
 * the job manager's count, to tell when the screen has stopped changing. The PNG step runs only
 * when the Runner has chosen NATIVE.
 */
package com.fentazo.auctions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.util.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Not a test but the app's start (surefire's default includes skip this name):
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.png=target/screen.png] [-Dlaunch.click=<view id>]
 * Starts the stand-in server and the MAIN/LAUNCHER activity, waits for the screen to settle, prints
 * its view tree and, where Robolectric's native graphics load here, writes it to a PNG.
 */
@RunWith(LaunchApp.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /** Picks native graphics only where the native runtime ships a library for this machine. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // The name is lower-cased with Locale.ROOT, so the contains checks below do not depend
            // on the machine's default locale.
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            // Builds a classpath directory such as native/linux/x86_64/ from the OS name and the
            // JVM architecture. The replace calls turn the JVM's names into the ones used here, so
            // a Mac reporting arm64 is looked up as native/mac/aarch64/.
            String dir = "native/" + (os.contains("mac") ? "mac" : os.contains("win") ? "windows" : "linux") + "/"
                    + System.getProperty("os.arch").replace("amd64", "x86_64").replace("arm64", "aarch64") + "/";
            // Only checks that the directory is present on the classpath; what it contains is not
            // examined.
            boolean supported = Runner.class.getClassLoader().getResource(dir) != null;
            // Set inside the class initializer, so it is in place before any Runner is
            // constructed; launch() reads the same property back later to decide about the PNG.
            System.setProperty("robolectric.graphicsMode", supported ? "NATIVE" : "LEGACY");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void launch() throws Exception {
        StandInServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's own package keeps activities from other packages out of
        // the query.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // When several activities match, the first one the package manager returns is the one
        // launched.
        String name = found.get(0).activityInfo.name;
        main.setClassName(ctx, name);
        System.out.println("Application: " + ctx.getClass().getName() + "  launching: " + name);

        // The activity is driven through its lifecycle to a visible window, so the decor view has
        // a laid-out size for dump and for the bitmap.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // Posted callbacks and background jobs keep filling in views after resume, so nothing is
        // read until the screen has settled.
        settle(root);

        String click = System.getProperty("launch.click");
        if (click != null && !click.isEmpty()) {
            // launch.click holds a resource entry name, which is looked up as an id in the app's
            // package; settle then runs again so the click's effects show in the dump.
            activity.findViewById(activity.getResources().getIdentifier(click, "id", ctx.getPackageName())).performClick();
            settle(root);
            System.out.println("clicked @id/" + click);
        }

        System.out.println("title: " + activity.getTitle());
        System.out.print(dump(root, ""));

        // Only NATIVE mode produces a PNG; in any other mode the run ends after the text dump.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("no PNG: Robolectric's native graphics are not available on " + System.getProperty("os.arch"));
            return;
        }
        // A relative path resolves against the process's working directory.
        String png = System.getProperty("launch.png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // The bitmap takes the decor view's laid-out size; the @Config qualifiers give a
            // 360x640 dp screen at xhdpi, density 2, which is 720x1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("wrote " + new File(png).getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } catch (Throwable e) {
            System.out.println("no PNG: native graphics failed: " + e);
        }
    }

    /** Runs the main looper until no job is queued and the screen has not changed for a second. */
    private static void settle(View root) throws InterruptedException {
        // Starting from an empty string makes the first non-empty dump count as a change.
        String last = "";
        long stableSince = System.currentTimeMillis();
        // Gives up without failing after 20 seconds, so a screen that never stops changing still
        // lets the launch finish.
        for (long end = stableSince + 20000; System.currentTimeMillis() < end; ) {
            // Advances the main looper's clock by 100 ms and runs whatever falls due; the real
            // sleep that follows gives background job threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            String now = dump(root, "");
            // A queued job counts as a change, so a screen that is quiet while a request is still
            // running is not taken as settled.
            if (!now.equals(last) || BaseApplication.getAppInstance().getJobManager().count() > 0) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return;
            }
        }
    }

    private static String dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws a RuntimeException for ids that have no resource
                // name, such as ids generated at runtime; the name is then simply left out.
                line.append(" @id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException noName) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null) {
            line.append(" desc=\"").append(v.getContentDescription()).append('"');
        }
        line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                line.append(dump(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return line.toString();
    }
}
