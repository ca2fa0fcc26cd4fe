/*
 * Drives the app's Agri and Auth clients against a CloudServer that CloudServerRule starts anew
 * for each test. setUp signs in as "farmer" and keeps the access token and user guid, which most
 * Agri calls then pass. Each call is wrapped in XARequest and executed synchronously, so each step
 * sees the result of the step before it. Some tests seed the server, or read back what it stored,
 * through its admin endpoints with post.
 */
package com.ralranix.cloud.agri;

import static com.ralranix.agri.mapping.MappingCloudFixture.land;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.CloudServerRule;
import com.ralranix.cloud.agri.exception.AuthApiException;
import com.ralranix.cloud.agri.model.AccountBean;
import com.ralranix.cloud.agri.model.ContractRequestBody;
import com.ralranix.cloud.agri.model.ContractsBean;
import com.ralranix.cloud.agri.model.LandBean;
import com.ralranix.cloud.agri.model.NewContractBody;
import com.ralranix.cloud.agri.model.SaveLandBean;
import com.ralranix.cloud.agri.model.ShareLandToPersonalBody;
import com.ralranix.cloud.agri.model.ShareToContractBody;
import com.ralranix.cloud.agri.model.SyncLandsBean;
import com.ralranix.cloud.util.XARequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The cloud side of sign-in, the user's lands, contracts and their lands, UAVs and work records,
 * through the app's Agri and Auth clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgriAPITest {

    /**
     * Built without GIS, so the server checks no GIS signatures. JUnit runs the rule's before()
     * ahead of setUp, so Cloud.init has already pointed the clients at the server by the time
     * setUp asks for them.
     */
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();

    private AgriAPI agri;
    private String token;
    private String user;

    @Before
    public void setUp() throws Exception {
        agri = Cloud.INSTANCE.getAGRI();
        // A real login rather than a seeded token, so every test also goes through the Auth
        // client.
        com.ralranix.cloud.agri.model.LoginBean login =
                new XARequest<>(Cloud.INSTANCE.getAUTH().login("farmer", "secret")).execute();
        token = login.getAccess_token();
        user = login.getGuid();
    }

    @Test(expected = AuthApiException.class)
    public void aStrangeTokenIsRefused() throws Exception {
        new XARequest<>(agri.getAccountDetail("not-a-token")).execute();
    }

    @Test
    public void landsSyncByOffsetUntilDeleted() throws Exception {
        SaveLandBean first = new XARequest<>(agri.saveMyLand(token, land("north", 23.0, 113.0))).execute();
        new XARequest<>(agri.saveMyLand(token, land("south", 22.0, 113.0))).execute();

        // Pages of one land each: the first page holds the first land saved, and its next_offset
        // is where the second request starts. The last page reports next_offset 0, which the test
        // takes as the end of the list.
        SyncLandsBean page = new XARequest<>(agri.getMyLands(token, 0, 1)).execute();
        assertEquals("north", page.getItems().get(0).getName());
        assertEquals(3, page.getItems().get(0).getBound_count());
        assertEquals(2, page.getRemain_count());
        page = new XARequest<>(agri.getMyLands(token, page.getNext_offset(), 1)).execute();
        assertEquals("south", page.getItems().get(0).getName());
        assertEquals(0, page.getNext_offset());

        LandBean stored = new XARequest<>(agri.getMyLandJsonDetail(token, first.getContainer_field_guid())).execute().getField();
        stored.setName("north 2");
        new XARequest<>(agri.saveMyLand(token, stored)).execute();
        new XARequest<>(agri.deleteMyLand(token, new ArrayList<>(Collections.singletonList(first.getContainer_field_guid())))).execute();
        // A sync from offset 2, past both lands, returns no items but lists the deleted guid under
        // deletes. This is how a syncing client learns of removals.
        page = new XARequest<>(agri.getMyLands(token, 2, 30)).execute();
        assertTrue(page.getItems().isEmpty());
        assertEquals(Collections.singletonList(first.getContainer_field_guid()), page.getDeletes());

        // The land guids go in as a JSON array string, here ["<guid>"].
        String url = new XARequest<>(agri.share(token, "1", "[\"" + first.getContainer_field_guid() + "\"]")).execute();
        assertTrue(url, url.startsWith(cloud.getServer().url() + "share/"));
    }

    @Test
    public void contractsHoldLandsCopiedFromTheUsersOwn() throws Exception {
        NewContractBody body = new NewContractBody();
        body.setName("rice 2025");
        ContractsBean.Data contract = new XARequest<>(agri.saveContract(token, body)).execute();
        ContractsBean contracts = new XARequest<>(agri.getContracts(token, new ContractRequestBody(0, 0, 2, null))).execute();
        assertEquals("rice 2025", contracts.getData().get(0).getName());

        SaveLandBean own = new XARequest<>(agri.saveMyLand(token, land("east", 23.0, 113.0))).execute();
        // Unlike the other Agri calls, shareLandToContract takes the body first and the token
        // second. The contract's land is then addressed by the guid returned here.
        String landGuid = new XARequest<>(agri.shareLandToContract(
                new ShareToContractBody(contract.getGuid(), Collections.singletonList(own.getContainer_field_guid())), token))
                .execute().get(0).getContainer_field_guid();
        SyncLandsBean lands = new XARequest<>(agri.getContractLands(token, contract.getGuid(), 0, 20)).execute();
        assertEquals(landGuid, lands.getItems().get(0).getContainer_field_guid());
        assertEquals(contract.getGuid(), lands.getItems().get(0).getContract_uid());
        assertEquals(contract.getId(), (long) lands.getContract_id());

        LandBean detail = new XARequest<>(agri.getContractLandDetail(token, landGuid)).execute().getField();
        // The re-read compares with a delta of 0.0, so the saved spray width must come back
        // exactly.
        detail.getExtends().setSpray_width(6.5);
        new XARequest<>(agri.saveContractLand(token, contract.getGuid(), detail)).execute();
        assertEquals(6.5, new XARequest<>(agri.getContractLandDetail(token, landGuid)).execute()
                .getField().getExtends().getSpray_width(), 0.0);

        // Sharing the contract land back to the signed-in user adds it to their own lands. They
        // then hold two: "east" and the land shared back.
        ShareLandToPersonalBody personal = new ShareLandToPersonalBody();
        personal.setUser_uid(user);
        personal.getFields().add(landGuid);
        new XARequest<>(agri.shareLandToPersonal(token, personal)).execute();
        assertEquals(2, new XARequest<>(agri.getMyLands(token, 0, 30)).execute().getItems().size());

        // deleteContractLand answers with the guids it removed. The deleted contract then appears
        // under deletes in the contracts list.
        assertEquals(Collections.singletonList(landGuid),
                new XARequest<>(agri.deleteContractLand(token, new ArrayList<>(Collections.singletonList(landGuid)))).execute());
        new XARequest<>(agri.deleteContract(token, contract.getGuid())).execute();
        contracts = new XARequest<>(agri.getContracts(token, new ContractRequestBody(0, 0, 2, null))).execute();
        assertEquals(Collections.singletonList(contract.getGuid()), contracts.getDeletes());
    }

    @Test
    public void accountUavsAreListedAndRenamed() throws Exception {
        cloud.getServer().post("admin/agri/uav?user=" + user, "{\"sn\":\"7711000000001\",\"name\":\"P20\",\"fc_id\":\"0100\",\"lock_at\":0}");
        new XARequest<>(agri.renameUav(token, "7711000000001", "field one")).execute();
        // blockingSingle waits for the Rx call's one emission, so the assertion sees the renamed
        // UAV.
        AccountBean account = agri.getAccountDetailRx(token).blockingSingle().getData();
        assertEquals("field one", account.getUavs().get(0).getName());
    }

    @Test
    public void teamRecordsAndTheirLogsAreKept() throws Exception {
        // A client built from "ws-1" and "team-1" that takes no token per call. The server's
        // stored records show the record tagged with "team-1" and both log entries filed under its
        // guid "route-1".
        AgriAPI team = Cloud.INSTANCE.createAgriApi("ws-1", "team-1");
        new XARequest<>(team.submitRecord("{\"guid\":\"route-1\",\"uav_sn\":\"7711000000001\"}")).execute();
        new XARequest<>(team.submitLogs("{\"guid\":\"route-1\",\"logs\":[{\"seq\":1},{\"seq\":2}]}")).execute();
        String kept = cloud.getServer().post("admin/agri/records", "{}");
        com.google.gson.JsonObject data = new Gson().fromJson(kept, com.google.gson.JsonObject.class).getAsJsonObject("data");
        assertEquals("team-1", data.getAsJsonObject("records").getAsJsonObject("route-1").get("team").getAsString());
        assertEquals(2, data.getAsJsonObject("logs").getAsJsonArray("route-1").size());
    }
}
