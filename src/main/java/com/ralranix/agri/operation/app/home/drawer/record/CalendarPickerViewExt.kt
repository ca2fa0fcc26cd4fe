package com.ralranix.agri.operation.app.home.drawer.record

import com.squareup.timessquare.CalendarPickerView

/**
 * Unselects every date of the calendar. android-times-square 1.6.5, the version that Maven Central serves, keeps
 * this (clearOldSelections, then a redraw) private.
 */
internal fun CalendarPickerView.clearSelectedDates() {
    for (name in arrayOf("clearOldSelections", "validateAndUpdate")) {
        CalendarPickerView::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(this)
    }
}
