/*
 * Shows a bottom sheet with one slider that edits the spray width of a vector route. The caller
 * must set `routeContext`, and may set `title` and a listener, before the view is built, because
 * `initView` reads `routeContext.option` and casts it to `VectorRoute.Option`. Each committed
 * slider value is written straight into that shared option object, and then the listener gets
 * `onValueChangeCompleted(0, null)`.
 */
package com.ralranix.agri.operation.component.route.drawer.vector.v2

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.Units
import com.ralranix.agri.operation.view.SeekBarAdvancedView

class VectorRouteSprayWidthOptionDialog : BaseSheetDialog() {
    var title: String = ""
    lateinit var routeContext: RouteProject
    private var mOnValueChangedListener: OnValueChangedListener<*>? = null
    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_vector_spray_width
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Set before the super call, so the flag is already in place when the base implementation
        // runs.
        isCancelOnSwipedDown = false
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        this.view!!.findViewById<TextView>(R.id.tv_title).text = title
        // Throws if `routeContext` was never assigned, or if its option is not a
        // `VectorRoute.Option`.
        val option = getRoutePlanContext().option as VectorRoute.Option
        this.view!!.findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).run {
            // The range is 2.5 to 8.0 in steps of 0.1, which gives 56 selectable values, labelled
            // with the height unit symbol.
            max = 8.0
            min = 2.5
            step = 0.1
            setUnitText(Units.height.symbol())
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    // The value is stored as the slider reports it, with no unit conversion.
                    option.sprayWidth = value
                    mOnValueChangedListener?.onValueChangeCompleted(0, null)
                }

                override fun onValueChanging(d: Double) {
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }
            })
        }
        // The stored width is applied only after min, max and step are configured above.
        this.view!!.findViewById<SeekBarAdvancedView>(R.id.sb_spray_width).value = option.sprayWidth
    }

    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<*>) {
        mOnValueChangedListener = onValueChangedListener
    }

    private fun getRoutePlanContext(): RouteProject {
        return routeContext
    }
}
