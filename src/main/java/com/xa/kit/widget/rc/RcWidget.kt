package com.xa.kit.widget.rc

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.agri.common.device.rc.RC

/**
 * The remote controller's badge on the home screen: green while the controller answers, grey
 * when it does not, with its battery level (of 5) while on line.
 */
class RcWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * What the badge shows, read from the RC at one moment.
     */
    class Structure(val online: Boolean, val deviceType: Int, val battery: Int)

    private val badge = GradientDrawable().apply { cornerRadius = dp(4f) }
    private val label = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        gravity = Gravity.CENTER
    }

    var structure: Structure = Structure(false, 0, 0)
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val padding = dp(6f).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        setBackground(badge)
        addView(label)
        update(structure)
    }

    fun update(structure: Structure) {
        this.structure = structure
        badge.setColor(if (structure.online) ONLINE_COLOR else OFFLINE_COLOR)
        label.text = if (structure.online) "RC ${structure.battery}/$BATTERY_LEVELS" else "RC"
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    companion object {
        private const val BATTERY_LEVELS = 5
        private val ONLINE_COLOR = Color.parseColor("#FF2E7D32")
        private val OFFLINE_COLOR = Color.parseColor("#FF9E9E9E")

        @JvmStatic
        fun structure(rc: RC): Structure =
            Structure(rc.isOnline, rc.deviceType, rc.status.battery_power.coerceIn(0, BATTERY_LEVELS))
    }
}
