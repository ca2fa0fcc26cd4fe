/*
 * Manages prescription spray data for a route project: it turns the land boundary into a buffered
 * rectangle that keys the prescription cache, loads grid data for the selected algorithm, thins it
 * to the stored resolution, draws it on a map overlay and builds spray base data and weights from
 * the route waypoints. `ponits` and `bounds` are filled only by `setLand`, so lookups, thinning
 * and fetches return nothing until it has succeeded. Route generation runs only while both
 * `prescriptionSwitch` and `judgePrescriptionUsefully` are true, and its results are written back
 * onto `project`. `onResume` restores the persisted settings, sets up the overlay and regenerates;
 * `onPause` persists them; `destoryLogic` unregisters the algorithm listener and removes the
 * overlay. Algorithm changes arrive through `setAlgorithmName`.
 */
package com.ralranix.agri.operation.component.route.prescription

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Environment
import android.util.Log

import androidx.fragment.app.FragmentManager

import com.ralranix.agri.account.User
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.prescription.PrescriptionEasyStoreHelper
import com.ralranix.agri.prescription.PrescriptionManager
import com.ralranix.agri.prescription.map.PrescriptionTaskOverlay
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.model.PrescriptionSupportBean
import com.ralranix.agri.prescription.service.PrescriptionClient
import com.ralranix.agri.prescription.usage.MaxSprayPrescriptionUsage
import com.ralranix.agri.prescription.usage.MinSprayPrescriptionUsage
import com.ralranix.agri.prescription.usage.PrescriptionUsage
import com.ralranix.agri.prescription.util.MaxWeightCountPrescriptionThinningType
import com.ralranix.agri.prescription.util.stysle.ColorCache
import com.ralranix.agri.prescription.util.stysle.DefaultPrescriptionShader
import com.ralranix.agri.prescription.util.stysle.PrescriptionStyle
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

import java.io.File
import java.util.Arrays

import okio.buffer
import okio.sink

/**
 * `buffSize` is the margin passed to `getExternalRectangle` in `setLand`. The instance registers
 * itself with `prescriptionManager` in `init`, so `destoryLogic` must be called to unregister it.
 */
class PrescriptionLogicV2(val user: User, val fragmentManager: FragmentManager, val map: IMap?, val prescriptionManager: PrescriptionManager = PrescriptionManager.default, var project: RouteProject,  val buffSize: Double = 4.0) : PrescriptionManager.AlgorithmChangeListener {


    /**
     * Receives the generator's draw data at the end of each successful
     * `genreatorPrescriptionRouter` pass.
     */
    private val debugOverLay = PrescriptionUploadDebugOverLay(map)

    /**
     * Every assignment is persisted at once. Assigning alone does not re-thin loaded data;
     * `thinningData` both assigns and re-thins.
     */
    var thinningResolution: Double = PrescriptionEasyStoreHelper.getThinng()
        set(value) {
            field = value
            PrescriptionEasyStoreHelper.setThinng(field)
        }
    /**
     * Besides persisting, each assignment forces `judgePrescriptionUsefully` to the same value and
     * regenerates the route at once. Setting false therefore leaves the generator cleared without
     * a new pass.
     */
    var prescriptionSwitch: Boolean = false
        set(value) {
            field = value
            PrescriptionEasyStoreHelper.setPrescriptionStatus(field)
            judgePrescriptionUsefully = field
            genreatorPrescriptionRouter()
        }

    /**
     * Usage handed to the route generator; it may be null and is restored from storage in
     * `onResume`.
     */
    private var cacheUsage: PrescriptionUsage? = null

    /**
     * Kept so that `getCurrentBean` ignores new requests while an earlier fetch is still running.
     */
    private var dataSingleTask: ProgressTask<String, PrescriptionSupportBean>? = null


    private val loadingManager = LoadingManager()
    private val prescriptionGeneratorRouterTools = PrscriptionGeneratorRouterTools()

    /**
     * Second gate for route generation, next to `prescriptionSwitch`. A successful fetch sets it
     * true; a failed fetch or `clearPrescription` sets it false.
     */
    var judgePrescriptionUsefully: Boolean = false


    var loading: LoadingDialog? = null

    fun getCurrentPrescriptionUsage(): PrescriptionUsage? {
        return cacheUsage
    }

    companion object {
        private const val TAG_P_OVERLAY = "ROUTE_PROJECT_PRESCRIPTION_OVERLAY"
    }

