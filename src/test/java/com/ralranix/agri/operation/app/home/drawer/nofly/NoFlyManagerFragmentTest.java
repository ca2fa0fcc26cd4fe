/*
 * Runs the no-fly manager against a stub cloud server and checks that its update buttons download
 * the areas and the whitelist, and that the whitelist list shows them. setUp points the NoFly
 * library at the server before initialising it, and each test seeds the server with posts before
 * tapping the buttons. The first test opens the manager on a bare activity and sets the whitelist
 * access id by hand. The second signs a user in through the login flow and reaches the manager
 * from home's Settings, so the whitelist it gets is filed under that user's guid.
 */
package com.ralranix.agri.operation.app.home.drawer.nofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.app.UserFlow;
import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.app.home.HomeActivity;
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule;
import com.ralranix.agri.operation.app.home.drawer.setting.SettingDialogFragment;
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.CloudServerRule;
import com.ralranix.cloud.util.XARequest;
import com.ralranix.nofly.NoFly;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.server.CloudServer;

/** The drawer's no-fly manager downloads the areas and the whitelist and lists the whitelist. */
@RunWith(RobolectricTestRunner.class)
public class NoFlyManagerFragmentTest {
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();

    @Rule
    public final RecordUploadServiceRule recordUpload = new RecordUploadServiceRule();

    private CloudServer server;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        server = cloud.getServer();
        // The URL is set before init so that the library talks to this test's server.
        NoFly.setServiceUrl(server.url() + "nofly");
        NoFly.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        UserFlow.INSTANCE.close();
        PrivateDB.Companion.closeDatabase();
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls for up to 10 s, sleeping 20 ms and then running the main looper's posted work on each
     * turn, and fails if done is still false at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadsTheAreasAndListsTheWhitelist() throws Exception {
        // Posts three areas at latitudes 23, 24 and 25, each with radius 500.
        for (int i = 0; i < 3; i++) {
            server.post("admin/nofly/area", "{\"type\":1,\"lat\":" + (23.0 + i) + ",\"lng\":113.0,\"radius\":500}");
        }
        // One whitelist entry, for area 2 and access id u1, which matches the id set on the
        // manager next.
        server.post("admin/nofly/white?accessId=u1", "{\"areaId\":2,\"startDate\":0,\"endDate\":4000000000}");
        NoFly.getManager().setWhitelistAccessId("u1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoFlyManagerFragment fragment = new NoFlyManagerFragment();
        fragment.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View view = fragment.requireView();

        view.findViewById(R.id.btn_update).performClick();
        // The area download finishes off the main thread, and the count reaches 3 once all posted
        // areas are stored.
        waitFor(() -> NoFly.getManager().getAreaCount() == 3);
        view.findViewById(R.id.btn_update_white).performClick();
        RecyclerView list = view.findViewById(R.id.rv_white);
        waitFor(() -> list.getChildCount() == 1);
        // With one entry, the counter shows 1 and its row shows area 2.
        assertEquals("1", ((TextView) view.findViewById(R.id.tv_white_count)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_area_id)).getText().toString());
    }

    /** Settings' no-fly manager of a user signed in at the login form downloads that user's whitelist. */
    @Test
    public void theWhitelistDownloadedIsTheSignedInUsers() throws Exception {
        // Logs in on the stub to learn the guid that the whitelist entry must be filed under.
        String guid = new XARequest<>(Cloud.INSTANCE.getAUTH().login("ann", "secret")).execute().getGuid();
        server.post("admin/nofly/white?accessId=" + guid, "{\"areaId\":7,\"startDate\":0,\"endDate\":4000000000}");
        // This test sets no whitelist access id itself, so the area 7 row checked below must come
        // through the signed-in user's guid.
        home = (ActivityController<HomeActivity>) (ActivityController<?>) UserFlow.INSTANCE.signInToHome("ann");
        UserFlow.INSTANCE.drawerItem(home.get(), "Settings");
        SettingDialogFragment settings = (SettingDialogFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingDialogFragment).findFirst().get();
        // The no-fly button in Settings adds the manager to home's fragment manager.
        settings.requireView().findViewById(R.id.btn_no_fly_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoFlyManagerFragment noFly = (NoFlyManagerFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoFlyManagerFragment).findFirst().get();

        noFly.requireView().findViewById(R.id.btn_update_white).performClick();
        RecyclerView list = noFly.requireView().findViewById(R.id.rv_white);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("7", ((TextView) list.getChildAt(0).findViewById(R.id.tv_area_id)).getText().toString());
    }
}
