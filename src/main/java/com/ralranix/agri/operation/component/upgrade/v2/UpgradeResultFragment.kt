/*
 * Shows a final outcome page with an icon, title and description, and its OK button closes the
 * host activity. Callers build it through create, which sets the three fields before the view
 * exists so initView can copy them into the layout.
 */
package com.ralranix.agri.operation.component.upgrade.v2

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment

class UpgradeResultFragment : BaseFragment() {
    @DrawableRes
    var icon: Int = 0
    var title: String = ""
    var description: String = ""

    override fun getLayoutId(): Int = R.layout.operation_firmware_upgrade_result

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(icon)
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        requireView().findViewById<TextView>(R.id.tv_description).text = description
    }

    override fun initListener() {
        // The host is finished only when the context is an Activity; otherwise the button does
        // nothing.
        requireView().findViewById<Button>(R.id.btn_ok)?.setOnClickListener {
            (context as? Activity)?.finish()
        }
    }


    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    companion object {
        /**
         * Any argument left out keeps its default of 0 or empty text.
         */
        fun create(@DrawableRes icon: Int = 0, title: String = "", description: String = "") = UpgradeResultFragment().apply {
            this.icon = icon
            this.title = title
            this.description = description
        }
    }
}
