/*
 * When invoked, opens the vector's upload page for the listener's UAV.
 */
package com.ralranix.agri.operation.component.route.option.v5

class UploadAfterDsmCallback(private val listener: UploadClickListener) : () -> Unit {

	override fun invoke() {
		listener.vector.gotoUploadPage(listener.uav)
	}
}
