/*
 * Contract that requires implementers to expose a close ImageButton.
 */
package com.ralranix.agri.operation.base.delegate

import android.widget.ImageButton

interface IRouteOptionDelegate {
    val btnClose : ImageButton
}
