/*
 * Shows one Uav's flight-control configuration in a non-cancelable dialog and sends it back to the
 * aircraft through SetFCConfigTask. onCreate fills four lookup tables that turn numeric config
 * codes into labels, and onCreateView caches the row views. onActivityCreated then calls setValue,
 * which takes uav.fcConfig, wires the click listeners, fills every row and pins product type and
 * stick mode. Taps go through onClick, and the save button ends in sendCommand, which wraps the
 * task in a loading dialog. The caller must assign uav before onActivityCreated, or the dialog
 * stays empty and no rows respond.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.FCConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.task.SetFCConfigTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

class FCSettingDialog : View.OnClickListener,
BaseDialogFragment(){


    /**
     * Small integer tags handed to the picker methods with each row: the gain rows pass 0 to 3,
     * while the selection, voltage and position rows each reuse 0 and 1.
     */
    companion object {
        private const val FLAG_0 = 0
        private var FLAG_1 = 1
        private var FLAG_2 = 2
        private var FLAG_3 = 3
    }

    /**
     * Holds the same object as uav.fcConfig, not a copy, so any change made here also changes the
     * Uav's config. It stays null until setValue assigns it, and listeners are only registered
     * after that point, so the !! calls in onClick cannot see null.
     */
    private var mFCConfig: FCConfig? = null
    private var tv_RollGain: TextView? = null//横滚增益
    private var tv_PitchGain: TextView? = null//俯仰增益
    private var tv_YawGain: TextView? = null//旋转增益
    private var tv_HeightGain: TextView? = null//高度增益
    private var tv_AircraftType: TextView? = null//机架类型
    private var tv_SafetyType: TextView? = null//安全类型
    private var tv_SafetyHeight: TextView? = null//返航高度
    private var tv_SafeVoltageL1: TextView? = null//一级保护电压值
    private var tv_SafeVoltageL2: TextView? = null//二级保护电压值
    private var tv_ProductType: TextView? = null//产品类型
    private var tv_BatterySeries: TextView? = null//电池节数
    private var tv_StickMode: TextView? = null//手型
    /**
     * Both position rows are hidden by positionViwVisible every time values are shown, so their
     * click listeners never fire while hidden.
     */
    private var fl_IMUPosition: View? = null
    private var fl_GPSPosition: View? = null
    private var mLoadingDialogFragment: LoadingDialog? = null

    private var btn_Save: Button? = null
    private var tv_warning: TextView? = null

    /**
     * Must be set before onActivityCreated runs; if it or its fcConfig is null, setValue returns
     * at once and no row text or listener is set.
     */
    var uav: Uav? = null

    /**
     * Lookup tables keyed by the numeric codes in FCConfig. SparseArray.get returns null for a
     * missing key, and a TextView given null shows empty text, so an aircraftType of 0 leaves its
     * row blank.
     */
    private val mAircraftTys = SparseArray<String>(9)
    private val mSafetyTypes = SparseArray<String>(4)
    private val mProductTypes = SparseArray<String>(3)
    private val mStickModes = SparseArray<String>(2)

    /**
     * Filling the tables in onCreate means they are ready before setValue reads them. Running
     * again on the same instance only overwrites the same keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAircraftTys.put(1, "4轴X型")
        mAircraftTys.put(2, "4轴")
        mAircraftTys.put(3, "6轴X型")
        mAircraftTys.put(4, "6轴")
        mAircraftTys.put(5, "6轴Y型")
        mAircraftTys.put(6, "8轴共轴X型")
        mAircraftTys.put(7, "8轴X型")
        mAircraftTys.put(8, "8轴")
        mAircraftTys.put(9, "十字共轴")
        mSafetyTypes.put(1, "对尾返航并降落")
        mSafetyTypes.put(2, "对头返航并降落")
        mSafetyTypes.put(3, "原地悬停")
        mSafetyTypes.put(4, "原地降落")
        mProductTypes.put(1, "P20")
        mProductTypes.put(2, "测绘机")
        mProductTypes.put(255, "自定义")
        mStickModes.put(1, "姿态")
        mStickModes.put(2, "速度")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! makes a missing base view fail here rather than later inside initView.
        val rootView: View = super.onCreateView(inflater, container, savedInstanceState)!!//设置builderView基础布局
        setContentView(inflater, R.layout.dialog_fc_setting)
        setCancelable(false)//防止点击外部取消
        setTitle("飞控设置")
        initView(rootView)
        return rootView
    }

    /**
     * Each field stays null if its id is absent from the layout, and the later !! uses would then
     * throw.
     */
    private fun initView(rootView: View) {
        tv_warning = rootView.findViewById(R.id.tv_warning)
        tv_RollGain = rootView.findViewById(R.id.tv_RollGain)
        tv_PitchGain = rootView.findViewById(R.id.tv_PitchGain)
        tv_YawGain = rootView.findViewById(R.id.tv_YawGain)
        tv_HeightGain = rootView.findViewById(R.id.tv_HeightGain)
        tv_AircraftType = rootView.findViewById(R.id.tv_AircraftType)
        tv_SafetyType = rootView.findViewById(R.id.tv_SafetyType)
        tv_SafetyHeight = rootView.findViewById(R.id.tv_SafetyHeight)
        tv_SafeVoltageL1 = rootView.findViewById(R.id.tv_SafeVoltageL1)
        tv_SafeVoltageL2 = rootView.findViewById(R.id.tv_SafeVoltageL2)
        tv_ProductType = rootView.findViewById(R.id.tv_ProductType)
        tv_BatterySeries = rootView.findViewById(R.id.tv_BatterySeries)
        tv_StickMode = rootView.findViewById(R.id.tv_StickMode)
        fl_IMUPosition = rootView.findViewById(R.id.fl_IMUPosition)
        fl_GPSPosition = rootView.findViewById(R.id.fl_GPSPosition)
        btn_Save = rootView.findViewById(R.id.btn_save)
    }

    /**
     * Uses the fragment's view property, which is only set after onCreateView returns. That is why
     * it is called from setValue during onActivityCreated rather than from initView.
     */
    private fun initListener() {
        view?.findViewById<Button>(R.id.btn_recovery)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_RollGain)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_PitchGain)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_YawGain)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_HeightGain)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_SafetyHeight)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_BatterySeries)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_AircraftType)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_SafetyType)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_ProductType)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_SafeVoltageL1)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_SafeVoltageL2)?.setOnClickListener(this)
        view?.findViewById<FrameLayout>(R.id.fl_StickMode)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.fl_IMUPosition)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.fl_GPSPosition)?.setOnClickListener(this)
        btn_Save!!.setOnClickListener(this)
    }

    /**
     * Runs after onCreateView, so both the cached fields and view are available to setValue.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setValue()
    }

    private fun setValue() {
        // Exits before touching any view, which leaves mFCConfig null and every row inert.
        if (uav == null || uav!!.fcConfig == null) return
        mFCConfig = uav!!.fcConfig!!
        // When hasError is 1 the warning is shown and initListener is skipped, so only the recovery
        // button responds to taps; no row or the save button does.
        if (mFCConfig != null && mFCConfig!!.hasError == 1) {
            tv_warning!!.text = "配置有问题，建议恢复出厂设置"
            tv_warning!!.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.btn_recovery)?.setOnClickListener(this)
        } else {
            initListener()
        }
        positionViwVisible()
        tv_RollGain!!.text = "${mFCConfig!!.rollGain}"//横滚增益
        tv_PitchGain!!.text = "${mFCConfig!!.pitchGain}"//俯仰增益
        tv_YawGain!!.text = "${mFCConfig!!.yawGain}"//旋转增益
        tv_HeightGain!!.text = "${mFCConfig!!.heightGain}"//高度增益
        // safetyHeight is shown with a metre suffix, e.g. 15 becomes "15 m".
        tv_SafetyHeight!!.text = "${mFCConfig!!.safetyHeight} m"//返航高度
        tv_BatterySeries!!.text = "${mFCConfig!!.batterySeries}"//电池节数
        // The code picks the label, e.g. aircraftType 3 shows the string stored under key 3.
        tv_AircraftType!!.text = mAircraftTys[mFCConfig!!.aircraftType]//机架类型
        tv_SafetyType!!.text = mSafetyTypes[mFCConfig!!.safetyType]//安全类型
        // Always shows the label under key 255, whatever productType the aircraft reported; this
        // matches the value forced a few lines below.
        tv_ProductType!!.text = mProductTypes[255]//产品类型
        // Voltages are stored in tenths of a volt, e.g. 222 / 10.0 = 22.2, before FloatFormat.f1
        // formats the result.
        tv_SafeVoltageL1!!.text = FloatFormat.f1(mFCConfig!!.safeVoltageL1 / 10.0)//一级保护电压值
        tv_SafeVoltageL2!!.text = FloatFormat.f1(mFCConfig!!.safeVoltageL2 / 10.0)//二级保护电压值
        tv_StickMode!!.text = mStickModes[1]//手型
        //产品类型固定为自定义, 手型固定为姿态
        mFCConfig!!.productType = 255
        mFCConfig!!.stickMode = 1
    }

    private fun positionViwVisible() {
        // GONE removes the rows from the layout, so they take no space and cannot receive taps.
        fl_IMUPosition!!.visibility = View.GONE
        fl_GPSPosition!!.visibility = View.GONE
    }

    override fun onClick(v: View) {
        val id = v.id
        // Dispatches on the tapped view's id; each editor gets its row's TextView, the current
        // value and one of the FLAG tags.
        when (id) {
            R.id.fl_RollGain ->//横滚增益
                showGainDialog(tv_RollGain, mFCConfig!!.rollGain.toDouble(), "横滚感度", FLAG_0)
            R.id.fl_PitchGain ->//俯仰增益
                showGainDialog(tv_PitchGain, mFCConfig!!.pitchGain.toDouble(), "俯仰感度", FLAG_1)
            R.id.fl_YawGain ->//旋转增益
                showGainDialog(tv_YawGain, mFCConfig!!.yawGain.toDouble(), "旋转感度", FLAG_2)
            R.id.fl_HeightGain ->//高度增益
                showGainDialog(tv_HeightGain, mFCConfig!!.heightGain.toDouble(), "高度感度", FLAG_3)
            R.id.fl_AircraftType ->//机架类型
                showSelectpeDialog(tv_AircraftType, "机架类型", mAircraftTys, FLAG_0)
            R.id.fl_SafetyType ->//安全类型
                showSelectpeDialog(tv_SafetyType, "返航类型", mSafetyTypes, FLAG_1)
            R.id.fl_SafetyHeight ->//返航高度
                showSafetyHeightDialog(tv_SafetyHeight, "返航高度")
            R.id.fl_SafeVoltageL1 ->//一级保护电压值
                showSafeVoltageLDialog(tv_SafeVoltageL1, (mFCConfig!!.safeVoltageL1 / 10.0).toDouble(), "一级保护电压", FLAG_0)
            R.id.fl_SafeVoltageL2 ->//二级保护电压值
                showSafeVoltageLDialog(tv_SafeVoltageL2, (mFCConfig!!.safeVoltageL2 / 10.0).toDouble(), "二级保护电压", FLAG_1)
            // Product type and stick mode are pinned by setValue, so their rows return without
            // opening anything.
            R.id.fl_ProductType ->//产品类型
                return
            R.id.fl_BatterySeries ->//电池节数
                showBatterySeriesDialog(tv_BatterySeries, "电池节数")
            R.id.fl_StickMode ->//手型
                return
            R.id.fl_IMUPosition ->//IMU安装位置
                showPickerXYZDialog("飞控与机身中点的距离", mFCConfig!!.iMUPositionX, mFCConfig!!.iMUPositionY, mFCConfig!!.iMUPositionZ, FLAG_0)
            R.id.fl_GPSPosition ->//GPS安装位置
                showPickerXYZDialog("GPS与机身中点的距离", mFCConfig!!.gPSPositionX, mFCConfig!!.gPSPositionY, mFCConfig!!.gPSPositionZ, FLAG_1)
            R.id.btn_save ->
                save()
            R.id.btn_recovery ->
                showToastDialog()
        }
    }

    /**
     * Sends the current mFCConfig, including the pinned product type and stick mode, as a normal
     * write rather than a reset.
     */
    private fun save() {
        sendCommand(false, "正在保存数据。。。")
    }

    /**
     * The loading dialog is shown before the task starts, and both callbacks dismiss it. Only
     * success closes this dialog, so after a failure the user stays on the screen with the edited
     * values. dismissAllowingStateLoss lets the dialog close even if the callback arrives after
     * the fragment's state has been saved.
     */
    private fun sendCommand(isDefault: Boolean, message: String) {
        showLoadingDialog(message)
        SetFCConfigTask(uav, isDefault, mFCConfig)
                .onSuccess {
                    dismissLoadingDialog()
                    KitUtil.showToast("操作成功")
                    dismissAllowingStateLoss()
                }
                .onError {
                    dismissLoadingDialog()
                    KitUtil.showToast("操作失败")
                }.start()
    }

    private fun showToastDialog() {
    }

    /**
     * Sends the same task with isDefault set to true, using the loaded mFCConfig and a reset
     * progress message.
     */
    private fun RestoreDefaults() {
        sendCommand(true, "正在恢复出厂设置。。。")
    }

    private fun showLoadingDialog(message: String) {
        // A single LoadingDialog instance is kept and reused while it is present. It is shown
        // through childFragmentManager, so it belongs to this dialog's own fragment manager.
        if (mLoadingDialogFragment == null) {
            mLoadingDialogFragment = LoadingDialog()
        }
        mLoadingDialogFragment!!.setMessage(message)
        mLoadingDialogFragment!!.show(childFragmentManager, "LOADING")
    }

    private fun dismissLoadingDialog() {
        if (mLoadingDialogFragment != null) {
            // The dialog is dismissed and the reference cleared even if it is not visible yet, so
            // the next call creates a new instance.
            mLoadingDialogFragment!!.dismissAllowingStateLoss()
            mLoadingDialogFragment = null
        }
    }

    private fun showSafetyHeightDialog(tv_title: TextView?, tilte: String) {
    }

    private fun showGainDialog(tv_title: TextView?, gain: Double, tilte: String, ID: Int) {
    }

    private fun showSelectpeDialog(tv_title: TextView?, title: String, datas: SparseArray<String>, flag: Int) {
    }

    private fun showSafeVoltageLDialog(tv_title: TextView?, value: Double, tilte: String, FLAG_Load_Capacity: Int) {
    }

    private fun showBatterySeriesDialog(tv_title: TextView?, tilte: String) {
    }

    private fun showPickerXYZDialog(title: String, x: Int, y: Int, z: Int, FLAG: Int) {
    }
}
