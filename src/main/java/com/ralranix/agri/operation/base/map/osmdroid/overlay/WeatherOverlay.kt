/*
 * Shows a downloaded weather image over the map, placed by the two geographic corners in
 * cmaBean.bounds. getWeatherImage downloads the image to a fixed file name and decodes it into
 * bitmap. The loading dialog is dismissed on success, error or cancel. Until the decode succeeds,
 * draw paints nothing. Each draw projects the corners to screen pixels, cuts the image rect down
 * to the visible screen and maps that part back to bitmap pixels. It scales by 2^(zoom −
 * STANDARD_ZOOM_LEVEL), so one bitmap pixel fills one screen pixel at that standard zoom.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.operation.base.map.interfaces.IWeatherOverlay
import com.ralranix.cloud.cma.model.CmaBean
import com.ralranix.cloud.util.download.DownloadTask
import com.ralranix.cloud.util.download.IDownloadListener

import java.io.File

import org.osmdroid.util.GeoPoint
import org.osmdroid.util.PointL
import org.osmdroid.util.TileSystemWebMercator
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class WeatherOverlay(map: IMap, val cmaBean: CmaBean) : OsmOverlay(map), IWeatherOverlay {

    private var bitmap: Bitmap? = null
    private var inited = false;
    private var id: String = WeatherOverlay::class.java.simpleName

    private val FILE_NAME = "weather_overlay_image.png"

    private var density = 1f

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun setId(id: String) {
        this.id = id
    }

    override fun getId(): String {
        return id
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (!isVisible()) {
            return
        }
        if (canvas == null) {
            return
        }
        if (mapView == null) {
            return
        }
        val bitmap2 = bitmap
        // A null bitmap means the download has not finished or decodeFile returned null, and
        // nothing is drawn.
        if (bitmap2 != null) {
            if (!inited) {
                density = mapView.context.resources.displayMetrics.density
                inited = true
            }
            val pj: Projection = mapView.projection

            // toPixels is given a null output, so it returns a new point for each corner.
            val topLeft = pj.toPixels(GeoPoint(cmaBean.bounds[0][0], cmaBean.bounds[0][1]), null) // 图像左上角元素
            val bottomRight = pj.toPixels(GeoPoint(cmaBean.bounds[1][0], cmaBean.bounds[1][1]), null) // 图像右下角元素

            val srcRect = RectF(topLeft.x.toFloat(), bottomRight.y.toFloat(), bottomRight.x.toFloat(), topLeft.y.toFloat())

            // 绘图时是放缩绘图，而放缩路径的不统一
            val scaleCoefficient = Math.pow(2.0, (mapView.zoomLevelDouble - STANDARD_ZOOM_LEVEL)).toFloat() // 缩放系数

            // 可能需要检测topLeft、bottomRight为负数的情况，如交叉180度经线的话。如果只有一张图的话，另一半该如何绘制？？？？？

            val region = Region(pj.screenRect) // 还需要考虑当前地图的缩放

            // 需要检测图片在屏幕内
            val srcR = Rect()
            srcRect.roundOut(srcR)
            // After op, region holds only the visible part of the image rect; if they do not
            // overlap, the draw stops here.
            if (!region.op(srcR, Region.Op.INTERSECT)) { // 求交集，不相交则表示图片完全不位于当前屏幕内
                return
            }

            // 计算相交区域在原图中的矩形范围
            val rect = Rect(region.bounds)
            // src keeps the visible area in screen pixels as the draw target, while rect is turned
            // into bitmap coordinates.
            val src = Rect(rect)

            // 让区域的可能为负数的点平移到原点
            val inset = 1 * scaleCoefficient
            // The shift makes the image rect's edge at (topLeft.x, bottomRight.y) the origin, and
            // the inset adds one scaled pixel; with scale 4, a visible left edge 400 px inside the
            // image becomes 404, then 101 after the division below.
            rect.offset((-topLeft.x + inset).toInt(), (-bottomRight.y + inset).toInt())
            // 还原放缩
            val rect2 = Rect((rect.left / scaleCoefficient).toInt(), (rect.top / scaleCoefficient).toInt(), (rect.right / scaleCoefficient).toInt(), (rect.bottom / scaleCoefficient).toInt())
            // Integer division can shrink a sliver to zero width or height; the source is then
            // widened to one bitmap pixel, capped at width−1 and height−1, so that pixel is
            // stretched over the visible area.
            if (rect2.width() == 0 || rect2.height() == 0) {
                rect2.left = rect2.left
                rect2.top = rect2.top
                rect2.right = Math.min(rect2.left + 1, bitmap2.width - 1)
                rect2.bottom = Math.min(rect2.top + 1, bitmap2.height - 1)
                canvas.drawBitmap(bitmap2, rect2, src, bitmapPaint)
            } else {
                canvas.drawBitmap(bitmap2, rect2, src, bitmapPaint) // 绘图时是放缩绘图，而放缩路径的不统一
            }
        }
    }

    override fun dispose() {

    }

    override fun remove() {
    }

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    override fun isVisible(): Boolean {
        return isEnabled
    }

    override fun invalidate() {

    }

    /**
     * Searches upward from zoom 4.3 in steps of 0.000001 until lngWest and lngEast at lat are at
     * least bitmapWidth Web-Mercator pixels apart. It also stops once the zoom reaches 6.0, so the
     * result lies at most one step above that cap.
     */
    fun hitZoom(lat: Double, lngEast: Double, lngWest: Double, bitmapWidth: Double): Double {
        val tileSystem = TileSystemWebMercator()

        var zoom = 4.3
        var pixelDist = 0.0
        while (pixelDist < bitmapWidth && zoom < 6.0) {
            val pointWest: PointL = tileSystem.LatLongToPixelXY(lat, lngWest, zoom, null)
            val pointEast: PointL = tileSystem.LatLongToPixelXY(lat, lngEast, zoom, null)

            pixelDist = Math.abs((pointEast.x - pointWest.x)).toDouble()
            zoom += 0.000001
        }
        return zoom
    }

    /**
     * 获取气象图
     */
    fun getWeatherImage(loadingDialog: LoadingDialog) {
        // 下载图片
        val task = DownloadTask(cmaBean.url)
        // Every instance uses the same file name, so each download writes over the image file from
        // any earlier one.
        task.setDownloadFileName(FILE_NAME)
        task.setListener(object : IDownloadListener {
            override fun onDownloadError(url: String, error: Error) {
                loadingDialog.dismiss()
            }

            override fun onDownloadPause(url: String) {

            }

            override fun onDownloadProgress(url: String, progress: Int, fileSize: Long, speed: Double) {

            }

            override fun onDownloadStart(url: String) {

            }

            override fun onDownloadSuccess(url: String, file: File, fileSize: Long, downloadSize: Long) {
                // invalidate() is empty in this class, so the new bitmap appears on the next draw
                // the map makes on its own.
                bitmap = BitmapFactory.decodeFile(file.path)
                invalidate()
                loadingDialog.dismiss()
            }

            override fun onDownloadCancel(url: String) {
                loadingDialog.dismiss()
            }

        })
        task.start()
    }

    companion object {
        const val STANDARD_LAT: Double = 40.93960735784649 // 标准纬度
        const val STANDARD_LNG: Double = 106.67105084338829 // 图像刚好邻域十字经线处的经度
        const val STANDARD_ZOOM_LEVEL = 4.46569400002316
    }
}
