package com.ralranix.cloud.agri.model

/**
 * Contract lands (by guid) to copy into a user's own lands.
 */
class ShareLandToPersonalBody {
    var user_uid: String = ""
    var fields: MutableList<String> = ArrayList()
}
