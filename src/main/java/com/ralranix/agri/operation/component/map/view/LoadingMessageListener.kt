/*
 * Forwards each progress message string to the loading dialog so it shows the latest text.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.base.widget.dialog.LoadingDialog

class LoadingMessageListener(
    private val loading: LoadingDialog
) : (String) -> Unit {
    override fun invoke(it: String) {
        loading.setMessage(it)
    }
}
