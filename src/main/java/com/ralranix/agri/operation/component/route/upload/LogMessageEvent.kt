package com.ralranix.agri.operation.component.route.upload

/**
 * Upload progress that is only logged.
 */
class LogMessageEvent(val message: String) {
    override fun toString(): String = "LogMessageEvent(message='$message')"
}
