package com.ralranix.agri.webapp.js

interface JSInterface {

    /**
     * 调用扫描二维码
     * @param id 标识，只在返回时使用
     * @param tag 标签，只在返回时使用
     */
    fun scan(id: Int, tag: String)

    /**
     * 扫码结束后回调
     * @param statusCode 状态码
     * @param qrCode 二维码内容
     */
    fun onScanCompleted(statusCode: Int, qrCode: String)

    /**
     * 开始定位
     */
    fun startLocation(): Unit

    /**
     * 停止定位
     */
    fun stopLocation(): Unit

    /**
     * 获取最后一次定位的Location
     */
    fun getLastLocation(id: Int, tag: String): Unit

    /**
     * 当地理位置权限被用户拒绝时
     */
    fun onLocationPermissionDenied(): Unit

    /**
     * 展示图片
     */
    fun showImage(urls: Array<String>): Unit

    /**
     * 获取当前用户名称
     */
    fun getUserName(): String

    /**
     * 获取当前用户Token
     */
    fun getAccessToken(): String

    /**
     * 获取当前网络类型
     */
    fun getNetWorkType(): Int

    /**
     * 当WebView销毁时
     */
    fun onDestroy(): Unit
}
