/*
 * Drives StartupActivity through its first-boot and later-boot paths. A first boot shows a setup
 * button and status text and starts RefreshDatabaseService, and the result broadcast is listened
 * for only while the screen is resumed. A refresh that succeeds turns the button into Continue and
 * clears the FirstBoot preference; one that fails offers Retry. A boot with FirstBoot already
 * false goes straight to HomeGridActivity. Refreshes that must succeed run inside a StandInServer
 * over data written by RefreshDatabaseServiceTest.writeData.
 */
package com.dalnovik.hsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstBootShowsSetupScreen() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Button button = activity.findViewById(R.id.first_boot_button);
        TextView status = activity.findViewById(R.id.first_boot_status_text);
        assertTrue(button.isShown());
        assertTrue(status.getText().length() > 0);
        // setup() alone is enough to start the refresh: the service intent is recorded without any
        // click.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RefreshDatabaseService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void setupScreenListensOnlyWhileShown() {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        Intent result = new Intent(RefreshDatabaseService.BROADCAST_ACTION);
        // A pause and resume before counting checks that resuming registers again only what
        // pausing removed.
        controller.pause().resume();
        // Receivers for the refresh result action are counted on the application: two while
        // resumed, none after a pause.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(result).size());
        controller.pause();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(result).isEmpty());
    }

    @Test
    public void firstBootRefreshReachesContinueThenHome() throws Exception {
        File data = folder.newFolder("data");
        RefreshDatabaseServiceTest.writeData(data, true);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        try (StandInServer server = new StandInServer(data)) {
            // The server is open only while the service runs; the later assertions read state that
            // the finished refresh left behind.
            StandInServer.runService(shadowOf(activity).getNextStartedService());
        }
        Button button = activity.findViewById(R.id.first_boot_button);
        assertEquals("Continue", button.getText().toString());
        // A successful refresh alone clears FirstBoot in SnnReportPreferences; true is the default
        // when the key is missing.
        assertFalse(activity.getSharedPreferences("SnnReportPreferences", Context.MODE_PRIVATE).getBoolean("FirstBoot", true));
        button.performClick();
        // Continue finishes the setup screen as well as starting home, so Back does not return to
        // it.
        assertTrue(activity.isFinishing());
        assertEquals(HomeGridActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstBootRefreshFailureOffersRetry() throws Exception {
        File data = folder.newFolder("data");
        RefreshDatabaseServiceTest.writeData(data, true);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        // No StandInServer is open for this first run, so the refresh fails and the screen must
        // offer Retry.
        StandInServer.runService(shadowOf(activity).getNextStartedService());
        Button button = activity.findViewById(R.id.first_boot_button);
        TextView status = activity.findViewById(R.id.first_boot_status_text);
        assertEquals("Retry", button.getText().toString());
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Failed Refresh: "));
        try (StandInServer server = new StandInServer(data)) {
            button.performClick();
            // The button is disabled as soon as Retry is clicked, before the new service run has
            // finished.
            assertFalse(button.isEnabled());
            StandInServer.runService(shadowOf(activity).getNextStartedService());
        }
        assertEquals("Continue", button.getText().toString());
    }

    @Test
    public void laterBootForwardsToHome() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SnnReportPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("FirstBoot", false).commit();
        // Only create() is called: the activity must already have finished and forwarded to
        // HomeGridActivity in onCreate, without a start or resume.
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).create();
        StartupActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeGridActivity.class.getName(), next.getComponent().getClassName());
    }
}
