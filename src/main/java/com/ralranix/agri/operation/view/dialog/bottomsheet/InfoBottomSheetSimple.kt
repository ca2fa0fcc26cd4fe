/*
 * Gives InfoBottomSheetBase its standard content layout and exposes that layout's container
 * LinearLayout, which can be read only after onViewCreated.
 */
package com.ralranix.agri.operation.view.dialog.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.ralranix.agri.operation.R

abstract class InfoBottomSheetSimple : InfoBottomSheetBase() {
    lateinit var listContainer: LinearLayout

    override fun setContentView() = R.layout.info_bottom_sheet_content_base

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listContainer = view.findViewById(R.id.container)
    }
}
