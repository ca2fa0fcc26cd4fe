/*
 * Bridges a WebView page to native features: QR scanning, AMap location, account data and network
 * type. JavaScript calls the @JavascriptInterface methods, and results go back by evaluating the
 * global functions onAppScanCompleted or onAppLocationChanged with a JSON string. onScanCompleted,
 * onLocationPermissionDenied and onDestroy carry no annotation and are meant for the host
 * activity. The id and tag of a pending request are kept in jsScanQRMessage or
 * lastJsLocationMessage, so the reply can echo them back.
 */
package com.ralranix.agri.webapp.js

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.location.JZLocationConverter
import com.ralranix.agri.qrcode.QRCodeActivity
import com.ralranix.agri.webapp.WebActivity
import com.ralranix.agri.webapp.model.JsLocationMessage
import com.ralranix.agri.webapp.model.JsScanQRMessage
import com.ralranix.cloud.util.HttpUtils

import java.util.Locale

class JSInterfaceImp(activity: Activity, webView: WebView) : JSInterface, AMapLocationListener {
    private val gson: Gson
    private val context: Context
    private val activity: Activity
    private val webView: WebView
    private var jsScanQRMessage: JsScanQRMessage? = null

    private var mAMapLocationClient: AMapLocationClient? = null
    /**
     * True while a one-shot getLastLocation request is waiting. The next fix or permission denial
     * answers it with the stored id and tag, then clears this flag.
     */
    private var isGettingLocationOnce = false
    private var lastJsLocationMessage: JsLocationMessage? = null

    companion object {
        const val PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION_START = 2
    }

    init {
        this.activity = activity
        this.webView = webView
        context = activity.applicationContext
        mAMapLocationClient = AMapLocationClient(context)
        gson = GsonFactory.getGson()
        val locationOption = AMapLocationClientOption()
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        // Once started, the client keeps reporting at this 5000 ms interval until stopLocation is
        // called.
        locationOption.interval = 5000
        locationOption.isLocationCacheEnable = true
        mAMapLocationClient?.setLocationOption(locationOption)
        mAMapLocationClient?.setLocationListener(this)
    }

