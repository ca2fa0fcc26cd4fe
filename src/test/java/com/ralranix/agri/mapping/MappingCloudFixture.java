package com.ralranix.agri.mapping;

import android.app.Application;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.agri.account.User;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.model.LandBean;
import com.ralranix.cloud.agri.model.LoginBean;
import com.ralranix.cloud.util.XARequest;
import com.xa.xdk.common.Res;

import stubs.server.CloudServer;

/**
 * Test helper: the cloud stand-in with the farmer signed in and the mapping module started, as the
 * Application does first on a phone; and a land as the cloud keeps it.
 */
public final class MappingCloudFixture {
    public final CloudServer server;
    public final String token;

    public MappingCloudFixture(Application app) throws Exception {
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

    /** A triangle of 0.001 degree sides at lat, lng. */
    public static LandBean land(String name, double lat, double lng) {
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
}
