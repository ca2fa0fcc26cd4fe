package com.ralranix.agri.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.ralranix.agri.operation.app.home.HomeActivity
import com.xa.xdk.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Test helper: the program as a user starts it: the launcher activity, then each activity that the one before
 * starts; a sign-in typed into the login form (the cloud stand-in takes any name and password).
 */
object ProgramStart {

    /** From intent on (the launcher by default), each activity that the one before starts; returns the last. */
    @JvmOverloads
    fun follow(app: Application, first: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): ActivityController<Activity> {
        var intent = first
        var activity: ActivityController<Activity>
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup()
            intent = shadowOf(activity.get()).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: break
        } while (true)
        return activity
    }

    /** On the login screen that login holds (from the launcher by default), signs name in and follows on to home. */
    @JvmOverloads
    fun signIn(app: Application, name: String, login: ActivityController<Activity> = follow(app)): ActivityController<HomeActivity> {
        val activity = login.get()
        activity.findViewById<EditText>(R.id.auth_et_login_user_name)!!.setText(name)
        activity.findViewById<EditText>(R.id.auth_et_login_password)!!.setText("secret")
        activity.findViewById<View>(R.id.btn_login)!!.performClick()
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("signed in", activity.isFinishing)
        login.pause().stop().destroy()
        @Suppress("UNCHECKED_CAST")
        return follow(app, shadowOf(app).nextStartedActivity) as ActivityController<HomeActivity>
    }

    /** Taps the item of home's drawer that reads text. */
    fun drawerItem(home: Activity, text: String) {
        val items = ArrayList<View>()
        home.findViewById<View>(com.ralranix.agri.operation.R.id.operation_drawer_content)!!.findViewsWithText(items, text, View.FIND_VIEWS_WITH_TEXT)
        items.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
