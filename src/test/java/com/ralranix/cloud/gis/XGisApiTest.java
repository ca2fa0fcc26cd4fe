/*
 * Starts its own CloudServer with a GIS client id and secret instead of using CloudServerRule, so
 * each test can choose the secret before Cloud.init builds the clients. setUp sets the id;
 * init(secret) sets the secret and then initialises Cloud. A mismatched secret therefore yields a
 * client whose requests the server rejects. tearDown stops the server and clears cloud.url.
 */
package com.ralranix.cloud.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.gis.model.AiTaskLandBean;
import com.ralranix.cloud.gis.model.AiTaskRequestBean;
import com.ralranix.cloud.gis.model.DSMLocationBody;
import com.ralranix.cloud.gis.model.GisTaskBean;
import com.ralranix.cloud.gis.model.GisTaskDetailBean;
import com.ralranix.cloud.gis.model.NewAiTaskBean;
import com.ralranix.cloud.util.XARequest;
import com.ralranix.cloud.util.exception.XAHttpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubs.server.CloudServer;

/**
 * The GIS client signs each request with its client settings, and the host answers
 * elevations and AI recognition tasks only to a correctly signed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XGisApiTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // The id and secret registered here are what the server checks signatures against. They
        // must equal the client config for signed requests to pass.
        server = new CloudServer(0).gisClient("gis-id", "gis-secret").start();
        System.setProperty("cloud.url", server.url());
        XGisApi.Companion.getConfig().setClientId("gis-id");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cloud.url");
    }

    /**
     * The secret is written before Cloud.init runs, so the GIS client that init builds signs with
     * it.
     */
    private void init(String secret) {
        XGisApi.Companion.getConfig().setClientSecret(secret);
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedRequestsGetElevationAndRecognitionTasks() throws Exception {
        init("gis-secret");
        XGisApi gis = Cloud.INSTANCE.getXGIS();
        // a small field on the terrain's crest at lat 0.45, lng 0, where it rises to 130 m
        List<DSMLocationBody> area = Arrays.asList(new DSMLocationBody(0.44, -0.01),
                new DSMLocationBody(0.46, -0.01), new DSMLocationBody(0.45, 0.01));
        // The sampled points lie near the crest, not always on it. The maximum is therefore
        // allowed to fall just short of 130 m but never above it.
        double max = new XARequest<>(gis.getAreaElevation("user-1", area)).execute().getMax();
        assertTrue("max " + max, max > 129.9 && max <= 130.0);

        AiTaskRequestBean request = new AiTaskRequestBean();
        request.setUserUuid("user-1");
        request.setExtent("POLYGON ((113.1 23.1, 113.2 23.1, 113.2 23.2, 113.1 23.1))");
        NewAiTaskBean task = new XARequest<>(gis.createAITask("user-1", request)).execute();
        assertEquals(task.getTaskName(),
                new XARequest<>(gis.getTodayAITasks("user-1")).execute().getTasks().get(0).getTaskName());
        // The status and lands checked next are read only after this wait of just over three
        // seconds.
        Thread.sleep(3100);
        AiTaskLandBean found = new XARequest<>(gis.getAITaskLand("user-1", task.getTaskName())).execute();
        assertEquals(4, found.getStatus());
        // the drawn area is recognised as two lands, each with its centre
        assertEquals(2, found.getLand().size());
        // The first land keeps the request's two southern corners and then stops at latitude
        // 23.15. This is halfway up the 23.1 to 23.2 extent.
        assertTrue(found.getLand().get(0).getExtent().startsWith("POLYGON ((113.1 23.1, 113.2 23.1, 113.2 23.15"));
        assertTrue(found.getLand().stream().allMatch(land -> land.getCenter() != null));
        new XARequest<>(gis.deleteAITaskLand("user-1", task.getTaskName())).execute();
        // Deleting the task's lands also takes the task off today's list.
        assertTrue(new XARequest<>(gis.getTodayAITasks("user-1")).execute().getTasks().isEmpty());
    }

    @Test
    public void surveyTasksOfTheUser() throws Exception {
        init("gis-secret");
        server.post("admin/gis/task?user=user-1", "{\"taskName\":\"orchard\",\"location_x\":113.1,"
                + "\"location_y\":23.1,\"area\":12.5,\"resolution\":5}");
        // A plain call read through execute().body() rather than XARequest. The complete area
        // equals the one seeded task's 12.5.
        GisTaskBean list = Cloud.INSTANCE.getXGIS().getTaskList("user-1").execute().body().getData();
        assertEquals(12.5, list.getCompleteArea(), 0.0);
        GisTaskBean.Task task = list.getTasks().get(0);
        GisTaskDetailBean detail = Cloud.INSTANCE.getXGIS().getTaskDetail("user-1", task.getUuid()).execute().body().getData();
        assertEquals("orchard", detail.getTaskName());
        assertEquals(5, detail.getResolution());
    }

    /**
     * A bad signature surfaces as XAHttpException.
     */
    @Test(expected = XAHttpException.class)
    public void wrongSecretIsRefused() throws Exception {
        init("other-secret");
        new XARequest<>(Cloud.INSTANCE.getXGIS().getAreaElevation("user-1",
                Arrays.asList(new DSMLocationBody(1.0, 1.0)))).execute();
    }
}
