/*
 * Builds a CommonBottomSheetDialog for choosing a Double. DoubleInputDialogBuilder collects the
 * title, unit, range, step, start value and a callback through chained setters. The defaults run
 * from 0 to 100 in steps of 0.1, starting at 0. build copies these into a new DoubleValueAdapter,
 * attaches a formatter and a completion listener, and hands the adapter to a new dialog.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.component.uav.detail.spray.DoubleValueAdapter

object InputDialogs {
    /**
     * Each call returns a fresh builder, so settings never carry over between dialogs.
     */
    fun createDoubleInput() = DoubleInputDialogBuilder()
    class DoubleInputDialogBuilder {

        private var unit: String = ""
        private var title: String = ""
        private var textFormatter: IValueAdapter.ValueFormatter<Double>? = null
        private var max: Double = 100.0
        private var min: Double = 0.0
        private var step: Double = 0.1
        private var value: Double = 0.0

        fun title(text: String): DoubleInputDialogBuilder {
            title = text
            return this
        }

        fun unit(text: String): DoubleInputDialogBuilder {
            unit = text
            return this
        }

        fun max(value: Double): DoubleInputDialogBuilder {
            max = value
            return this
        }

        fun min(value: Double): DoubleInputDialogBuilder {
            min = value
            return this
        }

        fun step(value: Double): DoubleInputDialogBuilder {
            step = value
            return this
        }

        fun value(value: Double): DoubleInputDialogBuilder {
            this.value = value
            return this
        }

        private var onValueChangedAction: ((Double) -> Unit)? = null

        fun onValueChanged(action: (Double) -> Unit): DoubleInputDialogBuilder {
            onValueChangedAction = action
            return this
        }

        fun build(): CommonBottomSheetDialog {
            val adapter = DoubleValueAdapter()
            adapter.min = min
            adapter.max = max
            adapter.setStep(step)
            adapter.value = value
            adapter.valueFormatter = object : IValueAdapter.ValueFormatter<Double> {

                // Falls back to FloatFormat.f1 when textFormatter is null; otherwise it delegates
                // with the same offset and value.
                override fun formatValue(offset: Int, value: Double): String? {
                    return if (textFormatter == null) {
                        FloatFormat.f1(value)
                    } else {
                        textFormatter?.formatValue(offset, value)
                    }
                }

            }
            adapter.onValueChangedListener = object : OnValueChangedListener<Double?> {
                // Null values are dropped, so the registered action only ever receives a real
                // Double; with no action registered, nothing happens.
                override fun onValueChangeCompleted(progress: Int, value: Double?) {
                    if (value != null) {
                        onValueChangedAction?.invoke(value)
                    }
                }
            }
            // The dialog is not added yet, so setTitle and setUnit only store the strings, and
            // initView shows them once the view is created.
            return CommonBottomSheetDialog().apply {
                setTitle(title)
                setUnit(unit)
                setAdapter(adapter)
            }
        }


    }
}
