/*
 * Shows a full-screen dialog without the top bar. It loads the obstacle description from a raw
 * text resource into its text view. The back button dismisses it, and tapping the notice area
 * opens the user-notice sheet on top, using the parent fragment manager.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.mapping.R

class AIObstacleDescriptionDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.mapping_dialog_ai_obstacle_description

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBarVisible = false
        // The whole raw text is read into memory on the calling thread, and use closes the reader
        // even if reading throws.
        val description = container.context.resources.openRawResource(R.raw.mapping_ai_obstacle_description).bufferedReader().use {
            it.readText()
        }
        requireView().findViewById<TextView>(R.id.tv_ai_obstacle_description).text = description
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.btn_ai_obstacle_description_back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<FrameLayout>(R.id.vg_ai_obstacle_notice_for_user).setOnClickListener {
            AIObstacleNoticeForUserDialog().show(parentFragmentManager, "")
        }
    }
}
