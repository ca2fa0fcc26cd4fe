/*
 * Shows a sheet fragment whose text view is filled from a raw text resource when its view is
 * built; the back button only dismisses it.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.mapping.R

class AIObstacleNoticeForUserDialog : BaseSheetFragment() {

    override fun getLayoutId(): Int = R.layout.mapping_dialog_ai_obstacle_notice_for_user

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Reading happens on the calling thread in initView, and use closes the reader once
        // readText returns or throws.
        val description = container.context.resources.openRawResource(R.raw.mapping_ai_obstacle_notice_for_use).bufferedReader().use {
            it.readText()
        }
        requireView().findViewById<TextView>(R.id.tv_ai_obstacle_notice_for_user).text = description
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.btn_ai_obstacle_notice_for_user_back).setOnClickListener {
            dismiss()
        }
    }
}
