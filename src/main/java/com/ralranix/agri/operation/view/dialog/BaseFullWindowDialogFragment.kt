package com.ralranix.agri.operation.view.dialog

import android.os.Bundle

/**
 * A dialog that covers the whole window, with the title bar of XDialogFragment.
 */
open class BaseFullWindowDialogFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)
    }
}
