package com.ralranix.agri.operation.app.home.drawer.nofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.operation.R;
import com.ralranix.nofly.NoFly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.CloudServer;

/** A.md 22: the drawer's no-fly manager downloads the areas and the whitelist and lists the whitelist. */
@RunWith(RobolectricTestRunner.class)
public class NoFlyManagerFragmentTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        NoFly.setServiceUrl(server.url() + "nofly");
        NoFly.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        for (int i = 0; i < 3; i++) {
            server.post("admin/nofly/area", "{\"type\":1,\"lat\":" + (23.0 + i) + ",\"lng\":113.0,\"radius\":500}");
        }
        server.post("admin/nofly/white?accessId=u1", "{\"areaId\":2,\"startDate\":0,\"endDate\":4000000000}");
        NoFly.getManager().setWhitelistAccessId("u1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoFlyManagerFragment fragment = new NoFlyManagerFragment();
        fragment.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View view = fragment.requireView();

        view.findViewById(R.id.btn_update).performClick();
        waitFor(() -> NoFly.getManager().getAreaCount() == 3);
        view.findViewById(R.id.btn_update_white).performClick();
        RecyclerView list = view.findViewById(R.id.rv_white);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("1", ((TextView) view.findViewById(R.id.tv_white_count)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_area_id)).getText().toString());
    }
}
