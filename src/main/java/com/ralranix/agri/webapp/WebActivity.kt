/*
 * Shows a web app from one fixed origin in a WebView, and only loads it after a network check and
 * a server-side login check pass. On start, initData runs checkNetAvailable and then checkLogin.
 * checkLogin sends the stored access token to the check-in endpoint on a worker thread, copies any
 * returned cookie into the CookieManager for targetPath, and on success loads targetPath. Each
 * failure swaps an error fragment into the content container, and its retry button runs the same
 * chain again. The WebView clients keep same-origin links in the view, hand every other link to
 * outside apps, feed the file chooser from the camera or album, and turn any finished load of the
 * login path into a session-expired screen. Results from the chooser, the scanner and permission
 * prompts come back through onActivityResult and onRequestPermissionsResult, which pass them to
 * the JS bridge or to the stored file callbacks.
 */
package com.ralranix.agri.webapp

import com.ralranix.cloud.Cloud
import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.qrcode.QRCodeActivity
import com.ralranix.agri.webapp.fragment.LoadingFragment
import com.ralranix.agri.webapp.fragment.NetErrorFragment
import com.ralranix.agri.webapp.fragment.WebErrorFragment
import com.ralranix.agri.webapp.js.JSInterface
import com.ralranix.agri.webapp.js.JSInterfaceImp
import com.ralranix.cloud.util.HttpUtils

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import java.io.File
import java.util.concurrent.Executors

/**
 * Subclasses can call the protected setHomeUrl to choose the page that onLoadHome opens after a
 * successful login check.
 */
open class WebActivity : com.ralranix.agri.base.BaseActivity() {
    private lateinit var mainWv: WebView
    private lateinit var progressBar: ProgressBar
    /**
     * Set by onShowFileChooser and answered by uploadFile on Lollipop and later; the page's file
     * input waits until onReceiveValue is called.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set by the three-argument openFileChooser and answered by uploadFile only when the SDK level
     * is below Lollipop.
     */
    private var mOnFileChooserCallBack: ValueCallback<Uri>? = null
    private lateinit var js: JSInterface
    private lateinit var titleTv: TextView
    private lateinit var refreshBtn: ImageButton
    private lateinit var homeBtn: ImageButton
    private lateinit var backBtn: ImageButton
    /**
     * Rewritten each time the chooser intent is built, even if the user then picks from the album;
     * uploadFile reads it when the result carries no data and then clears it.
     */
    private var mCaptureUri: Uri? = null

    val host = HOST
    /**
     * When a finished page's URL contains this path, the next history update wipes the WebView
     * back stack, so Back from this page leaves the activity.
     */
    val startPath="/pm/seed.html"
    /**
     * Matched as a plain substring in checkNeedLogin, so any URL containing it counts as a
     * redirect to login.
     */
    private val loginPath="/pm/#!/login"
    /**
     * Stays empty until setHomeUrl runs or initData finds a same-origin intent URI. It is used
     * both as the cookie URL in checkLogin and as the page loaded by onLoadHome.
     */
    private var targetPath=""
    final val appCheckInPath = "/home/app_check"
    /**
     * Only checkLogin submits work here. The pool is shut down in onDestroy, and tasks already
     * running still finish, which is why their main-thread steps check isDestroyed.
     */
    private val executors = Executors.newFixedThreadPool(5)
    val okHttpClient = OkHttpClient()
    /**
     * Set by onPageFinished and used up by the next doUpdateVisitedHistory call, so it causes at
     * most one history clear per seed-page load.
     */
    var isShouldClearHistory = false

    override fun getLayoutId(): Int {
        return R.layout.webapp_activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        mainWv = findViewById(R.id.webapp_wv_web)
        titleTv = findViewById(R.id.webapp_tv_web_title)
        progressBar = findViewById(R.id.webapp_pb_web_progress)
        refreshBtn = findViewById(R.id.webapp_btn_web_refresh)
        homeBtn = findViewById(R.id.webapp_btn_web_home)
        backBtn = findViewById(R.id.webapp_btn_web_back)
        // The bridge is built around the WebView before setUpWebView registers it, because
        // addJavascriptInterface needs the finished object.
        js = JSInterfaceImp(this, mainWv)
        setUpWebView()
    }

