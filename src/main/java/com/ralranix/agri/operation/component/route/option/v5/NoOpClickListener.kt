/*
 * Click listener that ignores clicks on its view.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View

object NoOpClickListener : View.OnClickListener {
	override fun onClick(v: View?) {
	}
}
