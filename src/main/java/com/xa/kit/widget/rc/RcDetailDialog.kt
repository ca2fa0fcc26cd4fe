package com.xa.kit.widget.rc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorravia.support.design.dialog.XDialogFragment
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.operation.session.core.ISession
import com.xa.xdk.R
import com.xa.xdk.common.Res

/**
 * Full-screen dialog with the details of the linked remote controller; its page is
 * [RCDetailACSFragment], the only controller page there is.
 */
class RcDetailDialog : XDialogFragment() {

    lateinit var session: ISession
    lateinit var rc: RC

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(FrameLayout(inflater.context).apply { id = R.id.vg_rc_detail_content })
        setTitle(Res.getString(R.string.xdk_rc_detail_title))
        setFullScreen(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.vg_rc_detail_content) == null) {
            val page = RCDetailACSFragment()
            page.session = session
            page.rc = rc
            childFragmentManager.beginTransaction().replace(R.id.vg_rc_detail_content, page).commitNow()
        }
    }

    companion object {
        @JvmStatic
        fun create(session: ISession, rc: RC): RcDetailDialog {
            return RcDetailDialog().apply {
                this.session = session
                this.rc = rc
            }
        }
    }
}
