/*
 * setUp seeds two stations about 0.01° (roughly 1.1 km) and 1° (roughly 111 km) north of the query
 * point 23.0, 113.0. The test then lists stations within two radii and reads one station's info.
 */
package com.ralranix.cloud.rtk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.CloudServerRule;
import com.ralranix.cloud.rtk.model.RTKStation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The GNSS detail page: the cloud RTK stations within a radius, and one station's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RTKApiTest {

    @Rule
    public final CloudServerRule cloud = new CloudServerRule();

    @Before
    public void setUp() throws Exception {
        cloud.getServer().post("admin/rtk/station", "{\"station_id\":7,\"name\":\"near\",\"lat\":23.01,\"lng\":113.0,\"alt\":20.5,\"voltage\":12.1}");
        cloud.getServer().post("admin/rtk/station", "{\"station_id\":8,\"name\":\"far\",\"lat\":24.0,\"lng\":113.0}");
    }

    @Test
    public void stationsWithinTheRadiusAndTheirState() throws Exception {
        RTKApi rtk = Cloud.INSTANCE.getRTK();
        // 70 km, given as the Long and as the Double that the two callers pass
        List<RTKStation> near = rtk.getNearlyStations("key", 0, 23.0, 113.0, 70000L, 1).execute().body().getData();
        assertEquals(1, near.size());
        assertEquals("near", near.get(0).getName());
        assertEquals(2, rtk.getNearlyStations("key", 0, 23.0, 113.0, 200000.0, 2).execute().body().getData().size());
        // The altitude is the seeded alt of station 7, the id asked for.
        assertEquals(20.5, rtk.getStationInfo("key", 7, 23.0, 113.0).execute().body().getData().getAltitude(), 0.0);
    }
}
