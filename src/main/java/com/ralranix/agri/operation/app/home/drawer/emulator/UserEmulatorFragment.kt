/*
 * A map-bound panel that sends debug commands to the emulator for the selected drone: move it to
 * the map center, reset it, or change its altitude. The map comes from the activity's component
 * registry in onCreate. While resumed, the fragment listens on the Bus and shows a cross overlay
 * marking the map center. Each action fills a DebugRPC with a method name, the drone's endpoint as
 * target and string params, turns it into JSON with gson and passes it to
 * AppEmulatorManager.callRPC. uav is assigned only in onUavSelectEvent, and the label setup and
 * every handler read it, so it must be set before they run.
 */
package com.ralranix.agri.operation.app.home.drawer.emulator

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton

import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseMapZoomFragment
import com.ralranix.agri.operation.base.event.uav.UavSelectedEvent
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.util.JsonUtils

import org.greenrobot.eventbus.Subscribe

/**
 * 用户选项
 */
class UserEmulatorFragment : BaseMapZoomFragment() {
    //中心点
    private var centerOverlay: ICrossOverlay? = null

    lateinit var uav: Uav

    lateinit var map: IMap

    override fun getLayoutId(): Int {
        return R.layout.main_emulator_user
    }

    /**
     * Slides the panel up when it enters and down when it leaves; transit and nextAnim are not
     * used.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_up)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_down)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails with "No Map" if the activity has nothing registered under "map"; onResume,
        // onPause and every click handler rely on this field.
        map = Components.of(activity!!).require("map") { "No Map" } as IMap
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)
        // A new overlay is created on each resume and registered under the interface's simple
        // name, the same key onPause removes it by.
        centerOverlay = MapFactory.getInstance()
            .createOverlay(
                map,
                ICrossOverlay::class.java
            )
        centerOverlay?.let {
            map.overlayManager.add(it as IMapOverlay, ICrossOverlay::class.java.simpleName)
        }
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)

        // Removes only if an overlay was created, then clears the field so the next onResume
        // starts fresh.
        if (centerOverlay != null) {
            map.overlayManager.remove(ICrossOverlay::class.java.simpleName)
        }
        centerOverlay = null
    }

    override fun initListener() {
        //设置无人机位置
        requireView().findViewById<ButtonSaoItem>(R.id.btn_position).setClickAction {
            // The cross overlay sits at the map center, so this moves the drone to the point under
            // the cross and keeps its current altitude.
            val center = map.center
            val rpc = DebugRPC().also {
                it.method = "uav_set_position"
                it.target =
                    XLinkEndPoint(uav.localEndpoint!!.address).toString()
            }
            // Every param is sent as a string; the LinkedHashMap keeps them in insertion order in
            // the JSON.
            rpc.params.put("latitude", center.latitude.toString())
            rpc.params.put("longitude", center.longitude.toString())
            rpc.params.put("altitude", uav.fcData.altitude.toString())
            AppEmulatorManager.callRPC(JsonUtils.gson.toJson(rpc))

            map.invalidate()
        }

        requireView().findViewById<ButtonSaoItem>(R.id.btn_reset).setClickAction {
            val rpc = DebugRPC().also {
                it.method = "uav_reset"
                it.target =
                    XLinkEndPoint(uav.localEndpoint!!.address).toString()
            }
            AppEmulatorManager.callRPC(JsonUtils.gson.toJson(rpc))

            map.invalidate()
        }
        val itemAltitude = requireView().findViewById<TextSaoItem>(R.id.item_altitude)

        // Sets the label once here; after that it changes only when an altitude is applied in the
        // dialog.
        itemAltitude.setText(FloatFormat.f1(uav.fcData.altitude) + "m")

        requireView().findViewById<TextSaoItem>(R.id.item_altitude).setOnClickAction {
            val dialog = EditTextDialog()
            dialog.title = Res.getString(R.string.operation_altitude)
            dialog.text = FloatFormat.f1(uav.fcData.altitude)
            dialog.setOnApplyListener(object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    // Text that is not a number gives null, so nothing is sent: "abc" is ignored,
                    // while "15" sends altitude "15.0".
                    val altitude = text.toFloatOrNull()
                    altitude?.let {
                        val rpc = DebugRPC().also {
                            it.method = "uav_set_position"
                            it.target =
                                XLinkEndPoint(uav.localEndpoint!!.address).toString()
                        }
                        // Sends the drone's last reported latitude and longitude, so only the
                        // altitude changes.
                        rpc.params.put("latitude", uav.fcData.latitude.toString())
                        rpc.params.put("longitude", uav.fcData.longitude.toString())
                        rpc.params.put("altitude", it.toString())
                        AppEmulatorManager.callRPC(JsonUtils.gson.toJson(rpc))

                        // The label is read back from fcData, so it shows the altitude the drone
                        // last reported, not the typed text.
                        requireView().findViewById<TextSaoItem>(R.id.item_altitude)
                            .setText(FloatFormat.f1(uav.fcData.altitude) + "m")
                    }
                }

            })

            dialog.show(parentFragmentManager)
        }

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            close()
        }
    }

    @Subscribe
    fun onUavSelectEvent(event: UavSelectedEvent) {
        // Receives the selected drone over the Bus, which the fragment joins in onResume and
        // leaves in onPause.
        uav = event.uav
    }

    /**
     * A plain holder that gson turns into the request JSON: method names the emulator command,
     * target is the drone's endpoint string, and params holds its arguments.
     */
    class DebugRPC() {
        var method: String = ""
        var target: String = ""
        var params: LinkedHashMap<String, String> = linkedMapOf<String, String>()
    }
}