    /**
     * The client debug flag set here is turned off again in `onResume`. The user's guid becomes
     * the manager token before any fetch is made.
     */
    init {
        PrescriptionClient.DEBUG = true
        prescriptionManager.addAlgorirhmChangeListener(this)
        prescriptionManager.setToken(user.guid)
    }


    private var prescriptionOverlay: PrescriptionTaskOverlay? = null

    /**
     * Four values from `getExternalRectangle`, always used in this order as the key for memory and
     * file cache lookups and in the debug file name. The list stays empty until `setLand`
     * succeeds.
     */
    private val ponits = arrayListOf<Double>()

    /**
     * Points of the land's first boundary ring; they are sent with each data request and used to
     * build the debug prescription.
     */
    private val bounds = arrayListOf<ILatLng>()

    /**
     * An empty name, such as the one `clearAlgriothm` sets, clears the prescription; any other
     * name reloads the view.
     */
    override fun setAlgorithmName(name: String) {
        if (name.isNullOrEmpty()) {
            clearPrescription()
        } else {
            updatePrescriptionView()
        }
    }

    @SuppressLint("SdCardPath")
    fun debugWriterUploadDataFile(path: String) {
        val debugPath = Environment.getExternalStorageDirectory().toString() + "/xag/prescription/upload"
        val filePath = debugPath + "/" + prescriptionManager.algorithmName + "_" + "${ponits[0]}_${ponits[1]}_${ponits[2]}_${ponits[3]}"
        val file = File(filePath)
        val parentFile = file.parentFile
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            showDebugMessage("debugWriterUploadDataFile：创建文件路径失败" + parentFile.path)
        }
        val sprayPrescriptionBaseData = project.sprayPrescriptionBaseData
        if (sprayPrescriptionBaseData != null) {
            val sprayPrescriptionWeightsData = project.sprayPrescriptionWeightsData
            if (sprayPrescriptionWeightsData != null) {
                showDebugMessage("debugWriterUploadDataFile 写入到 " + file.path)
                // The file holds the base data text, then the weights after three blank lines,
                // then the log path line.
                val sink = file.sink().buffer()
                sink.write(sprayPrescriptionBaseData.toString().toByteArray())
                sink.write("\n\n\nWeights[${Arrays.toString(sprayPrescriptionWeightsData)}]".toByteArray())
                sink.write("\n飞机日志回传路径:$path".toByteArray())
                sink.close()
            }
        }
    }

    /**
     * Does nothing until `initPrescriptionOverlay` has created the overlay. The old drawing is
     * cleared before the already-thinned grid is assigned and the map is redrawn.
     */
    fun updateOverlay(supportData: PrescriptionSupportBean) {
        prescriptionOverlay?.run {
            clearPrescription()
            prescriptionData = supportData.generatorData
            showDebugMessage("updateOverlay res" + supportData.generatorData.resolution)
            map?.invalidate()
        }
    }

    /**
     * Persists the new resolution first, so `thinning` and `getCurrentData` read the new value.
     */
    fun thinningData(thinning: Double) {
        thinningResolution = thinning
        thinning()
    }

    /**
     * The overlay object is created once, with a red-to-green shader and a color cache. It is
     * re-added under `TAG_P_OVERLAY` on each call so that other methods can find it by tag, and is
     * pushed behind the other overlays.
     */
    fun initPrescriptionOverlay() {
        if (map != null) {
            val overlayManager = map.overlayManager
            if (prescriptionOverlay == null) {
                val style = PrescriptionStyle()
                style.shader = DefaultPrescriptionShader(Color.RED, Color.GREEN)
                style.guideLineEnabled = false
                val cache = ColorCache()
                cache.cacheEnable = true
                prescriptionOverlay = PrescriptionTaskOverlay(map, style)
                prescriptionOverlay?.colorCache = cache
            }
            overlayManager.add(prescriptionOverlay!!, TAG_P_OVERLAY)
            overlayManager.bringToBack(prescriptionOverlay!!)
            // overlayBounds is refilled from the first boundary ring of the project land each time, so
            // it follows land changes.
            prescriptionOverlay?.bounds?.clear()
            if (!(project.getLand().bounds.isNullOrEmpty())) {
                val overlayBounds = prescriptionOverlay?.bounds
                if (overlayBounds != null) {
                    overlayBounds.addAll(project.getLand().bounds[0].points)
                }
            }
        }
    }

    /**
     * Drops the generated route data and closes the gate. The overlay found by tag keeps its place
     * on the map but loses its drawing.
     */
    private fun clearPrescription() {
        prescriptionGeneratorRouterTools.clearGenerator()
        judgePrescriptionUsefully = false
        if (map != null) {
            val overlayManager = map.overlayManager
            val overlay = overlayManager.getOverlay(TAG_P_OVERLAY)
            if (overlay != null) {
                overlay as PrescriptionTaskOverlay
                overlay.clearPrescription()
                overlayManager.bringToBack(overlay!!)
            }
        }
    }

    fun setLand(land: ILand) {
        // A missing boundary is only logged, and the previous `bounds`, `ponits` and land id are
        // kept. A ring with fewer than three points is logged but still used.
        if (land?.bounds.isNullOrEmpty() || land?.bounds?.get(0)?.points.isNullOrEmpty()) {
            showDebugMessage("缺少地块边界信息")
        } else {
            if ((land?.bounds?.get(0)?.points?.size ?: 0) < 3) {
                showDebugMessage("区域点少于三个")
            }
            bounds.clear()
            bounds.clear()
            bounds.addAll(land!!.bounds[0].points)
            ponits.clear()
            // The bounding box of the ring, widened by `buffSize`, becomes the cache key for later
            // lookups.
            ponits.addAll(LatLngBounds.fromPoints(bounds).getExternalRectangle(buffSize))
            landId = land.id
        }

    }

    private var landId = 0L

    fun cleanSprayUsage() {
        cacheUsage = null
    }


    /**
     * Type 1 gives the vegetated-area usage (max spray) and type 2 the non-vegetated-area usage
     * (min spray); any other value gives null.
     */
    fun getCreateUsage2Type(usageType: Int): PrescriptionUsage? {
        val usage = when (usageType) {
            1 -> MaxSprayPrescriptionUsage("植被区作业", "在绿色植被区域进行作业")
            2 -> MinSprayPrescriptionUsage("无植被区作业", "在红色植被区域进行作业")
            else -> null
        }
        return usage
    }


    /**
     * Both types are handled above, so the `!!` calls hold; the list order is type 1, then type 2.
     */
    fun getCreateUsages(): ArrayList<PrescriptionUsage> {
        val strings = arrayOf(
                getCreateUsage2Type(1)!!,
                getCreateUsage2Type(2)!!
        )
        return arrayListOf(*strings)
    }

    fun setCurrentPrscriptionUsage(usage: PrescriptionUsage?) {
        this.cacheUsage = usage
    }

    fun getCurrentAlgriothm(): AlgorithmsBean? {
        return getCacheAlgorithmData()
    }

    /**
     * Reads from `PrescriptionManager.default`, not from the constructor's `prescriptionManager`.
     */
    private fun getCacheAlgorithmData(): AlgorithmsBean? {
        return PrescriptionManager.default.getCurrentAlgorithmData()
    }

    @SuppressLint("CheckResult")
    fun clearAlgriothm() {
        // An empty name is what `setAlgorithmName` treats as a request to clear.
        prescriptionManager.algorithmName = ""
    }

    /**
     * Returns at once, without any callback, while an earlier task is running. On success the
     * result is re-thinned if its resolution differs from `thinningResolution`, the loading dialog
     * is hidden, the gate is opened and `success` runs. On error the dialog is hidden and the gate
     * is closed.
     */
    fun getCurrentBean(requestAlgorithmData: AlgorithmsBean, success: (PrescriptionSupportBean) -> Unit, error: (Throwable) -> Unit) {
        when {
            dataSingleTask?.isRunning() == true -> {
                return
            }
        }
        dataSingleTask = prescriptionManager.getDataV2(requestAlgorithmData.name,
                bounds)
                .progress {
                    // Progress text goes both to the log and to the loading dialog.
                    showDebugMessage(it)
                    loadingManager.setMessage(it)
                }
                .success {
                    if (thinningResolution != it.generatorData.resolution) {
                        it.generatorData = it.orginData.getThinning(thinningResolution, false, MaxWeightCountPrescriptionThinningType())
                    }
                    loadingManager.hideLoading()
                    judgePrescriptionUsefully = true
                    success.invoke(it)
                }
                .error {
                    judgePrescriptionUsefully = false
                    loadingManager.hideLoading()
                }
                .start()
    }

    /**
     * Needs an algorithm name, four rectangle values and cached data. The cached bean is
     * re-thinned with the default thinning type, written back to the cache under the same key, and
     * then both the route and the overlay are rebuilt.
     */
    fun thinning() {
        showDebugMessage("thinning()")
        val name = prescriptionManager.algorithmName
        if (name != null) {
            showDebugMessage("thinning() name")
            if (!ponits.isEmpty() && ponits.size >= 4) {
                showDebugMessage("thinning() ponits")
                val supportBean = getCurrentData()
                if (supportBean != null) {
                    supportBean.generatorData = supportBean.orginData.getThinning(thinningResolution, false)
                    prescriptionManager?.setDataToCache(name, ponits[0], ponits[1], ponits[2], ponits[3], supportBean)
                    genreatorPrescriptionRouter()
                    updateOverlay(supportBean)
                }
            }
        }
    }


    private fun updatePrescriptionView() {
        // Assigning through the setter also sets `judgePrescriptionUsefully` to the stored status
        // and regenerates the route, so the second branch below runs only when that status is
        // true.
        prescriptionSwitch = PrescriptionEasyStoreHelper.getPrescriptionOpenStatus()
        val currentAlgorithmData = prescriptionManager.getCurrentAlgorithmData()
        val name = currentAlgorithmData?.name
        showDebugMessage("update" + " algorithm: ${name}, ${currentAlgorithmData?.chineseName}")
        when {
            // With no algorithm selected, the overlay's drawing and data are cleared.
            name == null -> {
                val map = this.map ?: return
                val overlayManager = map.overlayManager
                val overlay = overlayManager.getOverlay(TAG_P_OVERLAY)
                if (overlay != null) {
                    overlay as PrescriptionTaskOverlay
                    overlay.clearPrescription()
                    overlay.prescriptionData = null
                    map.invalidate()
                }

            }
            // This branch fetches under a loading dialog. On success it draws the overlay before
            // regenerating the route; when neither branch matches, nothing happens.
            judgePrescriptionUsefully && prescriptionSwitch && !(currentAlgorithmData == null || name.isNullOrEmpty()) -> {
                loadingManager.setMessage("正在加载处方数据")
                showDebugMessage("正在加载处方数据")
                loadingManager.showLoading(fragmentManager)
                getCurrentBean(currentAlgorithmData, {
                    updateOverlay(it)
                    genreatorPrescriptionRouter()
                }, {
                    loadingManager.hideLoading()
                    prescriptionGeneratorRouterTools.clearGenerator()

                })
            }
        }
    }

    fun genreatorPrescriptionRouter() {
        // The generator is always cleared first, so a skipped or failed pass never leaves stale
        // results. The early returns inside the try exit the whole method, which skips the
        // assignments after the block and leaves the project's previous spray data in place.
        prescriptionGeneratorRouterTools.clearGenerator()
        try {
            showDebugMessage("genreatorPrescriptionRouter()")
            val supportBean = getCurrentData() ?: return
            showDebugMessage("genreatorPrescriptionRouter-route")
            val route = project.route ?: return
            showDebugMessage("genreatorPrescriptionRouter-usage")
            val currentPrescriptionUsage = getCurrentPrescriptionUsage()
            if (prescriptionSwitch && judgePrescriptionUsefully) {
                // Skipped unless both gates are true; the cleared tools' data is then what gets
                // copied to the project.
                prescriptionGeneratorRouterTools.generator(supportBean.generatorData, route.wayPoints, currentPrescriptionUsage)
                val weightsData = prescriptionGeneratorRouterTools.getWeightsData()
                // Weight data beyond this size cannot be used for a prescription flight
                if ((weightsData?.size ?: 0) > 4980) {
                    showDebugMessage("本次处方图数据范围过大，不可使用处方图飞行")
                    errorMessage?.invoke(RuntimeException("本次处方图数据范围过大，不可使用处方图飞行"))
                } else {
                    showDebugMessage("clearError")
                    clearError?.invoke()
                }
            }
        } catch (e: Exception) {
            // Any exception clears the generator, and the project fields are still overwritten
            // afterwards.
            e.printStackTrace()
            showDebugMessage(e.message.toString())
            prescriptionGeneratorRouterTools.clearGenerator()
        }
        // These project fields are also what `debugWriterUploadDataFile` writes out.
        project.sprayPrescriptionBaseData = prescriptionGeneratorRouterTools.getSprayPrescriptionBaseData()
        project.sprayPrescriptionWeightsData = prescriptionGeneratorRouterTools.getWeightsData()
        debugOverLay.drawBean = prescriptionGeneratorRouterTools.getDrawData()
    }

    fun getUploadWeightsDataSuccess(): Boolean = prescriptionGeneratorRouterTools.getWeightsDataSuccessStatus()

    /**
     * Looks up both the memory and the file cache and prefers the memory result. A bean whose
     * resolution differs is re-thinned in place: for example, stored resolution 2.0 and a bean at
     * 1.0 make it regenerate from `orginData` at 2.0.
     */
    fun getCurrentData(): PrescriptionSupportBean? {
        val name = prescriptionManager.algorithmName
        if (name != null) {
            if (ponits.isEmpty() || ponits.size < 4) {
                return null
            }
            val memoryBean = prescriptionManager.getDataFromMerrory(name, ponits[0], ponits[1], ponits[2], ponits[3])
            val fileBean = prescriptionManager.getDataFromFile(name, ponits[0], ponits[1], ponits[2], ponits[3])
            val currentBean = memoryBean ?: fileBean
            if (currentBean != null) {
                if (currentBean.generatorData.resolution != thinningResolution) {
                    currentBean.generatorData = currentBean.orginData.getThinning(thinningResolution, false, MaxWeightCountPrescriptionThinningType())
                }
                return currentBean
            }
        } else {
            return null
        }
        return null
    }

    /**
     * Gates every `showDebugMessage` call.
     */
    var DEBUG_STATUS = true

    // Recognizes the fixed test plots used with debug prescriptions
    private fun isDebugFileLand(): Boolean {
        val latLngBounds = LatLngBounds.fromPoints(bounds)
        val lonWest = latLngBounds.getLonWest()
        val lonEast = latLngBounds.getLonEast()
        val southLat = latLngBounds.getActualSouth()
        val northLat = latLngBounds.getActualNorth()
        // Exact double comparisons: either longitude edge may match, but the south and north pair
        // must match exactly.
        if (113.67196799999999 == lonWest || 113.67314190856636 == lonEast) {
            if (southLat == 20.0 && northLat == 20.000899266134) {
                return true
            } else if (southLat == 40.0 && northLat == 40.000899266134) {
                return true
            } else if (southLat == 60.0 && northLat == 60.000899266134) {
                return true
            } else if (southLat == 55.0 && (northLat == 55.002697798402004 || northLat == 55.000899266134)) {
                return true
            }
        }
        return false
    }

    @SuppressLint("CheckResult")
    private fun createDebugPrescription(): PrescriptionSupportBean {
        val latLngBounds = LatLngBounds.fromPoints(bounds)
        val oPoint = SimpleProjection(
                latLngBounds.getActualNorth(),
                latLngBounds.getLonWest())
                .GeoPoint2Point(LatLng(latLngBounds.getActualSouth(), latLngBounds.getLonEast()) as ILatLng)
        val totalX = Math.abs(oPoint.x)
        val totalY = Math.abs(oPoint.y)
        val prescriptionBean = PrescriptionBean().apply {
            date = System.currentTimeMillis()
            originEndLng = latLngBounds.getLonEast()
            originEndLat = latLngBounds.getActualSouth()
            originLng = latLngBounds.getLonWest()
            originLat = latLngBounds.getActualNorth()
            resolution = 1.0
            columns = (totalX / resolution).toInt()
            rows = (totalY / resolution).toInt()
            this.weightMax = 1.0f
            this.weightMin = 0.0f
            weightNull = -999.0f
        }
        var weightsSum = 0.0f
        val weights = arrayListOf<Float>()
        (0 until (prescriptionBean.columns * prescriptionBean.rows)).forEach {
            weights.add(0.0f)
        }
        // Rows are split into tenths; bands 1-2, 3-4, 5-6 and 7-8 get full weight
        var splitColor = prescriptionBean.rows / 10.0
        (0 until prescriptionBean.rows).forEach {
            (0 until prescriptionBean.columns).forEach { x ->
                val index = (prescriptionBean.columns * it + x)
                // With 20 rows, `splitColor` is 2.0, so rows 2–4, 6–8, 10–12 and 14–16 get weight
                // 1, and all other rows get 0.
                val flag1 = (it >= 1 * splitColor && it <= 2 * splitColor)
                val flag2 = (it >= 3 * splitColor && it <= 4 * splitColor)
                val flag3 = (it >= 5 * splitColor && it <= 6 * splitColor)
                val flag4 = (it >= 7 * splitColor && it <= 8 * splitColor)
                if (flag1 || flag2 || flag3 || flag4) {
                    weights[index] = 1.0f
                    weightsSum++
                } else {
                    weights[index] = 0.0f
                }
            }
        }
        prescriptionBean.weights = weights
        // Continuing that example with 10 columns: 12 weighted rows give 120 / 200 = 0.6.
        prescriptionBean.weightAvg = weightsSum / weights.size

        return PrescriptionSupportBean(prescriptionBean, prescriptionBean.getThinning(thinningResolution, false), "", "")
    }

    /**
     * Both callbacks are set by callers and invoked by route generation after its size check; a
     * null callback means nothing is notified.
     */
    var clearError: (() -> Unit)? = null
    var errorMessage: ((Throwable) -> Unit)? = null


    /**
     * Gate, usage and resolution are restored before the overlay is set up and the view updated,
     * so fetched data is thinned at the restored resolution. `updatePrescriptionView` already
     * regenerates through the switch setter, and the last call regenerates once more.
     */
    fun onResume() {
        PrescriptionClient.DEBUG = false
        prescriptionGeneratorRouterTools.DEBUG = false
        judgePrescriptionUsefully = PrescriptionEasyStoreHelper.getPrescriptionOpenStatus()
        setCurrentPrscriptionUsage(PrescriptionEasyStoreHelper.getCurrentUsage())
        thinningResolution = PrescriptionEasyStoreHelper.getThinng()
        initPrescriptionOverlay()
        updatePrescriptionView()
        genreatorPrescriptionRouter()
    }

    /**
     * Persists the switch, the gate (in the profile store), the usage and the current algorithm,
     * clearing the stored algorithm when none is selected.
     */
    fun onPause() {
        PrescriptionEasyStoreHelper.setPrescriptionStatus(prescriptionSwitch)
        ProfileUtil.putBoolean("PRESCRIPTION_PROFILE", "GLOBAL", "USEFULLY", judgePrescriptionUsefully)
        PrescriptionEasyStoreHelper.setPrescriptionUsage(getCurrentPrescriptionUsage())
        val currentAlgriothm = getCurrentAlgriothm()
        if (currentAlgriothm == null) {
            PrescriptionEasyStoreHelper.clearCurrentAlgorithm()
        } else {
            PrescriptionEasyStoreHelper.saveCurrentAlgorithm(currentAlgriothm)
        }
    }

    /**
     * Unregisters the listener added in `init` and removes the overlay by its tag.
     */
    fun destoryLogic() {
        prescriptionManager.removeAlgorirhmChangeListener(this)
        map?.overlayManager?.run {
            remove(TAG_P_OVERLAY)
        }
    }

    private fun showDebugMessage(message: String) {
        if (DEBUG_STATUS) {
            Log.d(DEBUG_LOG_TAG, message)
        }
    }

    private val DEBUG_LOG_TAG = "PrescriptionLogicV2"

    /**
     * loading
     */
    inner class LoadingManager {
        private var loadingmessage = ""
        /**
         * A new dialog object replaces this reference on each show; `setMessage` and `hideLoading`
         * act on whichever dialog is current.
         */
        private var loadingDialog: LoadingDialog = LoadingDialog()

        /**
         * Does nothing while the current dialog is added or visible. Otherwise it shows a fresh
         * dialog with the last stored message.
         */
        fun showLoading(fragmentManager: FragmentManager) {
            if (loadingDialog.isAdded || loadingDialog.isVisible) {
                return
            } else {
                loadingDialog = LoadingDialog()
                loadingDialog!!.setMessage(loadingmessage).show(fragmentManager)
            }
        }

        /**
         * The stored message is also used by the next `showLoading`.
         */
        fun setMessage(message: String) {
            loadingmessage = message
            loadingDialog!!.setMessage(message)
        }

        fun hideLoading() {
            if (loadingDialog != null)
                loadingDialog!!.dismiss()
        }
    }


    /**
     * Created once with this logic. `showMenuDialog` shows it only when it is neither visible nor
     * already added, so it is never shown twice.
     */
    private val prescriptionMenuBottomSheetDialog = PrescriptionMenuBottomSheetDialog(this)
    fun showMenuDialog() {
        if (!prescriptionMenuBottomSheetDialog.isVisible && !prescriptionMenuBottomSheetDialog.isAdded) {
            prescriptionMenuBottomSheetDialog.show(fragmentManager, PrescriptionMenuBottomSheetDialog::class.java.simpleName)
        }
    }

}
