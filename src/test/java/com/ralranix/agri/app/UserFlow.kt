package com.ralranix.agri.app

import android.app.Activity
import android.content.Intent
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.IUser
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralranix.agri.account.AccountManager
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Test helper: the program as a user drives it: the launcher activity and each activity that the one before
 * starts, the login form typed in, home, the drawer's items.
 */
object UserFlow {
    private val opened = ArrayList<ActivityController<Activity>>()

    /** Closes every screen opened here, the last first (the end of a test). */
    fun close() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        // the operation module's user, which a sign-in here set, back as the next test's process would find it
        user?.let { OperationGlobal.user = it }
        user = null
    }

    private var user: IUser? = null

    /** From first on (the launcher by default), each activity that the one before starts; returns the last. */
    @JvmOverloads
    fun start(first: Intent? = null): ActivityController<Activity> {
        if (user == null) user = OperationGlobal.user
        val app = RuntimeEnvironment.getApplication()
        var intent = first ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: ActivityController<Activity>
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }
            intent = shadowOf(activity.get()).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: break
        } while (true)
        return activity
    }

    /** On the login screen (by default from the launcher, signed out): name and a password typed in and sent; returns home. */
    @JvmOverloads
    fun signInToHome(name: String, from: ActivityController<Activity>? = null): ActivityController<Activity> {
        val login = (from ?: AccountManager.getInstance().logout(RuntimeEnvironment.getApplication()).let { start() }).get()
        login.findViewById<EditText>(com.xa.xdk.R.id.auth_et_login_user_name)!!.setText(name)
        login.findViewById<EditText>(com.xa.xdk.R.id.auth_et_login_password)!!.setText("secret")
        login.findViewById<View>(com.xa.xdk.R.id.btn_login)!!.performClick()
        assertTrue("signed in", waitFor(10000) { login.isFinishing })
        return next(login)
    }

    /** Opens home's drawer and taps its item titled title; returns the screen that it starts. */
    fun drawer(home: Activity, title: String): ActivityController<Activity> {
        drawerItem(home, title)
        return next(home)
    }

    /** Opens home's drawer and taps its item titled title (a dialog of home's, or a screen that next() shows). */
    fun drawerItem(home: Activity, title: String) {
        home.findViewById<View>(com.ralranix.agri.operation.R.id.ib_avater)!!.performClick()
        ShadowLooper.idleMainLooper()
        val items = ArrayList<View>()
        home.findViewById<View>(com.ralranix.agri.operation.R.id.operation_drawer_content)!!
            .findViewsWithText(items, title, View.FIND_VIEWS_WITH_TEXT)
        items.single().performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The activity that from (or the app) started last, created and shown. */
    fun next(from: Activity): ActivityController<Activity> {
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }
    }

    /** Taps the text shown under root: the nearest clickable view that holds it (a button, a list row). */
    fun tap(root: View, text: String) {
        val found = ArrayList<View>()
        assertTrue("shows $text", waitFor {
            found.clear()
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
            found.any { (it as? TextView)?.text?.toString() == text }
        })
        var view = found.first { (it as? TextView)?.text?.toString() == text }
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        ShadowLooper.idleMainLooper()
    }
}
