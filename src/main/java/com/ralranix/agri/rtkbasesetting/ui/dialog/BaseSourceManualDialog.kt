/*
 * Full-screen dialog for entering a base station's latitude, longitude and altitude by hand. When
 * the view is created, it fills the three fields and `config` from the stored RTK configuration.
 * Each edit runs that field's judge method, which writes an in-range value into `config` and
 * reports an error otherwise. Each edit also recomputes whether the confirm button is enabled.
 * Confirming invokes `sucessAction` and dismisses, leaving `config` with the last accepted values.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.os.Bundle
import android.view.View
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.ActionBarFullScreenDialog
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.BaseSourceManualApplyLogic
import com.ralranix.agri.rtkbasesetting.model.LocationData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.SessionManager
import kotlinx.android.synthetic.main.rtkbasesetting_dialog_basesource_manual.view.*

class BaseSourceManualDialog : ActionBarFullScreenDialog() {
    
    // Called on confirm just before dismissing; when null, confirming only closes the dialog.
    var sucessAction: (() -> Unit)?=null
    private lateinit var sessionManager: SessionManager
    // The judge methods change this object in place whenever a field parses within range, so it
    // keeps the last valid value even after the text becomes invalid.
    var config: LocationData = LocationData()
    val logic = BaseSourceManualApplyLogic()
    override fun getLayoutId(): Int = R.layout.rtkbasesetting_dialog_basesource_manual

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = RTK.session
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        setTitle(getString(R.string.rtkbasesetting_collect_type_01))

        val rtkObjcet = RTK.data

        // Seeding from the stored config means confirming without edits returns the current
        // position; latitude and longitude show seven decimals, altitude one.
        config.lat = rtkObjcet.rtkConfig.latitude
        config.lng = rtkObjcet.rtkConfig.longitude
        config.alt = rtkObjcet.rtkConfig.altitude
        view.lat_edit.editMessage = FloatFormat.f7(config.lat)
        view.lng_edit.editMessage = FloatFormat.f7(config.lng)
        view.alt_edit.editMessage = FloatFormat.f1(config.alt)

        // 纬度
        view.lat_edit.setErrorTipsMessage(context.getString(R.string.rtkbasesetting_edittext_error_latitude))
        view.lat_edit.digits = "0123456789.-"
        // The lambda returns true only when latJudge calls its error callback; the button state is
        // recomputed from all three fields before that check.
        view.lat_edit.setVolatileEditError { s ->
            var volatileValue = false
            resetConfigButtonEnable()
            latJudge(s?.toString()) {
                volatileValue = true
            }
            return@setVolatileEditError volatileValue
        }

        // 经度
        view.lng_edit.setErrorTipsMessage(context.getString(R.string.rtkbasesetting_edittext_error_longitude))
        view.lng_edit.digits = "0123456789.-"
        view.lng_edit.setVolatileEditError { s ->
            var volatileValue = false
            resetConfigButtonEnable()
            lngJudge(s?.toString()) {
                volatileValue = true
            }
            return@setVolatileEditError volatileValue
        }

        // 高程
        view.alt_edit.setErrorTipsMessage(Res.getString(R.string.rtkbasesetting_edittext_error_altitude))
        view.alt_edit.digits = "0123456789.-"
        view.alt_edit.setVolatileEditError { s ->
            var volatileValue = false
            resetConfigButtonEnable()
            altJudge(s?.toString()) {
                volatileValue = true
            }
            return@setVolatileEditError volatileValue
        }

        view.config_button.setOnClickListener {
            sucessAction?.invoke()
            dismiss()
        }
    }

    /**
     * 纬度
     */
    private fun latJudge(latString: String?, error: () -> Unit) {
        if (latString == null || latString.isEmpty()) {
            error()
            return
        }
        stringFormartDouble(latString, { 
            // For example, "91" parses to 91.0 and fails the check, leaving config.lat unchanged,
            // while "-45.5" is stored.
            if(it < -90 || it > 90) {
                error()
            }else{
                config.lat = it
            }
        }, { error() })
    }

    /**
     * 经度
     */
    private fun lngJudge(lngString: String?, error: () -> Unit) {
        if (lngString == null || lngString.isEmpty()) {
            error()
            return
        }
        stringFormartDouble(lngString, {
            // Longitude accepts -180 to 180 inclusive; "181" reports an error and keeps the
            // previous config.lng.
            if(it < -180 || it > 180) {
                error()
            }else{
                config.lng = it
            }
        }, { error() })
    }

    /**
     * 高程
     */
    private fun altJudge(lngString: String?, error: () -> Unit) {
        if (lngString == null || lngString.isEmpty()) {
            error()
            return
        }
        stringFormartDouble(lngString, {
            // Altitude accepts -430 to 8844.43 inclusive; "9000" reports an error and "-12.5" is
            // stored.
            if(it < - 430|| it > 8844.43) {
                error()
            }else{
                config.alt = it
            }
        }, { error() })
    }

    /**
     * 重置确认按钮是否可用
     */
    private fun resetConfigButtonEnable() {
        // Any empty field disables the button at once, without parsing the others.
        if (view?.lat_edit?.editMessage.isNullOrEmpty()) {
            view?.config_button?.isEnabled = false
            return
        }
        if (view?.lng_edit?.editMessage.isNullOrEmpty()) {
            view?.config_button?.isEnabled = false
            return
        }
        if (view?.alt_edit?.editMessage.isNullOrEmpty()) {
            view?.config_button?.isEnabled = false
            return
        }

        var result = true
        val latString = view?.lat_edit?.editMessage ?: ""
        val lngString = view?.lng_edit?.editMessage ?: ""
        val altString = view?.alt_edit?.editMessage ?: ""
        // A lone "-" is the minus sign typed before digits; stringFormartDouble returns silently
        // for it, so it is caught here to keep the button disabled.
        if (!(latString == "-" || lngString == "-" || altString == "-")) {
            // These calls also write each valid value into config as a side effect, not only set
            // the result flag.
            latJudge(latString) { result = false }
            lngJudge(lngString) { result = false }
            altJudge(altString) { result = false }
            view?.config_button?.isEnabled = result
        } else {
            view?.config_button?.isEnabled = false
        }
    }

    private fun stringFormartDouble(formatString: String, formatValue: (value: Double) -> Unit,  error: () -> Unit) {
        try {
            // Neither callback runs for "-", so the caller sees no error and config is left
            // untouched.
            if (formatString == "-") return
            // Text that fails to parse, such as "1.2.3" or "--5", throws NumberFormatException and
            // ends up in error().
            formatString.toDouble().let(formatValue)
        } catch (e: Exception) {
            error()
        }
    }
}
