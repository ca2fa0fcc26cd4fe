package com.ralranix.agri.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocationClient;

import com.ralranix.agri.account.AccountManager;
import com.ralranix.cloud.CloudServerRule;
import com.xa.xdk.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application (AgriApp) has started; the cloud clients are pointed at the stand-in server here. */
@RunWith(RobolectricTestRunner.class)
public class LoginV2ActivityTest {

    @Rule
    public final CloudServerRule cloud = new CloudServerRule();

    @After
    public void tearDown() {
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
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

    @Test
    public void acceptingTheTermsOfServiceLetsTheLocationClientStart() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AMapLocationClient.updatePrivacyShow(app, false, false);
        AMapLocationClient.updatePrivacyAgree(app, false);
        try {
            new AMapLocationClient(app);
            fail("the location client starts before the terms were accepted");
        } catch (Exception expected) {
        }

        LoginV2Activity activity = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
        ((TextView) activity.findViewById(R.id.tv_terms_of_service)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment terms = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) terms = (DialogFragment) f;
        }
        assertNotNull(terms);
        terms.requireView().findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(new AMapLocationClient(app));
    }
}
