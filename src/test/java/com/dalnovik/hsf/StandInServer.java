package com.dalnovik.hsf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/start-server.sh on a data folder as its own process and stops it on close; also
 * does the host's part for a started RefreshDatabaseService.
 */
final class StandInServer implements AutoCloseable {
    static final File BASE = new File(System.getProperty("hsf.basedir", "."));

    private final Process mProcess;

    StandInServer(File dataFolder) throws IOException {
        ProcessBuilder builder = new ProcessBuilder("bash", new File(BASE, "stubs/start-server.sh").getPath(),
                dataFolder.getAbsolutePath());
        builder.redirectErrorStream(true);
        mProcess = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder seen = new StringBuilder();
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith("READY")) {
                return;
            }
            seen.append(line).append('\n');
        }
        throw new IOException("The stand-in server did not start:\n" + seen);
    }

    /** Writes a file of the data folder, making its folders. */
    static void write(File folder, String path, String content) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the service as Android would for the started intent and waits for its refresh thread,
     * then delivers the broadcasts.
     */
    static void runService(Intent started) throws InterruptedException {
        Robolectric.buildService(RefreshDatabaseService.class, started).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 120000;
        while (RefreshDatabaseService.IsRunning && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment a FragmentPagerAdapter shows at the position of the pager with that id. */
    static android.support.v4.app.Fragment page(android.support.v4.app.FragmentActivity activity, int pagerId, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    /** Runs the main looper until the condition holds, while loaders work on their threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() throws InterruptedException {
        mProcess.destroy();
        mProcess.waitFor();
    }
}
