package com.ralranix.agri.operation.base.db.db.personal.entity

/**
 * Not a data class, so equality is by reference, not by fields.
 */
class ProfileEntity(
    var `object`: String,
    var objectId: String,
    var key: String,
    var value: String?
) {


}
