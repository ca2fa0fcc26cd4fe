package com.xa.xdk.update.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.xa.xdk.update.app.model.AppUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.CloudServer;

/** A.md 33: the home's update check finds a newer release, caches it and offers it; its APK downloads into the cache folder. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        AppUpdateChecker.setBASE_URL(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static class Listener implements AppUpdateManager.AppDownloadListener {
        File file;
        Throwable error;

        @Override
        public void onDownloadProgress(double percent) {
        }

        @Override
        public void onDownloadCompleted(File downloadedFile) {
            file = downloadedFile;
        }

        @Override
        public void onDownloadError(Throwable e) {
            error = e;
        }
    }

    @Test
    public void newerReleaseIsOfferedCachedAndDownloaded() throws Exception {
        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create().start();
        FragmentActivity activity = controller.get();
        server.post("admin/app/release?package=" + activity.getPackageName(),
                "{\"versionCode\":99999,\"versionName\":\"9.9.9\",\"fileName\":\"agri.apk\",\"content\":\""
                        + Base64.getEncoder().encodeToString(apk) + "\"}");

        AppUpdateManager manager = AppUpdateManager.Companion.attach(activity, "token", "key");
        controller.resume();
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());
        AppUpdateInfo cached = AppUpdateManager.Companion.loadAppUpdateInfoCache(activity);
        assertNotNull(cached);
        assertEquals("9.9.9", cached.getVersionName());

        Listener listener = new Listener();
        manager.startDownload(cached, listener);
        waitFor(() -> listener.file != null || listener.error != null);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "xag/cache/agri.apk").getCanonicalPath(),
                listener.file.getCanonicalPath());
        assertArrayEquals(apk, Files.readAllBytes(listener.file.toPath()));
    }

    @Test
    public void fileNameLeavingTheCacheFolderIsRefused() {
        AppUpdateInfo info = new AppUpdateInfo();
        info.setFileName("../../evil.apk");
        info.setDownloadlink(server.url());
        Listener listener = new Listener();
        new AppUpdateManager("p", "k", "").startDownload(info, listener);
        assertTrue(listener.error instanceof IllegalArgumentException);
    }
}
