/*
 * Holds a land tag pattern and an ordering key, both mutable and preset with defaults.
 */
package com.ralranix.agri.mapping.model

class LandFilter {
    var landTag: String = "%%"
    var landOrder: String = "create_at"
}
