/*
 * Preference keys that UserProfile uses to save and load its fields; renaming a value leaves data
 * stored under the old key unread.
 */
package com.ralranix.agri.operation.record.config

object RecordConstant {

    const val USER_NAME = "user_name"
    const val USER_ID = "user_id"
    const val USER_GRADE = "user_grade"
    const val USER_AVATAR = "user_avatar"
    const val USER_OPERATION_AREA_SIZE = "user_operation_area_size"
    const val USER_OPERATION_TIME = "user_operation_time"
    const val USER_OPERATION_SORTIE = "user_operation_sortie"
    const val DAY_WORK_LAST_POSITION = "day_work_last_position"


}
