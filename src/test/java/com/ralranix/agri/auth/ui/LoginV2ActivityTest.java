package com.ralranix.agri.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.cloud.Cloud;
import com.xa.xdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CloudServer;

/** The application (AgriApp) has started; the cloud clients are pointed at the stand-in server here. */
@RunWith(RobolectricTestRunner.class)
public class LoginV2ActivityTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty("cloud.url", server.url());
        Cloud.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
        System.clearProperty("cloud.url");
    }

    @Test
    public void passwordSignInKeepsTheUserAndLeavesTheLoginScreen() throws Exception {
        LoginV2Activity activity = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
        Button login = activity.findViewById(R.id.btn_login);
        assertFalse(login.isEnabled());
        ((EditText) activity.findViewById(R.id.auth_et_login_user_name)).setText(" ann ");
        ((EditText) activity.findViewById(R.id.auth_et_login_password)).setText("secret");
        assertTrue(login.isEnabled());

        login.performClick();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("ann", AccountManager.getInstance().getUser().getUsername());
    }
}
