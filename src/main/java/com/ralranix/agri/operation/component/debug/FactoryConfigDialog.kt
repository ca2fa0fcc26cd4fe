/*
 * Shows the flags of AppConfig.FACTORY as a vertical list with dividers inside a full-window
 * dialog. Each time the dialog pauses, it writes that same object back with ConfigHelper.save. The
 * list adapter and the save use the one AppConfig.FACTORY instance, so whatever the adapter
 * changes there is what gets saved.
 */
package com.ralranix.agri.operation.component.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.config.helper.ConfigHelper
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment

/**
 * The factory flags (AppConfig.FACTORY) as switches; edits are saved when the dialog pauses.
 */
class FactoryConfigDialog : BaseFullWindowDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        // The list is looked up on the base view returned above, so the content layout has to be
        // set before that lookup.
        setContentView(inflater, R.layout.dialog_debug_option)
        val options = view.findViewById<RecyclerView>(R.id.rv_options)
        options.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        options.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        options.adapter = ConfigAdapter(requireContext(), AppConfig.FACTORY)
        return view
    }

    override fun onPause() {
        super.onPause()
        ConfigHelper.save(requireContext(), AppConfig.FACTORY)
    }
}
