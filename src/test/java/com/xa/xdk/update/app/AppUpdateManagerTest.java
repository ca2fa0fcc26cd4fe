/*
 * Runs the app-update path against a CloudServer started before each test and stopped after it,
 * with AppUpdateChecker pointed at that server's URL. Each test first posts a release entry
 * holding a base64 APK body, then triggers a check. The first test attaches an AppUpdateManager to
 * a bare FragmentActivity, reads the cached AppUpdateInfo and downloads it through a Listener. The
 * second goes through the signed-in home flow and follows the Yes button to the install Intent.
 * The third expects a file name containing ".." to be refused.
 */
package com.xa.xdk.update.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.app.UserFlow;
import com.ralranix.agri.base.widget.dialog.YesNoDialog;
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule;
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB;
import com.ralranix.cloud.Cloud;
import com.xa.xdk.R;
import com.xa.xdk.update.app.model.AppUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.CloudServer;

/** The home's update check finds a newer release, caches it and offers it; its APK downloads into the cache folder. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    @Rule
    public final RecordUploadServiceRule recordUpload = new RecordUploadServiceRule();

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        // Set before any test body runs, so every update check in these tests reaches the local
        // server.
        AppUpdateChecker.setBASE_URL(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds; each round runs 10 ms of main-looper work and sleeps 10 ms so
     * background threads can progress. It returns quietly on timeout, so callers must assert the
     * condition themselves afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Keeps only the last completed file or error and ignores progress; waitFor watches these two
     * fields to know the download has ended.
     */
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
        // The same bytes are compared with the downloaded file at the end of the test.
        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create().start();
        FragmentActivity activity = controller.get();
        // The release is keyed by the activity's package name. The test relies on versionCode
        // 99999 being above the installed one, so the release is offered.
        server.post("admin/app/release?package=" + activity.getPackageName(),
                "{\"versionCode\":99999,\"versionName\":\"9.9.9\",\"fileName\":\"agri.apk\",\"content\":\""
                        + Base64.getEncoder().encodeToString(apk) + "\"}");

        // Attached while the activity is only started; resuming it next lets the check run and
        // show its offer as a fragment.
        AppUpdateManager manager = AppUpdateManager.Companion.attach(activity, "token", "key");
        controller.resume();
        // Any fragment counts here; the bare activity has none until the offer appears.
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());
        // The check stores the release it found; the download below uses this cached copy, not the
        // server reply.
        AppUpdateInfo cached = AppUpdateManager.Companion.loadAppUpdateInfoCache(activity);
        assertNotNull(cached);
        assertEquals("9.9.9", cached.getVersionName());

        Listener listener = new Listener();
        manager.startDownload(cached, listener);
        waitFor(() -> listener.file != null || listener.error != null);
        // The file lands under external storage at xag/cache/<fileName>. Canonical paths are
        // compared so relative parts or links in either path do not matter.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "xag/cache/agri.apk").getCanonicalPath(),
                listener.file.getCanonicalPath());
        assertArrayEquals(apk, Files.readAllBytes(listener.file.toPath()));
    }

    /** From the launcher, a signed-in user: home offers the release; Yes downloads it and hands it to the installer. */
    @Test
    public void theReleaseThatHomeOffersIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before Cloud.INSTANCE.init so the cloud client uses the local server; it is
        // cleared in the finally block.
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(app);
        server.post("admin/app/release?package=" + app.getPackageName(),
                "{\"versionCode\":99999,\"versionName\":\"9.9.9\",\"fileName\":\"agri.apk\",\"content\":\""
                        + Base64.getEncoder().encodeToString("apk bytes".getBytes(StandardCharsets.UTF_8)) + "\"}");
        // A user with a guid and access token is logged in so the flow starts as the signed-in
        // case.
        User user = new User();
        user.setGuid("u1");
        user.setAccessToken("t");
        AccountManager.getInstance().login(user);
        ActivityController<Activity> home = UserFlow.INSTANCE.start();
        try {
            FragmentActivity activity = (FragmentActivity) home.get();
            // Waits for the offer specifically, since home may hold other fragments.
            waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof YesNoDialog));
            YesNoDialog offer = (YesNoDialog) activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof YesNoDialog).findFirst().get();
            offer.requireView().findViewById(R.id.btn_yes).performClick();
            // A one-element array lets the lambda store the intent. getNextStartedActivity removes
            // the intent it returns, so polling takes each started activity once.
            Intent[] install = new Intent[1];
            waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            // The APK is handed over as a content URI of the app's FileProvider, whose authority
            // is the package name plus ".fileprovider".
            assertEquals(app.getPackageName() + ".fileprovider", install[0].getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            // what home still has to do in the next seconds, while it is there
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // Undone in reverse of setup: home destroyed, the personal database closed, the user
            // logged out and the property cleared, so later tests start signed out.
            home.pause().stop().destroy();
            PrivateDB.Companion.closeDatabase();
            AccountManager.getInstance().logout(app);
            System.clearProperty("cloud.url");
        }
    }

    @Test
    public void fileNameLeavingTheCacheFolderIsRefused() {
        AppUpdateInfo info = new AppUpdateInfo();
        // Two ".." steps would resolve outside the cache folder. The download link is a working
        // server, so only the name check can stop it.
        info.setFileName("../../evil.apk");
        info.setDownloadlink(server.url());
        Listener listener = new Listener();
        // No waitFor follows, so the refusal must reach the listener before startDownload returns.
        new AppUpdateManager("p", "k", "").startDownload(info, listener);
        assertTrue(listener.error instanceof IllegalArgumentException);
    }
}
