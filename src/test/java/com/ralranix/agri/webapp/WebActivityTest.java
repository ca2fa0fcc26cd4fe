/*
 * Tests WebActivity against a local CloudServer. setUp points the cloud client and WebActivity's
 * HOST at the server and records location privacy consent. open logs a user in with a given token
 * and starts the activity on seed.html. The tests check three things: with a real token the page
 * loads and a script scan call opens QRCodeActivity and returns the code through
 * onAppScanCompleted; a denied camera answers the scan with 500 and opens no scanner; and an
 * unknown token shows WebErrorFragment and loads nothing.
 */
package com.ralranix.agri.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.amap.api.location.AMapLocationClient;
import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.qrcode.QRCodeActivity;
import com.ralranix.agri.webapp.fragment.WebErrorFragment;
import com.ralranix.agri.webapp.js.JSInterface;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.util.XARequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.CloudServer;

/**
 * The web app checks the user's token in with its host, then loads the page it was
 * opened on; the page's scan call opens the QR scanner and gets the code back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives the server a free port, and every url in the test is read back from
        // server.url().
        server = new CloudServer(0).start();
        // The property is set before Cloud.INSTANCE.init runs and is cleared in tearDown.
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
        // The last character of the url, a slash, is cut off so that HOST + "/pm/seed.html" has a
        // single slash at the join.
        WebActivity.Companion.setHOST(server.url().substring(0, server.url().length() - 1));
        // the AMap SDK (the page's location) runs only after the user's consent, given with the terms of service
        AMapLocationClient.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        AMapLocationClient.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cloud.url");
    }

    /**
     * Returns nothing, so each caller asserts the condition again after waiting. A 10 s timeout
     * ends the wait silently, and only that assertion reports it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private WebActivity open(String token) {
        User user = new User();
        user.setAccessToken(token);
        // The token becomes the logged-in user's access token, which the activity checks with the
        // server before loading the page.
        AccountManager.getInstance().login(user);
        // ACTION_VIEW with the page uri, plus setClass, makes an explicit intent whose data is the
        // page to load.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebActivity.Companion.getHOST() + "/pm/seed.html"));
        intent.setClass(RuntimeEnvironment.getApplication(), WebActivity.class);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void checkedInPageLoadsAndItsScanReturnsTheCode() throws Exception {
        // A real token is obtained by a synchronous login to the local server through the AUTH
        // api.
        String token = new XARequest<>(Cloud.INSTANCE.getAUTH().login("farmer", "secret")).execute().getAccess_token();
        WebActivity activity = open(token);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webapp_wv_web));
        String page = WebActivity.Companion.getHOST() + "/pm/seed.html";
        // The page loads only after the token check replies, so the test polls until the WebView's
        // last loaded url is the page.
        waitFor(() -> page.equals(web.getLastLoadedUrl()));
        assertEquals(page, web.getLastLoadedUrl());

        // Camera permission is granted before the scan, so the activity goes straight to the
        // scanner instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The interface is registered under the name "android", and it is called directly, as page
        // script would call it.
        JSInterface js = (JSInterface) web.getJavascriptInterface("android");
        js.scan(7, "field");
        ShadowActivity shadow = shadowOf(activity);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's reply is simulated with a qrCode extra. Idling the looper lets the
        // activity evaluate the callback script in the WebView.
        shadow.receiveResult(scan, 0, new Intent().putExtra("qrCode", "LAND-0042"));
        ShadowLooper.idleMainLooper();
        // The assertion message shows the evaluated script if the check fails.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("onAppScanCompleted(")
                && web.getLastEvaluatedJavascript().contains("LAND-0042"));
    }

    @Test
    public void deniedCameraAnswersTheScanWithoutTheScanner() throws Exception {
        String token = new XARequest<>(Cloud.INSTANCE.getAUTH().login("farmer", "secret")).execute().getAccess_token();
        WebActivity activity = open(token);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webapp_wv_web));
        ((JSInterface) web.getJavascriptInterface("android")).scan(7, "field");
        ShadowActivity shadow = shadowOf(activity);
        // Without the grant, the scan first starts Android's permission request, which shows up as
        // the REQUEST_PERMISSIONS intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());
        // The denial is delivered by calling onRequestPermissionsResult directly with the
        // activity's camera request code.
        activity.onRequestPermissionsResult(WebActivity.PERMISSIONS_REQUEST_CODE_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial no scanner is started, and the page is answered with a script
        // containing 500.
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("onAppScanCompleted(")
                && web.getLastEvaluatedJavascript().contains("500"));
    }

    @Test
    public void unknownTokenShowsTheExpiredSessionInsteadOfThePage() throws Exception {
        WebActivity activity = open("not-a-token");
        // The error fragment is tagged with its simple class name. The WebView's last loaded url
        // stays null because the page never loads.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(WebErrorFragment.class.getSimpleName()) != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(WebErrorFragment.class.getSimpleName()));
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webapp_wv_web)).getLastLoadedUrl());
    }
}