    override fun initListener(savedInstanceState: Bundle?) {
        refreshBtn.setOnClickListener {
            onWebRefresh()
        }

        homeBtn.setOnClickListener {
            onSetWebHome()
        }

        backBtn.setOnClickListener {
            finish()
        }
    }

    protected fun setHomeUrl(url: String) {
        targetPath = url
    }

    /**
     * If the network is down, checkNetAvailable shows its own retry screen and the login check is
     * skipped.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (checkNetAvailable()) {
            checkLogin()
        }

        // A launch URI replaces targetPath only when it has the same scheme, host and port as
        // host; any other URI is ignored.
        val intent = getIntent()
        val uri = intent.data
        if (null != uri && isHostUrl(uri.toString())) {
            targetPath = uri.toString()
        }
    }

    private fun isHostUrl(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        val base = Uri.parse(host)
        return base.scheme.equals(uri.scheme, ignoreCase = true) &&
                base.host.equals(uri.host, ignoreCase = true) &&
                base.port == uri.port
    }

    /**
     * Clears both kinds of error screen and then runs the full login check again, rather than just
     * loading targetPath, so the cookie is fetched again first.
     */
    private fun onSetWebHome() {
        val netErrorFragment =
            fragmentKit.findFragment(NetErrorFragment::class.java.simpleName)

        if (netErrorFragment != null) {
            fragmentKit.removeFragment(netErrorFragment)
        }

        val webErrorFragment =
            fragmentKit.findFragment(WebErrorFragment::class.java.simpleName)

        if (webErrorFragment != null) {
            fragmentKit.removeFragment(webErrorFragment)
        }

        if (checkNetAvailable()) {
            checkLogin()
        }
    }

    /**
     * Unlike onSetWebHome, this only reloads the current page and skips the login check.
     */
    private fun onWebRefresh() {
        val netErrorFragment =
            fragmentKit.findFragment(NetErrorFragment::class.java.simpleName)

        if (netErrorFragment != null) {
            fragmentKit.removeFragment(netErrorFragment)
        }

        val webErrorFragment =
            fragmentKit.findFragment(WebErrorFragment::class.java.simpleName)

        if (webErrorFragment != null) {
            fragmentKit.removeFragment(webErrorFragment)
        }

        if (checkNetAvailable()) {
            mainWv.reload()
        }
    }

    private fun setUpWebView() {
        mainWv.setScrollContainer(true)

        //WebView 设置
        val settings = mainWv.settings
        settings.setUseWideViewPort(true)
        //设置可以访问文件
        settings.setAllowFileAccess(true)
        //设置可以访问文件
        settings.setAllowFileAccessFromFileURLs(true)
        //设置可以访问内容
        settings.setAllowContentAccess(true)
        settings.setLoadWithOverviewMode(true)

        //设置混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP resources requested from an HTTPS page are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        settings.setGeolocationEnabled(true)
        //设置browser

        val version = kit.uiHelper.getVersion()
        // The agent string is a fixed prefix followed by the SDK level and the app version, so SDK
        // 29 with version "1.2" ends in ".29.1.2".
        settings.setUserAgentString("acme.app.android.operation." + Build.VERSION.SDK_INT + "." + version)
        //设置缓存路径
        settings.setAppCachePath(cacheDir.absolutePath + "/acme/cache/web")

        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setAppCacheEnabled(true)
        // JavaScript must be on for pages to reach the bridge added below.
        settings.setJavaScriptEnabled(true)

        //添加JS接口
        mainWv.addJavascriptInterface(js, "android")

        //HTML显示监听
        mainWv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {

                progressBar.progress = newProgress
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // Returning true with result.cancel() means the WebView draws no dialog. The
                // message appears only as a toast and in the log.
                message?.let { kit.log(TAG, it) }
                message?.let { kit.showToast(it) }
                result?.let { it.cancel() }
                return true
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.let {
                    val message = it.message()
                    if (message != null) {
                        kit.log(TAG, message)
                    }
                }
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {

                // Cancelling the JsResult makes the page's confirm() return false every time, and
                // the user sees only a toast.
                message?.let { kit.showToast(it) }
                result?.cancel()
                return true
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Falls back to "Blank" when the title is missing, looks like a URL (contains
                // "http") or matches the fixed error-page text.
                if (title == null || title.contains("http") || title.contains("找不到网页")) {
                    titleTv.text = "Blank"
                } else {
                    titleTv.text = title
                }
            }

            /**
             * For Lollipop 5.0+ Devices
             * 文件选择唤起
             */
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Without camera permission, it asks with the do-nothing request code and returns
                // false. The WebView then treats the chooser as not shown, and the user has to tap
                // the file input again after granting.
                kit.log(TAG, "onShowFileChooser")
                if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this@WebActivity,
                        arrayOf(Manifest.permission.CAMERA),
                        com.ralranix.agri.webapp.WebActivity.Companion.PERMISSIONS_REQUEST_CODE_CAMERA_DO_NOTHING
                    )
                    return false
                }

                // The callback must be stored before the picker starts, because the result only
                // arrives later in onActivityResult.
                mFilePathCallback = filePathCallback
                openImageChooserActivity()
                return true
            }

