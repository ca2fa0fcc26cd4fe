/*
 * Points NoFly's service URL at a fresh CloudServer's nofly path before NoFly.init, then seeds
 * areas and a whitelist entry through admin endpoints. The manager's downloaders run through
 * run(), which blocks until the task reports. The second test sets areas on the manager directly
 * and uses no download.
 */
package com.ralranix.nofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorravia.support.geo.LatLng;
import com.ralranix.agri.common.executor.ProgressTask;
import com.ralranix.nofly.model.NoFlyArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import stubs.server.CloudServer;

/** The cloud side of no-fly areas: the no-fly manager downloads every page of areas and the user's whitelist from the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoFlyDownloadTest {
    private static final int AREAS = 60;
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

    /**
     * Success and error callbacks store into a two-slot array. The main looper is idled in 10 ms
     * steps for at most 10 s so callbacks posted to it can run. On timeout the result slot stays
     * null, and a caller unboxing it with (int) gets a NullPointerException. An error is rethrown
     * in preference to any result.
     */
    private static <T> T run(ProgressTask<?, T> task) throws Throwable {
        Object[] out = new Object[2];
        task.success(r -> { out[0] = r; return Unit.INSTANCE; }).error(e -> { out[1] = e; return Unit.INSTANCE; }).start();
        long end = System.currentTimeMillis() + 10000;
        while (out[0] == null && out[1] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        if (out[1] != null) throw (Throwable) out[1];
        @SuppressWarnings("unchecked") T result = (T) out[0];
        return result;
    }

    @Test
    public void areasOfEveryPageAndTheWhitelistLiftingOne() throws Throwable {
        for (int i = 0; i < AREAS; i++) {
            // Areas sit at latitudes 23, 24, … 82, each with a 500 m radius, so no two overlap.
            // Only 23.0, 113.0 falls inside the first.
            server.post("admin/nofly/area", "{\"type\":1,\"lat\":" + (23.0 + i) + ",\"lng\":113.0,\"radius\":500}");
        }
        server.post("admin/nofly/white?accessId=u1", "{\"areaId\":1,\"startDate\":0,\"endDate\":4000000000}");
        NoFlyManager manager = NoFly.getManager();
        assertEquals(AREAS, (int) run(manager.getAreaDownloader()));
        assertEquals(AREAS, manager.getAreaCount());
        assertEquals(AREAS, manager.getVersion());
        assertFalse(manager.checkPoint(23.0, 113.0).safe);

        // With areaId 1 whitelisted for "u1", the point at 23.0 becomes safe, while the area at
        // 24.0 stays blocked.
        manager.setWhitelistAccessId("u1");
        assertEquals(1, (int) run(manager.getWhitelistDownloader()));
        assertTrue(manager.checkPoint(23.0, 113.0).safe);
        assertFalse(manager.checkPoint(24.0, 113.0).safe);
    }

    @Test
    public void aWideAreaAroundThePointIsFoundThoughItsCornersAreFar() {
        // a square of about 110 km a side: every corner lies more than 50 km from its centre
        NoFlyArea area = new NoFlyArea();
        area.setType(NoFlyArea.TYPE_POLYGON);
        area.setPoints(Arrays.asList(new LatLng(22.5, 112.5), new LatLng(22.5, 113.5),
                new LatLng(23.5, 113.5), new LatLng(23.5, 112.5)));
        NoFlyManager manager = NoFly.getManager();
        manager.setAreas(1, Collections.singletonList(area));
        assertEquals(1, manager.findAreas(23.0, 113.0).size());
    }
}
