/*
 * Sets up the app at process start. onCreate configures logging, XDK, resources, Stetho and crash
 * reporting, and fills the shared AppDomain.info. It then registers routes before starting
 * ARouter, and sets API credentials before Cloud.init. Next it starts the listed feature modules
 * and records them in AppDomain.modules, then adds navigation entries and the terms-of-service
 * text provider. attachBaseContext installs MultiDex before onCreate runs, and onTerminate stops
 * the TTS engine started in onCreate.
 */
package com.ralranix.agri.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.ralranix.agri.account.AccountManager
import com.facebook.stetho.Stetho
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.ralranix.agri.app.route.RouteRegistry
import com.tencent.bugly.crashreport.CrashReport
import com.xa.xdk.common.LinkManager
import com.xa.xdk.common.Res
import com.xa.xdk.common.WXHelper
import com.xa.xdk.common.XDK
import com.xa.xdk.util.LocalData
import com.ralranix.agri.auth.config.AuthConfig
import com.ralranix.agri.common.AppInfo
import com.ralranix.agri.common.ModuleInitializer
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.utils.AppUtil
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.navigation.ARouterNavItemCallback
import com.ralranix.agri.navigation.config.NavItemConfig
import com.ralranix.agri.navigation.model.NavItem
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.AgriAPI
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.agri.UserAPI
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.cloud.util.CloudExceptionMessage
import com.ralranix.cloud.util.HttpLogger
import com.ralranix.cloud.util.header.DeviceHeader
import com.ralranix.nofly.NoFly
import com.dorravia.support.tts.TTSManager

open class AgriApp : MultiDexApplication() {

    private val CLOUD_AUTH_API_TEST = true
    private var CLOUD_AGRI_API_TEST = false
    private var CLOUD_USER_API_TEST = false
    override fun onCreate() {
        super.onCreate()
        logger()
        XDK.init(this)
        Res.init(this)
        trackAndDebug()

        // buildAppInfo mutates this shared AppDomain.info instance in place rather than creating a
        // new one.
        val appInfo = AppDomain.info
        //build info
        buildAppInfo(this, appInfo)
        LinkManager.getInstance().loadConfig(this)
        TTSManager.getDefault().start(applicationContext)
        RouteRegistry.install()
        ARouter.init(this)
        AuthConfig.setHomeNav("/operation/home")
        XDK.init(this)
        //amap
        AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY")
        // A signed-in user accepted the terms of service (which name the location service) when signing in.
        if (AccountManager.getInstance().isLogin) {
            // The location privacy flags are set only for a signed-in user, and are otherwise left
            // unset here.
            AMapLocationClient.updatePrivacyShow(this, true, true)
            AMapLocationClient.updatePrivacyAgree(this, true)
        }
        //cloud
        cloud()
        ExceptionMessage.add(CloudExceptionMessage(this)::getMessage)
        val initializer = ModuleInitializer()
        initializer.register("com.ralranix.agri.operation")
        initializer.register("com.ralranix.agri.operation.record")
        initializer.register("com.ralranix.agri.mapping")
        initializer.register("com.ralranix.agri.rtkbasesetting")
        initializer.register("com.ralranix.geo.xstation")
        // dispatchInit runs after all five package names are registered. The resulting module list
        // is then published in AppDomain.modules.
        initializer.dispatchInit(this)
        AppDomain.modules = initializer.modules
        //微信服务注册
        WXHelper.register(this)
        NoFly.init(this)
        NoFly.install(this)
        //导航模块
        initModules()
        // If the raw terms file cannot be read, the provider yields an empty string instead of
        // throwing.
        LocalData.registerProvider("terms_of_service", object : LocalData.TextProvider {
            override val text: String
                get() = try {
                    Res.getRawText(R.raw.app_terms_of_service)
                } catch (e: Exception) {
                    ""
                }
        })
    }

    /**
     * Adds four entries to NavItemConfig.navItems and one to secondNavItems. Each gets a fresh id
     * from View.generateViewId and an ARouter path opened by ARouterNavItemCallback, and an
     * existing entry under the same key is replaced.
     */
    private fun initModules() {
        NavItemConfig.navItems["作业"] = NavItem(
            View.generateViewId(),
            Res.getString(R.string.app_nav_operation),
            false,
            ARouterNavItemCallback("/operation/home")
        )

        NavItemConfig.navItems["地块"] = NavItem(
            View.generateViewId(),
            Res.getString(R.string.app_nav_lands),
            false,
            ARouterNavItemCallback("/mapping/lands")
        )

        NavItemConfig.navItems["设备"] = NavItem(
            View.generateViewId(),
            Res.getString(R.string.app_nav_device),
            true,
            ARouterNavItemCallback("/operation/discovery")
        )

        NavItemConfig.navItems["作业记录"] = NavItem(
            View.generateViewId(),
            Res.getString(R.string.app_nav_statistics_new),
            true,
            ARouterNavItemCallback("/statistics/home/new")
        )

        NavItemConfig.secondNavItems["设置"] = NavItem(
            View.generateViewId(),
            getString(R.string.app_nav_setting),
            true,
            ARouterNavItemCallback("/operation/setting")
        )
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(base)
    }

    override fun onTerminate() {
        TTSManager.getDefault().stop(applicationContext)
        super.onTerminate()
    }

    private fun trackAndDebug() {
        Stetho.initializeWithDefaults(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
    }

    private fun logger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .tag("AgriApp")
            .build()
        // isLoggable returns false for every priority and tag, so this adapter writes nothing.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Each API config gets its client id and secret, and the auth and user APIs also get a device
     * header. Cloud.init runs last, after all of these are set.
     */
    private fun cloud() {
        Cloud.logger(HttpLogger.getDefault())
        AuthAPI.getConfig().clientId = "YOUR_CLIENT_ID"
        AuthAPI.getConfig().clientSecret = "YOUR_CLIENT_SECRET"
        AuthAPI.getConfig().deviceInfo = DeviceHeader(AppUtil.getAppVersion(this), Build.DISPLAY)
        UserAPI.getConfig().clientId = "YOUR_CLIENT_ID"
        UserAPI.getConfig().clientSecret = "YOUR_CLIENT_SECRET"
        UserAPI.getConfig().deviceInfo = DeviceHeader(AppUtil.getAppVersion(this), Build.DISPLAY)
        AgriAPI.getConfig().clientId = "YOUR_CLIENT_ID"
        AgriAPI.getConfig().clientSecret = "YOUR_CLIENT_SECRET"
        XGisApi.config.clientId = "YOUR_GIS_CLIENT_ID"
        XGisApi.config.clientSecret = "YOUR_GIS_CLIENT_SECRET"
        Cloud.init(this)
    }

    /**
     * Example: versionName "2.3.1_beta" gives version "2.3.1" and buildStage "beta", while "2.3.1"
     * sets only version. If the package is not found the name is "". split then returns one empty
     * part, so version becomes "" and buildStage is left unchanged.
     */
    private fun buildAppInfo(context: Context, appInfo: AppInfo) {
        val pm = context.packageManager
        val packageInfo = try {
            pm.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        val version = packageInfo?.versionName ?: ""
        val splits = version.split("_")
        if (splits.isNotEmpty()) {
            appInfo.version = splits[0]
        }
        if (splits.size >= 2) {
            appInfo.buildStage = splits[1]
        }
        // The same constant feeds both buildDate, through TimeFormatter, and buildTimes.
        appInfo.buildDate = TimeFormatter.formatTime(1595377128L)
        appInfo.build = 674
        appInfo.buildTimes = 1595377128L
    }
}
