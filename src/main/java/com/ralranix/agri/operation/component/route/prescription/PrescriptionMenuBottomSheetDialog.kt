/*
 * A bottom sheet menu that edits the state of a PrescriptionLogicV2. The switch writes
 * prescriptionSwitch straight through, and the algorithm row opens a chooser sheet. The usage row
 * opens a list whose pick is stored and at once regenerates the prescription route. After each
 * change that can alter them, updateTexts refreshes the algorithm and usage labels from the logic.
 */
package com.ralranix.agri.operation.component.route.prescription

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem
import com.ralranix.agri.prescription.PrescriptionManager

/**
 * The prescription menu of the standard route: switch the prescription spray on or off, pick the
 * algorithm the map is made with, and pick how its weights are used.
 */
class PrescriptionMenuBottomSheetDialog(val logic: PrescriptionLogicV2) : BaseSheetFragment() {

    override fun getLayoutId(): Int = R.layout.operation_dialog_bottom_sheet_prescription_menu

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: android.os.Bundle?) {
        super.initView(inflater, container, savedInstanceState)
        val switch = container.findViewById<SwitchCompat>(R.id.sw_prescription)
        // The switch takes its state before the listener is attached, so setting it does not write
        // back to the logic.
        switch.isChecked = logic.prescriptionSwitch
        switch.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            logic.prescriptionSwitch = checked
        }
        updateTexts(container)
        container.findViewById<View>(R.id.ly_prescription_algorithm).setOnClickListener {
            val types = ArrayList(PrescriptionManager.default.getAlgorithmList())
            ChosePrescriptionAlgorithmsBottomSheetDialog(logic, types).apply {
                // Both callbacks go through safeUI before touching the labels of this sheet's
                // view.
                choseTypeCallSucessful = { safeUI { updateTexts(container) } }
                clearTypeCall = { safeUI { updateTexts(container) } }
            }.show(parentFragmentManager, ChosePrescriptionAlgorithmsBottomSheetDialog::class.java.simpleName)
        }
        container.findViewById<View>(R.id.ly_prescription_usage).setOnClickListener {
            val usages = logic.getCreateUsages()
            BottomSheet.ofList(context).apply {
                usages.forEachIndexed { index, usage ->
                    addItem(TextBottomSheetItem(context, index).setTitle(usage.name))
                }
                // Each item's id is its position in usages, so it.id maps the tapped row back to
                // its usage.
                setOnItemClickListener {
                    logic.setCurrentPrscriptionUsage(usages[it.id])
                    logic.genreatorPrescriptionRouter()
                    updateTexts(container)
                }
            }.show()
        }
    }

    private fun updateTexts(container: View) {
        // The label is empty when no algorithm or usage is current.
        container.findViewById<TextView>(R.id.tv_prescription_algorithm).text =
            logic.getCurrentAlgriothm()?.chineseName ?: ""
        container.findViewById<TextView>(R.id.tv_prescription_usage).text =
            logic.getCurrentPrescriptionUsage()?.name ?: ""
    }
}
