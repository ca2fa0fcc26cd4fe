/*
 * Checks the record client against the shared cloud server from RecordTestServer. A user signs in,
 * creates a contract and a land through AgriAPI, and submits two flight records a day apart plus a
 * device log for the first. Each RecordAPI query is then checked against those inputs: days,
 * contracts per day, lands per contract, flights per land, the raw record, the device log and the
 * profile. A second user's token must see none of the data.
 */
package com.ralranix.agri.operation.record.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralranix.agri.operation.record.api.model.DayWorkBean;
import com.ralranix.agri.operation.record.api.model.DayWorkContractBean;
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean;
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordBean;
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDeviceLogBean;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.AgriAPI;
import com.ralranix.cloud.agri.model.ContractsBean;
import com.ralranix.cloud.agri.model.LandBean;
import com.ralranix.cloud.agri.model.LoginBean;
import com.ralranix.cloud.agri.model.NewContractBody;
import com.ralranix.cloud.util.XARequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import com.ralranix.agri.operation.record.RecordTestServer;

import stubs.server.CloudServer;

/**
 * The cloud side of the work-record pages: the flights the app submitted come back
 * grouped by day, contract and land, with their record and device log, through the record client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordApiManagerTest {
    private static final long DAY1 = 1_700_006_400L; // 2023-11-15 00:00 UTC
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // The server is shared per JVM, so data from other record tests may already sit on it;
        // this test signs in its own user.
        server = RecordTestServer.start();
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Only the property is cleared; RecordTestServer keeps the server running for later tests
        // in the same JVM.
        System.clearProperty("cloud.url");
    }

    /**
     * Builds the record JSON by string concatenation without escaping, so callers pass plain
     * guids. Every record has version 4, an area_size of 400.0 and drone U1.
     */
    private static String record(String guid, String user, String contract, String land, long at) {
        return "{\"guid\":\"" + guid + "\",\"version\":4,\"user_guid\":\"" + user + "\",\"contract_guid\":\"" + contract
                + "\",\"land_guid\":\"" + land + "\",\"create_at\":" + at + ",\"summary\":{\"area_size\":400.0},\"uav\":{\"sn\":\"U1\"}}";
    }

    @Test
    public void submittedFlightsComeBackByDayContractAndLand() throws Exception {
        // The login supplies both the token for every call and the user guid written into each
        // record.
        LoginBean login = new XARequest<>(Cloud.INSTANCE.getAUTH().login("farmer", "secret")).execute();
        String token = login.getAccess_token();
        AgriAPI agri = Cloud.INSTANCE.getAGRI();
        NewContractBody body = new NewContractBody();
        body.setName("rice 2025");
        ContractsBean.Data contract = new XARequest<>(agri.saveContract(token, body)).execute();
        LandBean land = new LandBean();
        land.setName("east");
        land.setBounds_area_size(1000.0);
        LandBean.BoundBean bound = new LandBean.BoundBean();
        for (double[] p : new double[][]{{23.0, 113.0}, {23.001, 113.0}, {23.0, 113.001}}) {
            LandBean.PointBean point = new LandBean.PointBean();
            point.setLat(p[0]);
            point.setLng(p[1]);
            bound.getPoints().add(point);
        }
        land.getBounds().add(bound);
        // The land's container_field_guid is the land guid used in the records and in later
        // queries.
        String landGuid = new XARequest<>(agri.saveContractLand(token, contract.getGuid(), land)).execute().getContainer_field_guid();
        // r1 is created one hour into DAY1, and r2 ten minutes into the following day (DAY1 +
        // 86400 + 600).
        new XARequest<>(agri.submitRecord(record("r1", login.getGuid(), contract.getGuid(), landGuid, DAY1 + 3600))).execute();
        new XARequest<>(agri.submitRecord(record("r2", login.getGuid(), contract.getGuid(), landGuid, DAY1 + 86400 + 600))).execute();
        // r1's two log samples are 60000 ms apart.
        new XARequest<>(agri.submitLogs("{\"guid\":\"r1\",\"logs\":[{\"timestamp\":1000,\"lat\":23.0005,\"lng\":113.0002,\"alt\":3.5,\"heading\":90},"
                + "{\"timestamp\":61000,\"lat\":23.0006,\"lng\":113.0002,\"alt\":3.5,\"heading\":90}]}")).execute();

        RecordAPI api = RecordApiManager.getRecordAPI();
        // An empty start gives the first page of days.
        List<DayWorkBean> days = api.getDayWork(token, "").execute().body().getData();
        assertEquals(2, days.size());
        // The newest day comes first, and its timestamp is the start of r2's day: DAY1 + 86400,
        // with the 600 s dropped.
        assertEquals(DAY1 + 86400, (long) days.get(0).getDateTimestamp());
        // Passing the first day's start time as the cursor returns only the earlier day.
        List<DayWorkBean> next = api.getDayWork(token, String.valueOf(days.get(0).getStartTime())).execute().body().getData();
        assertEquals(1, next.size());
        assertEquals(DAY1, (long) next.get(0).getDateTimestamp());

        DayWorkContractBean c = api.getDayWorkContract(token, DAY1).execute().body().getData().get(0);
        assertEquals("rice 2025", c.getName());
        // Only r1 falls on DAY1, so the count is 1.
        assertEquals(1, c.getSprayCount());
        DayWorkContractFieldBean.Land l = api.getDayWorkContractField(token, DAY1, contract.getGuid()).execute().body().getData().getLands().get(0);
        assertEquals("east", l.getName());
        // 40.0 equals the record's area_size of 400.0 over the land's bounds area of 1000.0, times
        // 100.
        assertEquals(40.0, l.getScale(), 1e-9);
        // The three bound points posted with the land come back.
        assertEquals(3, l.getBound().size());

        DayWorkContractFieldRecordBean flight = api.getDayWorkContractFieldRecord(token, DAY1, landGuid).execute().body().getData().get(0);
        assertEquals("r1", flight.getGuid());
        // The flight time is (61000 − 1000) / 1000 = 60 seconds, returned as a string.
        assertEquals("60", flight.getFlightTime());
        // The raw record keeps the version 4 written by record().
        assertEquals(4, api.getOperationRecord(token, "r1").execute().body().getData().get("version").getAsInt());
        DayWorkContractFieldRecordDeviceLogBean.FieldList.Field sample =
                api.getDeviceLog(token, "r1").execute().body().getData().getFields().get(0).getFields();
        // Latitude is scaled by 1e7 (23.0005 becomes 230005000) and heading by 10 (90 becomes
        // 900).
        assertEquals(230005000, sample.getCurrent_latitude());
        assertEquals(900, sample.getCurrent_heading());
        // Both r1 and r2 count toward the user's flights.
        assertEquals(2, api.getUserProfile(token).execute().body().getData().getFlights());

        // another user sees none of it
        String other = new XARequest<>(Cloud.INSTANCE.getAUTH().login("neighbour", "secret")).execute().getAccess_token();
        // The other user's token gets an empty day list, and a device-log request for r1 returns
        // status 2001 instead of the log.
        assertEquals(0, api.getDayWork(other, "").execute().body().getData().size());
        assertEquals(2001, api.getDeviceLog(other, "r1").execute().body().getStatus());
    }
}
