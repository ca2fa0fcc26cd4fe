/*
 * Shows each TypeBean as a checkbox row and lets at most one row be selected at a time. The
 * selected row is kept only as an index in checkPosition. Each bind compares its position with
 * that index to set the checked state and text colour. A click stores or clears the index and
 * redraws the whole list, and checking a row also hands its TypeBean to checkCall.
 */
package com.ralranix.agri.prescription.dialog.preview

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ralranix.agri.prescription.R
import com.ralranix.agri.prescription.dialog.preview.PreviewPrescriptionDialog.TypeBean

class VisualAlgorithmsAdapter(
    val types: List<TypeBean>,
    val context: Activity
) :
    RecyclerView.Adapter<VisualAlgorithmsAdapter.ItemViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The owner sets this callback; it runs only when a row becomes checked, not when one is
     * unchecked.
     */
    var checkCall: ((TypeBean) -> Unit)? = null
    /**
     * -1 means no row is selected.
     */
    private var checkPosition= -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = inflater.inflate(R.layout.chose_item, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.setViewData(types[position], position)
    }

    override fun getItemCount(): Int {
        return if (types.isNullOrEmpty()) 0 else types.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checker: CheckBox = itemView.findViewById(R.id.check_type)

        fun setViewData(type: TypeBean, position: Int) {
            checker.text = type.typeName
            // Both the checked state and the colour are set on every bind, because recycled
            // holders keep the values of earlier rows.
            if (position == checkPosition) {
                checker.setTextColor(Color.parseColor("#0182FF"));
                checker.isChecked = true
            } else {
                checker.setTextColor(Color.parseColor("#000000"));
                checker.isChecked = false
            }
            checker.setOnClickListener {
                if (checker.isChecked) {
                    checkPosition = position
                    notifyDataSetChanged()
                    checkCall?.invoke(type)
                } else {
                    notifyDataSetChanged()
                    checkPosition = -1
                }
            }
        }
    }
}
