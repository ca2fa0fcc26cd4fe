/*
 * A shared function object whose invoke takes a ButtonSaoItem and does nothing.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.xa.kit.widget.item.ButtonSaoItem

object ButtonSaoItemHandler : (ButtonSaoItem) -> Unit {
    override fun invoke(it: ButtonSaoItem) {
    }
}
