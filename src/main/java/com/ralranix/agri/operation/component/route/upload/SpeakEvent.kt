package com.ralranix.agri.operation.component.route.upload

/**
 * Upload progress that is shown and spoken to the user.
 */
class SpeakEvent(val message: String) {
    override fun toString(): String = "SpeakEvent(message='$message')"
}
