package com.xa.xdk.gis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;
import com.ralranix.agri.common.AppException;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.gis.XGisApi;
import com.xa.xdk.common.Res;
import com.xa.xdk.gis.db.GisSurveyTaskData;
import com.xa.xdk.gis.db.GisSurveyTaskManager;
import com.xa.xdk.gis.ui.MapDownloaderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import kotlin.Unit;
import stubs.server.CloudServer;

/**
 * The downloader screen fills its survey-task list from the GIS cloud, and the HD and DSM
 * tiles over a task's extent download into the offline folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapDownloadTest {
    private CloudServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CloudServer(0).gisClient("gis-id", "gis-secret").start();
        System.setProperty("cloud.url", server.url());
        XGisApi.Companion.getConfig().setClientId("gis-id");
        XGisApi.Companion.getConfig().setClientSecret("gis-secret");
        Cloud.INSTANCE.init(app);
        Res.INSTANCE.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cloud.url");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static TileDownloadProgress download(Consumer<TileDownloadCallback> start) throws Throwable {
        Object[] out = new Object[2];
        start.accept(new TileDownloadCallback() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProgress(TileDownloadProgress progress) {
            }

            @Override
            public void onDownloadCompleted(TileDownloadProgress progress) {
                out[0] = progress;
            }

            @Override
            public void onDownloadError(Throwable e) {
                out[1] = e;
            }
        });
        waitFor(() -> out[0] != null || out[1] != null);
        if (out[1] != null) throw (Throwable) out[1];
        return (TileDownloadProgress) out[0];
    }

    private static String path(String root, long tile, String ext) {
        return root + "/" + MapTileIndex.getZoom(tile) + "/" + MapTileIndex.getX(tile) + "/" + MapTileIndex.getY(tile) + ext;
    }

    @Test
    public void downloaderScreenFetchesTheTaskListWhenNoneIsStored() throws Throwable {
        server.post("admin/gis/task?user=u1", "{\"taskName\":\"South field\",\"location_x\":113.2,\"location_y\":23.2,"
                + "\"extent\":\"POLYGON ((113.2 23.2, 113.2005 23.2, 113.2005 23.2005, 113.2 23.2))\"}");
        GisSurveyTaskManager.Companion.setDefault(app, "u1");
        MapDownloaderActivity activity = Robolectric.buildActivity(MapDownloaderActivity.class).setup().get();
        waitFor(() -> activity.getAdapter().getItemCount() > 0);
        assertEquals(1, activity.getAdapter().getItemCount());
        assertEquals("South field", activity.getAdapter().getItem(0).getName());
    }

    @Test
    public void taskListRefreshesAndItsTilesDownload() throws Throwable {
        server.post("admin/gis/task?user=u1", "{\"taskName\":\"North field\",\"location_x\":113.1,\"location_y\":23.1,"
                + "\"extent\":\"POLYGON ((113.1 23.1, 113.1005 23.1, 113.1005 23.1005, 113.1 23.1005, 113.1 23.1))\","
                + "\"dataResultType\":[\"DOM\",\"DSM\"]}");
        GisSurveyTaskManager manager = new GisSurveyTaskManager(app, "u1");
        Object[] tasks = new Object[1];
        manager.updateFromServer().success(list -> { tasks[0] = list; return Unit.INSTANCE; }).start();
        waitFor(() -> tasks[0] != null);
        @SuppressWarnings("unchecked") List<GisSurveyTaskData> list = (List<GisSurveyTaskData>) tasks[0];
        assertEquals("North field", list.get(0).getName());
        assertEquals("DOM,DSM", manager.getList().get(0).getDataResultType());

        List<ILatLng> bound = Arrays.asList(new LatLng(23.1, 113.1), new LatLng(23.1, 113.1005),
                new LatLng(23.1005, 113.1005), new LatLng(23.1005, 113.1));
        String hdRoot = new File(app.getCacheDir(), "hd").getPath();
        HdTileDownloader.Option hd = new HdTileDownloader.Option();
        hd.setUuid("u1");
        hd.setTiles(TileUtil.Companion.computeTiles(bound, 18));
        hd.setSavePath(hdRoot);
        TileDownloadProgress hdDone = download(cb -> {
            HdTileDownloader d = new HdTileDownloader();
            d.setOption(hd);
            d.setCallback(cb);
            d.start();
        });
        assertTrue(hd.getTiles().size() > 0);
        assertEquals(hd.getTiles().size(), hdDone.getDone());
        assertTrue(new File(path(hdRoot, hd.getTiles().get(0), ".png")).length() > 0);

        // a user with no task there gets no tiles
        hd.setUuid("u2");
        TileDownloadProgress refused = download(cb -> {
            HdTileDownloader d = new HdTileDownloader();
            d.setOption(hd);
            d.setCallback(cb);
            d.start();
        });
        assertEquals(hd.getTiles().size(), refused.getError());

        String dsmRoot = new File(app.getCacheDir(), "dsm").getPath();
        DsmTileDownloader dsm = new DsmTileDownloader();
        dsm.getOption().setTiles(TileUtil.Companion.computeTiles(bound, 20));
        dsm.getOption().setSavePath(dsmRoot);
        TileDownloadProgress dsmDone = download(cb -> {
            dsm.setCallback(cb);
            dsm.start();
        });
        assertEquals(dsm.getOption().getTiles().size(), dsmDone.getDone());
        assertTrue(new File(path(dsmRoot + "/data", dsm.getOption().getTiles().get(0), ".dsm")).length() > 0);
    }

    @Test
    public void dsmDownloadStopsAtOnceWhenTheGisHostDoesNotResolve() throws Throwable {
        // without the cloud.url setting the GIS service keeps its own host, which resolves nowhere here
        System.clearProperty("cloud.url");
        DsmTileDownloader dsm = new DsmTileDownloader();
        dsm.getOption().setTiles(TileUtil.Companion.computeTiles(Arrays.asList(new LatLng(23.1, 113.1),
                new LatLng(23.1, 113.1001), new LatLng(23.1001, 113.1)), 16));
        dsm.getOption().setSavePath(new File(app.getCacheDir(), "dsm").getPath());
        try {
            download(cb -> {
                dsm.setCallback(cb);
                dsm.start();
            });
            fail("downloaded without the GIS host");
        } catch (AppException e) {
            assertEquals(4000, e.getErrorCode());
        }
    }
}
