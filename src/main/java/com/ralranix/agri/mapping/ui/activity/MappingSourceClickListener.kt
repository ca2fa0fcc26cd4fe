/*
 * On each click, opens a new mapping-source dialog bound to the activity's current map; when that
 * dialog asks to connect a rover, the request goes straight to the activity's connectRover.
 */
package com.ralranix.agri.mapping.ui.activity

import android.view.View
import com.ralranix.agri.mapping.ui.dialog.MappingSourceDialogFragment

class MappingSourceClickListener(private val activity: MappingActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val mappingSourceDialogFragment = MappingSourceDialogFragment()
        mappingSourceDialogFragment.map = activity.getMap()
        mappingSourceDialogFragment.setConnectRoverListener(object : MappingSourceDialogFragment.OnConnectRoverListener {
            override fun connectRover() {
                activity.connectRover()
            }

        })
        mappingSourceDialogFragment.show(activity.supportFragmentManager, "xa")

    }

}
