package com.ralranix.agri.mapping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.agri.mapping.AppModuleHandler;
import com.ralranix.agri.mapping.R;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.model.LandBean;
import com.ralranix.cloud.agri.model.LoginBean;
import com.ralranix.cloud.util.XARequest;
import com.xa.xdk.common.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubs.server.CloudServer;

/**
 * B.md R2 / L1 / L4: the lands home syncs the user's lands from the (stub) cloud when it opens,
 * lists them and counts them by kind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandsActivityTest {
    private CloudServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void setUp() throws Exception {
        Res.init(app);
        server = new CloudServer(0).start();
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(app);
        LoginBean login = new XARequest<>(Cloud.INSTANCE.getAUTH().login("farmer", "secret")).execute();
        token = login.getAccess_token();
        User user = new User();
        user.setGuid(login.getGuid());
        user.setAccessToken(login.getAccess_token());
        user.setUsername("farmer");
        AccountManager.Companion.getInstance().login(user);
        new AppModuleHandler().init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LandBean land(String name, double lat, double lng) {
        LandBean land = new LandBean();
        land.setName(name);
        LandBean.BoundBean bound = new LandBean.BoundBean();
        for (double[] p : new double[][]{{lat, lng}, {lat + 0.001, lng}, {lat, lng + 0.001}}) {
            LandBean.PointBean point = new LandBean.PointBean();
            point.setLat(p[0]);
            point.setLng(p[1]);
            bound.getPoints().add(point);
        }
        land.getBounds().add(bound);
        return land;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingTheLandsHomeSyncsListsAndCountsTheCloudLands() throws Exception {
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("north", 23.0, 113.0))).execute();
        new XARequest<>(Cloud.INSTANCE.getAGRI().saveMyLand(token, land("south", 22.9, 113.0))).execute();

        LandsActivity activity = Robolectric.buildActivity(LandsActivity.class,
                new Intent(app, LandsActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_lands);
        TextView count = activity.findViewById(R.id.mapping_tv_lands_land_count);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && "2".contentEquals(count.getText()));

        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", count.getText().toString());
    }
}
