/*
 * Drives the login screen under Robolectric: a password sign-in through the real button, accepting
 * the terms dialog so the location client can be built, the register and forgot-password notice
 * dialogs, and the switch to the SMS way and back. Each test builds a fresh activity and runs the
 * paused main looper by hand, because clicks post fragment transactions and dialog shows that only
 * take effect once the looper runs. The after hook signs the account out, so a user kept by one
 * test does not carry into the next.
 */
package com.ralranix.agri.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

    /**
     * The sign-in test relies on the server this rule sets up answering the login request, or the
     * activity never finishes.
     */
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();

    @After
    public void tearDown() {
        // AccountManager is reached through one shared instance, so a login left behind by the
        // sign-in test would otherwise still be in place for later tests.
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordSignInKeepsTheUserAndLeavesTheLoginScreen() throws Exception {
        LoginV2Activity activity = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
        Button login = activity.findViewById(R.id.btn_login);
        // With both fields empty the button is expected to be disabled; filling both enables it.
        assertFalse(login.isEnabled());
        ((EditText) activity.findViewById(R.id.auth_et_login_user_name)).setText(" ann ");
        ((EditText) activity.findViewById(R.id.auth_et_login_password)).setText("secret");
        assertTrue(login.isEnabled());

        login.performClick();
        // The click's result arrives asynchronously, so the loop sleeps in 20 ms steps and drains
        // the main looper until the activity finishes or 10 s pass, at most about 500 rounds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If the deadline ran out first, the test fails here instead of hanging.
        assertTrue(activity.isFinishing());
        assertTrue(AccountManager.getInstance().isLogin());
        // The name was typed as " ann ", so the expected "ann" shows the spaces around it are
        // dropped before the user is stored.
        assertEquals("ann", AccountManager.getInstance().getUser().getUsername());
    }

    @Test
    public void acceptingTheTermsOfServiceLetsTheLocationClientStart() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both flags are reset to not shown and not agreed so the check starts from a known state,
        // whatever an earlier call set.
        AMapLocationClient.updatePrivacyShow(app, false, false);
        AMapLocationClient.updatePrivacyAgree(app, false);
        try {
            // The constructor is expected to throw while the terms are unaccepted; the empty catch
            // treats that throw as the pass.
            new AMapLocationClient(app);
            fail("the location client starts before the terms were accepted");
        } catch (Exception expected) {
        }

        LoginV2Activity activity = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
        ((TextView) activity.findViewById(R.id.tv_terms_of_service)).performClick();
        // The click shows the terms dialog through a fragment transaction, which only lands once
        // the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment terms = null;
        // The loop keeps the last DialogFragment it meets; the test relies on the terms dialog
        // being the only one added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) terms = (DialogFragment) f;
        }
        assertNotNull(terms);
        // Pressing yes is what records the acceptance, and after the looper runs the same
        // constructor that threw above must now succeed.
        terms.requireView().findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(new AMapLocationClient(app));
    }

    /** The notice that the dialog shown under the tag says (how to get an account or a password). */
    private static String notice(FragmentManager fragments, String tag) {
        // Idles first so the dialog shown by the preceding click is attached and can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        // Reads the platform message view of the dialog; a missing fragment or view makes this
        // throw instead of returning text.
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registerTellsHowToGetAnAccount() {
        LoginV2Activity activity = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(activity.getString(R.string.auth_register_message), notice(activity.getSupportFragmentManager(), "REGISTER"));
    }

    @Test
    public void forgotPasswordTellsHowToGetANewOne() {
        LoginV2Activity activity = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
        activity.findViewById(R.id.btn_forget_password).performClick();
        // The forgot-password dialog is shown by the fragment in the container rather than the
        // activity, so its tag is looked up in that fragment's child manager.
        Fragment password = activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertEquals(activity.getString(R.string.auth_forget_password_message), notice(password.getChildFragmentManager(), "FORGET"));
    }

    /** The password way hides its SMS button; its action still switches to the SMS way, which leads back. */
    @Test
    public void theSmsWaySaysThereAreNoCodesAndLeadsBackToThePassword() {
        LoginV2Activity activity = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
        Button sms = activity.findViewById(R.id.btn_login_sms_code);
        // The button is GONE on screen, yet performClick still runs its listener, which is how the
        // test reaches the SMS way.
        assertEquals(View.GONE, sms.getVisibility());
        sms.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.layout_container) instanceof FragmentSMSCodeLogin);
        // Collects views under the container whose text matches the unavailable-codes string;
        // exactly one must carry it.
        java.util.ArrayList<View> notice = new java.util.ArrayList<>();
        activity.findViewById(R.id.layout_container).findViewsWithText(notice,
                activity.getString(R.string.auth_sms_code_unavailable), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, notice.size());

        // The SMS fragment's own password button puts the password fragment back in the container.
        activity.findViewById(R.id.btn_login_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.layout_container) instanceof FragmentPasswordLogin);
    }
}