    @JavascriptInterface
    override fun scan(id: Int, tag: String) {
        // Keeps the id and tag to echo back. Status 500 and the null code are placeholders that
        // onScanCompleted overwrites.
        jsScanQRMessage = JsScanQRMessage(id, 500, JsScanQRMessage.Data(null), tag);
        // Without the camera permission the activity asks for it and starts the scan once granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), WebActivity.PERMISSIONS_REQUEST_CODE_CAMERA)
            return
        }
        val intent = Intent(activity, QRCodeActivity::class.java)
        activity.startActivityForResult(intent, WebActivity.SCAN_CODE)
    }

    override fun onScanCompleted(statusCode: Int, qrCode: String) {
        // With no pending request, the reply uses id 0, an empty tag and status 500, and the given
        // statusCode and qrCode are dropped.
        if (jsScanQRMessage == null) {
            jsScanQRMessage = JsScanQRMessage(0, 500, JsScanQRMessage.Data(null), "");
        } else {
            jsScanQRMessage?.status_code = statusCode
            jsScanQRMessage?.data?.qrCode = qrCode
        }
        val resultJson = gson.toJson(jsScanQRMessage)
        callJsFunction("onAppScanCompleted", resultJson)
        // Cleared so that a later result cannot reuse this request's id and tag.
        jsScanQRMessage = null
    }

    private fun callJsFunction(function: String, json: String) {
        // The JSON text is encoded again as a JSON string, so the page gets one escaped literal.
        // For example, {"a":1} becomes onAppScanCompleted("{\"a\":1}"), and the page must parse
        // it.
        webView.evaluateJavascript(function + "(" + gson.toJson(json) + ")", null)
    }



    @JavascriptInterface
    override fun startLocation() {
        val locationPermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
        // Without the permission, this call only requests it and returns without starting the
        // client.
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION_START
            )
            return
        }
        // Continuous fixes reach onLocationChanged and are sent with id 1 and an empty tag.
        mAMapLocationClient?.startLocation()
    }

    @JavascriptInterface
    override fun stopLocation() {
        mAMapLocationClient?.stopLocation()
    }

    @JavascriptInterface
    override fun getLastLocation(id: Int, tag: String) {
        val locationPermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION_START
            )
            // Stores the pending request so that a denial, or the first fix after tracking starts,
            // answers it.
            isGettingLocationOnce = true
            lastJsLocationMessage = JsLocationMessage(id, 500, JsLocationMessage.Data(0.0, 0.0, 0.0), tag)
            return
        }
        val lastKnownLocation = mAMapLocationClient?.lastKnownLocation
        if (lastKnownLocation != null) {
            val wgs84Latlng = JZLocationConverter.gcj02ToWgs84(JZLocationConverter.LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude))
            // GCJ-02 coordinates are converted to WGS-84 only when the default locale's country is
            // CN. Elsewhere the raw values pass through.
            val currentLocation = if (Locale.getDefault().country == "CN") JsLocationMessage.Data(wgs84Latlng.latitude , wgs84Latlng.longitude, lastKnownLocation.altitude)  else JsLocationMessage.Data(lastKnownLocation.latitude , lastKnownLocation.longitude, lastKnownLocation.altitude)
            currentLocation.address = lastKnownLocation.address
            currentLocation.province = lastKnownLocation.province
            currentLocation.city = lastKnownLocation.city
            currentLocation.district = lastKnownLocation.district
            currentLocation.street = lastKnownLocation.street

            val jsonStr = gson.toJson(JsLocationMessage(id, 200, currentLocation, tag))
            // JavascriptInterface calls arrive on a background thread, but evaluateJavascript must
            // run on the UI thread. So the reply is posted to the WebView's handler, here with a
            // 200 ms delay.
            webView.handler.postDelayed(object : Runnable {
                override fun run() {
                    callJsFunction("onAppLocationChanged", jsonStr)
                }
            }, 200)
        } else {
            // With no cached fix, the client is started on the UI thread, and onLocationChanged
            // sends one reply and stops it.
            webView.post {
                // 标记正在获取位置信息：重新定位一次，并在定位完成后自动停止定位
                isGettingLocationOnce = true
                lastJsLocationMessage = JsLocationMessage(id, 500, JsLocationMessage.Data(0.0, 0.0, 0.0), tag)
                mAMapLocationClient?.startLocation()
            }
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location == null)
            return
        val wgs84Latlng = JZLocationConverter.gcj02ToWgs84(JZLocationConverter.LatLng(location.latitude, location.longitude))
        var currentLocation = if (Locale.getDefault().country == "CN") JsLocationMessage.Data(wgs84Latlng.latitude , wgs84Latlng.longitude, location.altitude)  else JsLocationMessage.Data(location.latitude , location.longitude, location.altitude);
        currentLocation.address = location.address
        currentLocation.province = location.province
        currentLocation.city = location.city
        currentLocation.district = location.district
        currentLocation.street = location.street
        // A pending one-shot request gets its stored id and tag. It also stops the client, even if
        // startLocation had begun continuous tracking.
        if (isGettingLocationOnce) {
            isGettingLocationOnce = false
            mAMapLocationClient?.stopLocation()
            if (lastJsLocationMessage == null) {
                // Reached only if the flag was set without a stored message, so it falls back to
                // id 0 and an empty tag.
                lastJsLocationMessage = JsLocationMessage(0, 500, currentLocation, "")
            } else {
                lastJsLocationMessage?.data = currentLocation
            }
            val resultJson = gson.toJson(lastJsLocationMessage)
            callJsFunction("onAppLocationChanged", resultJson)
        } else {
            val jsLocationMessage = JsLocationMessage(1, 200, currentLocation, "")
            val resultJson = gson.toJson(jsLocationMessage)
            callJsFunction("onAppLocationChanged", resultJson)
        }
    }

    /**
     * A pending one-shot request is answered with its stored id and tag, and any other case with
     * id 1. Both replies carry status 502.
     */
    override fun onLocationPermissionDenied() {
        val deniedMessage: JsLocationMessage? = if (isGettingLocationOnce) {
            lastJsLocationMessage
        } else {
            JsLocationMessage(1, 500, JsLocationMessage.Data(0.0, 0.0, 0.0), "")
        }
        deniedMessage?.status_code = 502
        isGettingLocationOnce = false
        val resultJson = GsonFactory.getGson().toJson(deniedMessage)
        callJsFunction("onAppLocationChanged", resultJson)
    }

    @JavascriptInterface
    override fun showImage(urls: Array<String>) {

    }

    @JavascriptInterface
    override fun getAccessToken():String {
        return AccountManager.getInstance().user.accessToken
    }

    @JavascriptInterface
    override fun getNetWorkType() : Int {
        return HttpUtils.getNetWorkType(context).type
    }

    @JavascriptInterface
    override fun getUserName(): String {
        return AccountManager.getInstance().user.username
    }

    override fun onDestroy() {
        // Updates are stopped before the AMap client is released.
        mAMapLocationClient?.stopLocation();
        mAMapLocationClient?.onDestroy();
    }
}
