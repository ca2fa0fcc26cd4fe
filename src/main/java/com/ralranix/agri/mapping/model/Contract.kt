/*
 * Plain data holder for a contract whose identity rests on guid alone: equals and hashCode ignore
 * every other field.
 */
package com.ralranix.agri.mapping.model

class Contract {
    var id: Long = 0
    var guid: String? = null
    var user_uid: String? = null
    var unit_price: Double = 0.toDouble()
    var survey_area_size: Double = 0.toDouble()
    var spray_area_size: Double = 0.toDouble()
    var area_size: Double = 0.toDouble()
    var start_at: Long = 0
    var end_at: Long = 0
    var range: Any? = null
    var name: String? = null
    var lng: Double = 0.toDouble()
    var lat: Double = 0.toDouble()
    var description: String? = null
    var crop: String? = null
    var address: String? = null
    var update_microts: Long = 0

    override fun equals(other: Any?): Boolean {
        if (other !is Contract) return false
        return guid == other.guid
    }

    override fun hashCode(): Int {
        // On a null guid Kotlin's nullable hashCode returns 0, and null == null is true, so all
        // contracts without a guid are equal and share one hash.
        return guid.hashCode()
    }
}
