/*
 * Gives UAV sheets a shared content layout and exposes its container, which subclasses fill with
 * rows after calling super.onViewCreated.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.ralranix.agri.operation.R

abstract class CommonUavSheet : BaseUavSheet() {
    /**
     * Available only after onViewCreated has run.
     */
    lateinit var listContainer: LinearLayout
    override fun setContentView(): Int {
        return R.layout.info_bottom_sheet_content_base
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listContainer = view.findViewById(R.id.container)
    }
}