            /**
             * For Android < 3.0
             * 文件选择唤起
             */
            fun openFileChooser(callback: ValueCallback<Uri>) {
                // Passes an empty accept type to the three-argument form, which ignores the accept
                // and capture arguments.
                openFileChooser(callback, "")
                kit.log(TAG, "openFileChooser3.0")
            }

            /**
             * For Android > 3.0
             * 文件选择唤起
             */
            fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String) {
                openFileChooser(callback, acceptType, "")
                kit.log(TAG, "openFileChooser3.0+")
            }

            /**
             * For Android  > 4.1.1
             * 文件选择唤起
             */
            override fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String, capture: String) {
                kit.log(TAG, "openFileChooser4.1.1")
                // The accept type and capture hint are not used; the same mixed chooser opens
                // whatever the input asks for.
                mOnFileChooserCallBack = callback
                openImageChooserActivity()
            }

            private fun openImageChooserActivity() {
                // The result comes back to onActivityResult under FILE_CHOOSER_CODE and is handled
                // by uploadFile.
                startActivityForResult(createDefaultOpenableIntent(), com.ralranix.agri.webapp.WebActivity.Companion.FILE_CHOOSER_CODE)
            }

            /**
             * 创建默认的文件选择的Intent
             */
            private fun createDefaultOpenableIntent(): Intent {
                // Create and return a chooser with the default OPENABLE
                // action, the camera and the album.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                // The generic "any openable file" request becomes the chooser's main target, and
                // the camera and album intents are offered next to it as extra choices.
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                val chooser = createChooserIntent(createCameraIntent(), getImageFromAlbum())
                chooser.putExtra(Intent.EXTRA_INTENT, intent)
                return chooser
            }

            // 自定义的Intent Chooser
            private fun createChooserIntent(vararg intents: Intent): Intent {
                val chooser = Intent(Intent.ACTION_CHOOSER)
                // The vararg array is stored as EXTRA_INITIAL_INTENTS, so the camera entry is
                // listed first and the album entry second.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
                chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.webapp_string_choose_your_file))
                return chooser
            }

            // 照相获取图片
            private fun createCameraIntent(): Intent {
                // Building this intent creates the output location at once, before the user
                // chooses anything, and stores it in mCaptureUri.
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val path = storageDir.absolutePath + File.separator + "acme"
                File(path).mkdirs()
                // The file name comes from the current time in milliseconds, giving "<millis>.jpg"
                // directly inside storageDir.
                val dirPath = storageDir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
                val cameraUri: Uri?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val cameraFile = File(dirPath)
                    if (!cameraFile.exists()) {
                        cameraFile.parentFile?.mkdirs()
                    }
                    val contentValues = ContentValues(1)
                    contentValues.put(MediaStore.Images.Media.DATA, cameraFile.absolutePath)
                    cameraUri =
                        application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                } else {
                    cameraUri = Uri.fromFile(File(dirPath))
                }
                mCaptureUri = cameraUri
                // With EXTRA_OUTPUT set, the camera writes the image to this URI and may return no
                // data intent. uploadFile treats a null data intent as a camera capture.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri)
                return cameraIntent
            }

            // 选择相册获取
            private fun getImageFromAlbum(): Intent {
                // ACTION_PICK on the image collection, limited to image types, gives the album
                // choice.
                val albumIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                albumIntent.setType("image/*")
                return albumIntent
            }
        }

        //WebView监听
        mainWv.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // Clearing here, after the seed page has been added to history, keeps only the
                // current entry, so canGoBack becomes false.
                if (isShouldClearHistory) {
                    isShouldClearHistory = false
                    view?.clearHistory()
                    kit.log(TAG, "清理历史${url}")
                }
            }

            // Returns true in every branch, so the WebView never navigates by itself. Same-origin
            // URLs are loaded into the view again, and tel:, sms:, mailto: and every other scheme
            // go to ACTION_VIEW. A failure to start an activity is only printed.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url
                val url = "$uri"
                kit.log(TAG, "shouldOverrideUrlLoading5.0 url=$url")
                return if (isHostUrl(url)) {
                    view?.loadUrl(url)
                    true
                } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = uri
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    true
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    true
                }
            }

            // Legacy overload with the same routing as above. A null URL throws at the non-null
            // assertion.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                kit.log(TAG, "shouldOverrideUrlLoading4.0 url=$url")
                return if (isHostUrl(url!!)) {
                    view?.loadUrl(url)
                    true
                } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    true
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                //显示进度条
                progressBar.visibility = View.VISIBLE

            }

            // The login-path check runs before the cookie sync and the history flag, so a redirect
            // to login is caught on every finished load.
            override fun onPageFinished(view: WebView?, url: String?) {
                kit.log(TAG, "onPageFinished:$url")
                //隐藏进度条
                progressBar.visibility = View.GONE
                checkNeedLogin(url)

                CookieSyncManager.createInstance(applicationContext)
                val cookieManager = CookieManager.getInstance()

                cookieManager.getCookie(url)

                val cookieSyncManager = CookieSyncManager.getInstance()
                cookieSyncManager.sync()
                // Any URL containing startPath sets the flag, and the following
                // doUpdateVisitedHistory clears the history.
                if (null != url && url.contains(startPath)) {
                    isShouldClearHistory = true
                    kit.log(TAG, "预备清理历史${url}")
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // An existing web error screen is popped from the back stack before a new one
                // replaces the content.
                val webErrorFragment =
                    fragmentKit.findFragment(WebErrorFragment::class.java.simpleName)
                if (webErrorFragment != null) {
                    supportFragmentManager.popBackStack()
                }

                val fragment = WebErrorFragment()
                // Maps each WebViewClient error constant to a fixed message. A code not listed
                // here gets no setMessage call.
                when (errorCode) {
                    android.webkit.WebViewClient.ERROR_UNKNOWN -> {
                        fragment.setMessage("未知错误")
                    }
                    android.webkit.WebViewClient.ERROR_HOST_LOOKUP -> {
                        fragment.setMessage("找不到域名")
                    }
                    android.webkit.WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                        fragment.setMessage("非法链接")
                    }
                    android.webkit.WebViewClient.ERROR_AUTHENTICATION -> {
                        fragment.setMessage("服务器认证失败")
                    }
                    android.webkit.WebViewClient.ERROR_PROXY_AUTHENTICATION -> {
                        fragment.setMessage("代理认证失败")
                    }
                    android.webkit.WebViewClient.ERROR_CONNECT -> {
                        fragment.setMessage("服务器连接失败")
                    }
                    android.webkit.WebViewClient.ERROR_IO -> {
                        fragment.setMessage("读写服务器失败")
                    }
                    android.webkit.WebViewClient.ERROR_TIMEOUT -> {
                        fragment.setMessage("连接超时")
                    }
                    android.webkit.WebViewClient.ERROR_REDIRECT_LOOP -> {
                        fragment.setMessage("重定向繁忙")
                    }
                    android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                        fragment.setMessage("非法链接")
                    }
                    android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {
                        fragment.setMessage("服务器握手失败")
                    }
                    android.webkit.WebViewClient.ERROR_BAD_URL -> {
                        fragment.setMessage("链接错误")
                    }
                    android.webkit.WebViewClient.ERROR_FILE -> {
                        fragment.setMessage("文件错误")
                    }
                    android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND -> {
                        fragment.setMessage("文件未找到")
                    }
                    android.webkit.WebViewClient.ERROR_TOO_MANY_REQUESTS -> {
                        fragment.setMessage("请求繁忙")
                    }
                }


                fragment.setCallBack(object : WebErrorFragment.OnActionCallBack {
                    override fun onRetry() {
                        // Retry drops this screen and reloads the failed page only if
                        // checkNetAvailable passes; otherwise the network error screen takes over.
                        fragmentKit.removeFragment(fragment)
                        if (checkNetAvailable()) {
                            mainWv.reload()
                        }
                    }
                })
                fragmentKit.replaceFragment(R.id.webapp_vg_web_content, fragment)
            }
        }
    }

    fun checkNeedLogin(url: String?) {
        // After the expired screen is shown, the view is sent away from the login page and its
        // history is cleared, so Back cannot return to it.
        if (null != url && url.contains(loginPath)) {
            onSessionExpired()
            mainWv.loadUrl("")
            mainWv.clearHistory()
        }
    }

    /**
     * Can be called from any thread: the work is posted to the main thread and skipped once the
     * activity is destroyed. Its retry runs checkLogin again.
     */
    fun onSessionExpired() {
        kit.runOnMainThread {
            if (isDestroyed) return@runOnMainThread

            val webErrorFragment =
                fragmentKit.findFragment(WebErrorFragment::class.java.simpleName)

            if (webErrorFragment != null) {
                fragmentKit.removeFragment(webErrorFragment)
            }

            val errorFragment = WebErrorFragment()
            errorFragment.setMessage("登录过期")
            errorFragment.setCallBack(object : WebErrorFragment.OnActionCallBack {
                override fun onRetry() {
                    fragmentKit.removeFragment(errorFragment)
                    checkLogin()
                }
            })

            fragmentKit.replaceFragment(R.id.webapp_vg_web_content, errorFragment)
        }
    }

    override fun onBackPressed() {
        val netErrorFragment =
            fragmentKit.findFragment(NetErrorFragment::class.java.simpleName)

        val webErrorFragment =
            fragmentKit.findFragment(WebErrorFragment::class.java.simpleName)

        // While either error screen is showing, Back does nothing. Otherwise it walks the WebView
        // history first and closes the activity only when no history is left.
        if (null == netErrorFragment && null == webErrorFragment) {
            if (mainWv.canGoBack()) {
                mainWv.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The location code is ignored. Code 2 starts or denies location through the bridge. The
        // camera code opens the scanner or reports status 500. The do-nothing camera code falls to
        // the else branch, so a grant there triggers nothing.
        when (requestCode) {
            com.ralranix.agri.webapp.WebActivity.Companion.PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION -> {
                // 不处理
            }
            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    js.startLocation()
                } else {
                    js.onLocationPermissionDenied()
                }
            }
            com.ralranix.agri.webapp.WebActivity.Companion.PERMISSIONS_REQUEST_CODE_CAMERA -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goScan()
                } else {
                    js.onScanCompleted(500, "")
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    private fun goScan() {
        // The scanner's result returns to onActivityResult under SCAN_CODE.
        startActivityForResult(Intent(this, QRCodeActivity::class.java), SCAN_CODE)
    }

    fun checkLogin() {
        // The loading screen is added to the back stack on the main thread before the network call
        // starts.
        val loadingFragment = LoadingFragment()
        fragmentKit.addFragmentToStack(R.id.webapp_vg_web_content, loadingFragment)

        executors.execute {
            try {
                // With no stored token, no request is sent and the expired screen is shown.
                val accessToken = AccountManager.getInstance().user.accessToken
                if (accessToken.isEmpty()) {
                    onSessionExpired()
                    return@execute
                }
                val url = host + appCheckInPath
                val request = Request.Builder()
                    .url(url)
                    .header("AccessToken", accessToken)
                    .build()
                // A blocking call, which is why it runs on the executor rather than the main
                // thread.
                val response = okHttpClient.newCall(request).execute()
                val code = response.code
                val body = response.body?.string()
                kit.log(TAG, "url=$url")
                kit.log(TAG, "code=$code   body=$body")
                // Two levels of status decide the outcome. HTTP 200 with a body status of 200
                // loads home, and a body status of 4304 means expired. Any other body status, any
                // non-200 HTTP code, or a body that fails to parse as JSON leads to onNetError.
                when (code) {
                    200 -> {
                        // OkHttp's Headers.get returns only the last Set-Cookie value, so if the
                        // response sets two cookies, only the second is stored.
                        val cookies = response.headers["Set-Cookie"] ?: ""
                        // The cookie is written before onLoadHome is posted, so it is already in
                        // place when targetPath starts loading.
                        synCookies(targetPath, cookies)
                        val retCode = JSONObject(body).getInt("status")
                        when (retCode) {
                            200 -> {
                                onLoadHome()
                            }
                            4304 -> {
                                onSessionExpired()
                            }
                            else -> {
                                onNetError()
                            }
                        }
                    }
                    else -> {
                        onNetError()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                onNetError()
            }

            // Runs after every branch that reaches this point, including caught exceptions, so the
            // loading screen is removed whatever the outcome was.
            kit.runOnMainThread {
                if (!isDestroyed) {
                    fragmentKit.removeFragment(loadingFragment)
                }
            }
        }
    }

    fun onLoadHome() {
        kit.runOnMainThread {
            if (isDestroyed) return@runOnMainThread
            // If targetPath is still empty here, this is exactly what gets loaded.
            mainWv.loadUrl(targetPath)
        }
    }

    fun onNetError() {
        kit.runOnMainThread {
            if (isDestroyed) return@runOnMainThread

            val webErrorFragment =
                fragmentKit.findFragment(WebErrorFragment::class.java.simpleName)

            if (webErrorFragment != null) {
                fragmentKit.removeFragment(webErrorFragment)
            }

            val errorFragment = WebErrorFragment()
            // The same generic message covers both HTTP failures and unexpected body statuses.
            errorFragment.setMessage("后台君开小差了...")
            errorFragment.setCallBack(object : WebErrorFragment.OnActionCallBack {
                override fun onRetry() {
                    fragmentKit.removeFragment(errorFragment)
                    checkLogin()
                }
            })

            fragmentKit.replaceFragment(R.id.webapp_vg_web_content, errorFragment)
        }

    }

    /**
     * A stale network error screen is removed first, so at most one is shown. Callers should go on
     * to load pages only when this returns true.
     */
    fun checkNetAvailable(): Boolean {
        val fragment =
            fragmentKit.findFragment(NetErrorFragment::class.java.simpleName)
        if (fragment != null) {
            fragmentKit.removeFragment(fragment)
        }
        return if (!HttpUtils.isConnected(applicationContext)) {
            val netErrorFragment = NetErrorFragment()
            netErrorFragment.setCallBack(object : NetErrorFragment.OnActionCallBack {
                override fun onRetry() {
                    // Pops the back stack and checks again. If the network is back, the login
                    // check runs; if not, a new network error screen replaces this one.
                    supportFragmentManager.popBackStack()
                    if (checkNetAvailable()) {
                        checkLogin()
                    }
                }
            })
            fragmentKit.replaceFragment(R.id.webapp_vg_web_content, netErrorFragment)
            false
        } else {
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarding lifecycle calls lets the WebView pause and resume its own work along with the
        // activity.
        mainWv.onResume()
    }

    override fun onPause() {
        super.onPause()
        mainWv.onPause()
    }

    override fun onDestroy() {
        // The bridge is released, and the WebView is detached from its parent, before destroy() is
        // called on it.
        js.onDestroy()
        val viewGroup = mainWv.parent as? ViewGroup
        viewGroup?.removeView(mainWv)
        mainWv.destroy()
        // shutdown() stops new tasks, but any checkLogin task already running still finishes.
        executors.shutdown()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Routes chooser results to uploadFile and scanner results to onScanCompleted; other
        // request codes go to the superclass.
        when (requestCode) {
            com.ralranix.agri.webapp.WebActivity.Companion.FILE_CHOOSER_CODE -> {
                uploadFile(resultCode, data, requestCode)
            }
            com.ralranix.agri.webapp.WebActivity.Companion.SCAN_CODE -> {
                onScanCompleted(resultCode, data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun onScanCompleted(resultCode: Int, data: Intent?) {
        // The scanner returns the code under "qrCode" and leaves the result code unset.
        val result: String? = data?.getStringExtra("qrCode")
        // A missing data intent or a missing "qrCode" extra is reported to the page as status 500
        // with an empty string.
        if (result != null) {
            js.onScanCompleted(200, result)
        } else {
            js.onScanCompleted(500, "")
        }
    }

    private fun uploadFile(resultCode: Int, data: Intent?, requestCode: Int) {
        // Three cases follow. An OK result with data passes the picked URI. An OK result without
        // data is treated as a camera capture. Any other result passes an empty answer.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val result = data.data
                // Below Lollipop the single-URI callback gets the result, which may be null. From
                // Lollipop on, the array callback gets a one-element array, or an empty array when
                // no URI came back.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mOnFileChooserCallBack?.onReceiveValue(result)
                } else {
                    if (result != null) {
                        val results = arrayOf(
                            result
                        )
                        mFilePathCallback?.onReceiveValue(results)
                    } else {
                        val results = arrayOf<Uri>()
                        mFilePathCallback?.onReceiveValue(results)
                    }
                }
            } else {
                val cameraUri = mCaptureUri
                val cameraFile = File(cameraUri?.path)
                // Only file-scheme captures are checked on disk. A missing or zero-length file is
                // marked for deletion, and the method returns before either callback is answered.
                // Content-scheme captures skip this check.
                if (cameraUri?.scheme == "file" && (!cameraFile.isFile || cameraFile.length() <= 0)) {
                    cameraFile.deleteOnExit()
                    return
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cameraUri.let { mOnFileChooserCallBack?.onReceiveValue(cameraUri) }
                } else {
                    if (mCaptureUri != null) {
                        mFilePathCallback?.onReceiveValue(arrayOf(mCaptureUri!!))
                    } else {
                        mFilePathCallback?.onReceiveValue(arrayOf<Uri>())
                    }
                }
                // Cleared so that a later result without data cannot reuse an old capture.
                mCaptureUri = null
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mOnFileChooserCallBack?.onReceiveValue(null)
            } else {
                // On cancel, an empty array (or null below Lollipop) tells the page that no file
                // was chosen.
                mFilePathCallback?.onReceiveValue(arrayOf<Uri>())
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun synCookies(url: String, cookie: String) {
        val cookieManager = CookieManager.getInstance()
        // Below Lollipop the cookie is committed through CookieSyncManager.sync(); later versions
        // use flush() to write the cookie store to disk.
        cookieManager.setCookie(url, cookie)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }
    }

    /**
     * A var rather than a const, so HOST is computed once when the class loads. Its trailing
     * slashes are trimmed so that adding a path beginning with "/" gives a single slash.
     */
    companion object {
        /** The web app's origin: the "cloud.url" setting when given. */
        var HOST = Cloud.baseUrl("https://app.acme.example/").trimEnd('/')
        const val TAG = "WebActivity"
        const val PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1
        /**
         * Request code for starting the scanner activity, and only for that; its activity results
         * are read in onActivityResult.
         */
        const val SCAN_CODE = 2
        const val PERMISSIONS_REQUEST_CODE_CAMERA = 3
        /**
         * Used by onShowFileChooser so that the permission result falls through to the superclass
         * and does not open the scanner or the chooser.
         */
        const val PERMISSIONS_REQUEST_CODE_CAMERA_DO_NOTHING = 4
        // 文件选择的请求码
        const val FILE_CHOOSER_CODE = 3
    }
}
