/*
 * Bottom sheet dialog that shows one land's id, mapping source, spray width, area and progress.
 * The caller must assign land before the view is built, since initView reads it, while map is
 * looked up from the activity's components in onCreate. The progress text is only filled in from
 * UIUpdateEvent, which the dialog receives from the event bus between onResume and onPause. On
 * destroy it clears the selected land on the map's multi-land overlay.
 */
package com.ralranix.agri.operation.component.task.land

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseToolbarSheetDialog
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.dorravia.support.unit.AreaUnits

import java.text.DecimalFormat
import java.text.NumberFormat

import org.greenrobot.eventbus.Subscribe

class LandDetailFragment : BaseToolbarSheetDialog() {

    /**
     * initView sets this to no grouping and at most one fraction digit, e.g. 0.1234 formats as
     * "12.3%".
     */
    private val mPercentFormat: NumberFormat = DecimalFormat.getPercentInstance()


    /**
     * lateinit, so reading it before assignment throws.
     */
    lateinit var land: ILand
    lateinit var map: IMap

    private var tvLandId: TextView? = null
    private var tvMapType: TextView? = null
    private var tvSprayWidth: TextView? = null
    private var tvLandArea: TextView? = null
    private var tvLandProgress: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.operation_fragment_land_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val components = Components.of(requireActivity())
        // Looks up the component registered as "map" and casts it to IMap; the cast throws if it
        // is another type.
        map = components.require("map") {
            "No Map"
        } as IMap
    }

    @SuppressLint("SetTextI18n")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setIcon(getLandTypeIcon(land.type))
        setTitle(land.name)
        tvLandId = view.findViewById(R.id.tv_land_id)
        tvMapType = view.findViewById(R.id.tv_map_type)
        tvSprayWidth = view.findViewById(R.id.tv_spray_width)
        tvLandArea = view.findViewById(R.id.tv_land_area)
        tvLandProgress = view.findViewById(R.id.tv_land_progress)
        mPercentFormat.isGroupingUsed = false
        mPercentFormat.maximumFractionDigits = 1

        tvLandId?.text = "ID ${land.id}"
        tvMapType?.text = getMappingSource(land.source)
        tvSprayWidth?.text = "${FloatFormat.f1(land.sprayWidth)}m"
        // The area is held in the standard unit and shown in the user's default area unit.
        tvLandArea?.text = AreaUnits.getDefault().formatFromStandard(land.area)

        this.view!!.findViewById<TextView>(R.id.tv_spray_width).setOnClickListener {

        }
    }


    /**
     * Sources 1 and 2 have their own labels; any other value, including 0 or negatives, gets the
     * default label.
     */
    private fun getMappingSource(source: Int) =
        when (source) {
            1 -> {
                Res.getString(R.string.operation_0228_152)
            }
            2 -> {
                Res.getString(R.string.surveyed_map)
            }
            else -> {
                Res.getString(R.string.operation_0228_153)
            }
        }

    // Land type: 1 standard, 2 spiral, 3 vector
    private fun getLandTypeIcon(type: Int): Int {
        // An unknown type gives 0, which is not a valid resource id.
        return when (type) {
            ILand.LAND_STANDARD -> {
                R.mipmap.operation_ic_route_type_standard
            }
            ILand.LAND_VECTOR -> {
                R.mipmap.operation_ic_route_type_vector
            }
            ILand.LAND_SPIRAL -> {
                R.mipmap.operation_ic_route_type_spiral
            }
            else -> 0
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause limits updates to while the dialog is
        // resumed.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }


    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {

        // The progress entry is read before LandUtil.loadProgress runs for this land.
        val progress = ILand.progress.get(land.guid)

        LandUtil.loadProgress(land)
        // Land types other than these three leave the progress text unchanged.
        when (land.type) {
            ILand.LAND_STANDARD -> {
                tvLandProgress?.text = mPercentFormat.format(progress.percent)
            }
            ILand.LAND_VECTOR -> {
                progress.targets.forEach { item ->
                    (item.items[0] as Number).toInt()
                }
                tvLandProgress?.text = mPercentFormat.format(progress.percent)
            }
            ILand.LAND_SPIRAL -> {
                progress.targets.forEach { item ->
                    (item.items[0] as Number).toInt()
                }
                tvLandProgress?.text = mPercentFormat.format(progress.percent)
            }
        }


    }

    /**
     * A zero divisor gives 0%, e.g. a=3, b=4 gives "75%" and a=3, b=0 gives "0%".
     */
    private fun getPercentString(a: Double, b: Double): String {
        var d = 0.0
        if (b != 0.0) {
            d = a / b
        }
        return mPercentFormat.format(d)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The overlay is found by its interface's simple name; if none is registered nothing is
        // cleared.
        map.overlayManager.getOverlay<IMultiLandOverlay>(IMultiLandOverlay::class.java.simpleName)?.apply {
            selectedLand = null
        }
    }


}
