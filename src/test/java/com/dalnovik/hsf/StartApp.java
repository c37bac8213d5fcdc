/*
 * Launches the app from the launcher intent against a StandInServer over stubs/data and saves a
 * PNG at each of three stages: the first-boot setup screen, the same screen after the refresh
 * service it started has run, and the home grid that its button opens. All three stages run inside
 * the try block, so every network fetch happens while the server is open.
 */
package com.dalnovik.hsf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: launches the app as a phone's launcher does, against the stand-in
 * data server with the example data in stubs/data, and saves screenshots under target/screenshots.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {
    static final File SHOTS = new File(StandInServer.BASE, "target/screenshots");

    static void screenshot(Activity activity, String name) throws IOException {
        // Pending main-looper work, such as posted layout and text updates, runs before the view
        // is drawn, so the picture shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window is drawn, not just
        // the content area.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SHOTS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SHOTS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(SHOTS, name + ".png"));
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try (StandInServer server = new StandInServer(new File(StandInServer.BASE, "stubs/data"))) {
            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
            screenshot(startup, "1-setup");

            // Runs the service intent that the setup screen started; the second screenshot then
            // shows what the screen made of that refresh.
            StandInServer.runService(shadowOf(startup).getNextStartedService());
            screenshot(startup, "2-setup-continue");

            Button button = startup.findViewById(R.id.first_boot_button);
            System.out.println("Setup button: " + button.getText());
            button.performClick();
            // The click only records the HomeGridActivity intent; it is built from that intent so
            // the home screen shows what the click asked for.
            Intent home = shadowOf(startup).getNextStartedActivity();
            screenshot(Robolectric.buildActivity(HomeGridActivity.class, home).setup().get(), "3-home");
        }
    }
}
