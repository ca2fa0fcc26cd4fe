package com.ralranix.agri.operation.component.route.upload

/**
 * Progress of a step of the upload: [percent] done (0..100), what is being sent and a detail line.
 */
class ProgressMessageEvent(val percent: Double, val message: String, val summary: String = "") {
    override fun toString(): String = "ProgressMessageEvent(percent=$percent, message='$message', summary='$summary')"
}
