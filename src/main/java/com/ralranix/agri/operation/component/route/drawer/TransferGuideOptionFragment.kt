/*
 * Lets the user add or remove guide points for one field-to-field transfer, taking each new point
 * from the current map center. onCreate fetches the map, and initView and onResume put a cross
 * overlay on it, which onPause removes again. The add and remove buttons look up the
 * FieldTransfer.Option in option.fieldTransfer.options that matches fromFieldId and toFieldId.
 * Adding creates that option if it is missing. Both buttons then refresh their enabled states and
 * the summary text and notify listener. uav, option and both ids must be set by the caller before
 * the buttons are used.
 */
package com.ralranix.agri.operation.component.route.drawer

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.model.FieldTransfer
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

class TransferGuideOptionFragment : BaseFragment() {

    lateinit var map: IMap
    lateinit var uav: Uav
    /**
     * Edited in place: guide point changes land in option.fieldTransfer.options, not in a copy.
     */
    lateinit var option: RouteOption
    /**
     * Every lookup also requires both ids to be non-zero, so while either stays 0 no existing
     * option is matched.
     */
    var fromFieldId = 0L
    var toFieldId = 0L

    var listener: OnChangedListener? = null
    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_transfer_guide
    }

    /**
     * Per-option cap, used both to reject an add and to disable the add button.
     */
    private val MAX_POINT_COUNT = AppProfileConst.MAX_GUIDE_POINT_COUNT
    var terrainEnabled = true
    /**
     * Largest allowed distance between the UAV's reported position and the map center for a point
     * to be accepted.
     */
    var maxDistance = AppProfileConst.ROUTE_OPTION.GUIDEPOINT_MAX_DISTANCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs an attached activity, since the !! throws otherwise; the map is looked up under
        // the key "map".
        map = Components.of(activity!!).require("map") { "No Map" }
        // isShow lives in the companion, so it is one flag for all instances, true from onCreate
        // until onDestroy.
        isShow = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isShow = false
    }

    override fun onPause() {
        super.onPause()
        map.overlayManager.remove(ICrossOverlay::class.java.simpleName)
        // Clearing the reference is what makes onResume create and add a fresh overlay.
        centerOverlay = null
    }

    override fun onResume() {
        super.onResume()
        // Restores the cross overlay after onPause has removed it.
        if (centerOverlay == null) {
            centerOverlay = MapFactory.getInstance().createOverlay(map, ICrossOverlay::class.java)
            centerOverlay?.also { map.overlayManager.add(it, ICrossOverlay::class.java.simpleName) }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val instance = MapFactory.getInstance()
        centerOverlay =
            instance.createOverlay(map, ICrossOverlay::class.java)
        // createOverlay can yield null, in which case no overlay is added.
        if (centerOverlay != null) {
            map.overlayManager.add(centerOverlay!!, ICrossOverlay::class.java.simpleName)
        }

        // Initial summary has no point count; updateAddAndRemove later appends it.
        requireView().findViewById<TextView>(R.id.tv_summary).text = "#$fromFieldId -> #$toFieldId"
    }

    override fun initListener() {

        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener { close() }

        requireView().findViewById<Button>(R.id.btn_guide_add).setOnClickListener {

            // This cap is checked against the guide points of the current from/to pair.
            if ((option.fieldTransfer.options.find {
                    it.fromFieldId == fromFieldId && it.toFieldId == toFieldId && fromFieldId != 0L && toFieldId != 0L
                }?.guidePoints?.size ?: 0) >= MAX_POINT_COUNT) {
                KitUtil.showToast(Res.getString(R.string.operation_0228_117, MAX_POINT_COUNT))
                return@setOnClickListener
            }

            val center = map.center!!
            val distance = SphericalUtil.computeDistanceBetween(
                LatLng(uav.fcData.latitude, uav.fcData.longitude),
                center
            )

            // Example: maxDistance 100 and distance 150.3 means no point is added and the toast
            // shows both values formatted to one decimal.
            if (distance <= this.maxDistance) {
                var guidePointOption = option.fieldTransfer.options.find {
                    it.fromFieldId == fromFieldId && it.toFieldId == toFieldId && fromFieldId != 0L && toFieldId != 0L
                }

                if (guidePointOption != null) {
                    if (guidePointOption.guidePoints.size < MAX_POINT_COUNT) {
                        guidePointOption.guidePoints.add(LatLng(center.latitude, center.longitude))
                    }

                    updateAddAndRemove(guidePointOption)

                } else {

                    // The new option takes the transfer-wide height and speed as its starting
                    // values.
                    guidePointOption = FieldTransfer.Option().apply {
                        this.fromFieldId = this@TransferGuideOptionFragment.fromFieldId
                        this.toFieldId = this@TransferGuideOptionFragment.toFieldId
                        this.height = option.fieldTransfer.height
                        this.speed = option.fieldTransfer.speed
                    }

                    if (guidePointOption.guidePoints.size < MAX_POINT_COUNT) {
                        guidePointOption.guidePoints.add(LatLng(center.latitude, center.longitude))
                    }

                    // Appended only after its first point is in place, so an option added here
                    // never has an empty list.
                    option.fieldTransfer.options.add(guidePointOption)


                    updateAddAndRemove(guidePointOption)
                }

                // Reached only when the center was within range; the out-of-range branch does not
                // notify.
                listener?.onChanged()
            } else {
                KitUtil.showToast(
                    Res.getString(
                        R.string.option_guidepoint_condition,
                        FloatFormat.f1(maxDistance),
                        FloatFormat.f1(distance)
                    )
                )
            }
        }


        requireView().findViewById<Button>(R.id.btn_guide_remove).setOnClickListener {

            val guidePointOption = option.fieldTransfer.options.find {
                it.fromFieldId == fromFieldId && it.toFieldId == toFieldId && fromFieldId != 0L && toFieldId != 0L
            }

            if (guidePointOption != null) {
                // An empty list leaves the buttons, the summary and the listener untouched.
                if (guidePointOption.guidePoints.size == 0) return@setOnClickListener
                if (guidePointOption.guidePoints.size > 0) {
                    // Removes the most recently added point, since add always appends to the end.
                    guidePointOption.guidePoints.removeAt(guidePointOption.guidePoints.size - 1)

                    updateAddAndRemove(guidePointOption)

                    listener?.onChanged()
                }
            }

        }

    }


    /**
     * Example: with MAX_POINT_COUNT 5 and 5 points, add is disabled, remove is enabled and the
     * summary reads "#3 -> #7 with 5".
     */
    private fun updateAddAndRemove(transferOption: FieldTransfer.Option) {
        requireView().findViewById<Button>(R.id.btn_guide_add).isEnabled =
            transferOption.guidePoints.size < MAX_POINT_COUNT
        requireView().findViewById<Button>(R.id.btn_guide_remove).isEnabled =
            transferOption.guidePoints.size > 0

        requireView().findViewById<TextView>(R.id.tv_summary).text =
            "#$fromFieldId -> #$toFieldId with ${transferOption.guidePoints.size}"
    }

    /**
     * Maps 0 and 1 to their mode labels; any other value gets the generic unknown string.
     */
    private fun getGuideHeightModeString(mode: Int): String {
        return when (mode) {
            0 -> Res.getString(R.string.option_guidepoint_start_height_mode_a)
            1 -> Res.getString(R.string.option_guidepoint_start_height_mode_b)
            else -> Res.getString(R.string.unknown)
        }
    }


    private var centerOverlay: IMapOverlay? = null
    var enableGuideHeightMode = false

    /**
     * Called after a guide point has been added to or removed from the current from/to option.
     */
    interface OnChangedListener {
        fun onChanged()
    }

    companion object {
        var isShow = false
    }
}
