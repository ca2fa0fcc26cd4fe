/*
 * Drives a bottom sheet for a UAV's express payload. Three buttons send a PWM level through
 * ExpressUtil, one opens the route editor, and two start an outbound or return run. A run starts
 * only when a stored path exists and GeoMath.getDistances puts the UAV under 5 from that
 * direction's start point. Otherwise a warning dialog shows the reason. onUpdateViews refreshes
 * the state label and icon from expressData and enables the two run buttons with a silent form of
 * the same check. Opening the editor or a run replaces the fragment in operation_vg_bottom_content
 * and dismisses this sheet.
 */
package com.ralranix.agri.operation.component.etc.express

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.LandImpl
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.uav.bottomsheet.CommonUavSheet
import com.dorravia.support.geo.GeoMath
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class InfoBottomSheetUavExpress : CommonUavSheet() {
    /**
     * Read once when the sheet is built. The enable check in onUpdateViews uses this copy, while a
     * button click reads the path again through ExpressUtil.loadPath.
     */
    private val currentPath = ExpressUtil.loadPath()
    override fun getTitleRes(): Int = R.string.operation_module_express

    override fun setContentView()=R.layout.info_bottom_sheet_express

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The valve buttons only send a level. The state label changes only in onUpdateViews, from
        // the reported expressData.state.
        requireView().findViewById<Button>(R.id.btn_open).setOnClickListener {
            ExpressUtil.setPWM(uav,ExpressUtil.OPENED)
        }
        requireView().findViewById<Button>(R.id.btn_half).setOnClickListener {
            ExpressUtil.setPWM(uav, ExpressUtil.HALF)
        }
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener {
            ExpressUtil.setPWM(uav,ExpressUtil.CLOSED)
        }
        requireView().findViewById<Button>(R.id.btn_edit).setOnClickListener {
            showEditor(activity)
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btn_go).setOnClickListener {
            // showUpload runs only if the check passes. The name is used both as the dialog title
            // and inside the warning text.
            checkCondition(activity, "送餐", true) {
                showUpload(activity, "送餐", true)
            }
        }
        requireView().findViewById<Button>(R.id.btn_go_back).setOnClickListener {
            checkCondition(activity, "返程", false) {
                showUpload(activity, "返程", false)
            }
        }
    }
    /**
     * Any exception becomes a warning dialog showing its message. This includes a missing path, or
     * first()/last() throwing on an empty point list.
     */
    private fun checkCondition(fa:FragmentActivity?,name:String,forward:Boolean,action:()->Unit){
        try {
            val path= ExpressUtil.loadPath()?:throw RuntimeException("没有航线信息，请先导入航线")
            // The start point depends on the direction and on whether the path is reversed
            val point=if(if(forward) path.endPointReversed else !(path.endPointReversed)){
                path.points.last()
            }else{
                path.points.first()
            }
            val distances=GeoMath.getDistances(arrayListOf<ILatLng>(LatLng(uav.fcData.latitude,uav.fcData.longitude),point))
            // A distance of 5 or more counts as not at the start point. The message embeds the
            // direction name.
            if(distances>=5)throw RuntimeException("无人机不在${name}起始位置")
        }catch (e:Exception){
            Dialogs.warningOK("${e.message}").show(fa?.supportFragmentManager)
            // Returning here keeps action from running after a warning.
            return
        }
        action()
    }
    fun  getCurrentPath(): ExpressPath? = currentPath
    /**
     * Uses the same start-point rule, but silently: it returns false for a missing path, an empty
     * point list or a distance of 5 or more.
     */
    private fun checkCondition(forward:Boolean):Boolean{
        try {
            val path= currentPath?:throw RuntimeException("没有航线信息，请先导入航线")
            val point=if(if(forward) path.endPointReversed else !(path.endPointReversed)){
                path.points.last()
            }else{
                path.points.first()
            }
            val distances=GeoMath.getDistances(arrayListOf<ILatLng>(LatLng(uav.fcData.latitude,uav.fcData.longitude),point))
            return distances<5
        }catch (e:Exception){
            return false
        }
    }
    internal fun showUpload(fa:FragmentActivity?,name:String,forward:Boolean){
        fa?.supportFragmentManager?.run {
            // An upload dialog already attached under this tag stops a second one from being
            // stacked on repeated taps.
            if(findFragmentByTag("EXPRESS_UPLOAD")is ExpressRouteUploadDialog)return
            val dialog=ExpressRouteUploadDialog()
            dialog.uav=uav
            dialog.title=name
            dialog.forward=forward
            // uav, title and forward are set on the instance before the transaction is committed.
            beginTransaction().replace(R.id.operation_vg_bottom_content,dialog,"EXPRESS_UPLOAD").commit()
            // This dismiss refers to the sheet itself, because FragmentManager has no dismiss
            // method.
            dismiss()

        }
    }
    private fun showEditor(fa:FragmentActivity?){
        fa?.supportFragmentManager?.run {

            val land=LandImpl().apply{
                this.id=0
                this.type=3
            }
            val route= RouteProject().apply {
                this.uav=this@InfoBottomSheetUavExpress.uav
                this.lands.add(land)
                this.type=land.routeType
             }
            // If an editor fragment is already present, this returns without dismissing the sheet.
            if(findFragmentByTag("EXPRESS_EDITOR")!=null)return
            beginTransaction().replace(R.id.operation_vg_bottom_content, ExpressRouteEditor(),"EXPRESS_EDITOR").commit()
            dismiss()
        }
    }
    override fun onResume() {
        super.onResume()

    }
    override  fun onUpdateViews(uav: Uav) {
        uav.expressData.run {
            // When isOnline(15) is false, the item shows offline whatever expressData.state holds.
            if(uav.moduleManager.isOnline(15)) {

                // States 1, 2 and 3 map to the opened, half-open and closed labels and icons. Any
                // other value shows an unknown-state label with the disabled icon.
                when(state){
                    1 ->{
                        requireView().findViewById<TextSaoItem>(R.id.item_state).setText("打开")
                        requireView().findViewById<TextSaoItem>(R.id.item_state).setTextIcon(R.drawable.ic_status_express_opened)
                    }
                    2 ->{
                        requireView().findViewById<TextSaoItem>(R.id.item_state).setText("半开")
                        requireView().findViewById<TextSaoItem>(R.id.item_state).setTextIcon(R.drawable.ic_status_express_half)
                    }
                    3 ->{
                        requireView().findViewById<TextSaoItem>(R.id.item_state).setText("关闭")
                        requireView().findViewById<TextSaoItem>(R.id.item_state).setTextIcon(R.drawable.ic_status_express_closed)
                    }
                    else ->{
                        requireView().findViewById<TextSaoItem>(R.id.item_state).setText("未知状态")

                        requireView().findViewById<TextSaoItem>(R.id.item_state).setTextIcon(R.drawable.ic_status_express_disabled)
                    }
                }

            }else{
                requireView().findViewById<TextSaoItem>(R.id.item_state).setText("离线")
                requireView().findViewById<TextSaoItem>(R.id.item_state).setTextIcon(R.drawable.ic_status_express_disabled)
            }
            // The check is re-run on every update, so each button turns on once the UAV comes
            // within 5 of its start point.
            requireView().findViewById<Button>(R.id.btn_go).run{
                isEnabled=checkCondition(true)
            }
            requireView().findViewById<Button>(R.id.btn_go_back).run{
                isEnabled=checkCondition(false)
            }
        }

    }
}
