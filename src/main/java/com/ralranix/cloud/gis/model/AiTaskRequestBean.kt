/*
 * Holds the body for creating an AI recognition task; recognitionType defaults to land, and the
 * companion holds its named values.
 */
package com.ralranix.cloud.gis.model

class AiTaskRequestBean {
    var userUuid: String? = null
    var userName: String? = null
    var clientId: Int = 1
    var extent: String? = null
    var recognitionType: String = RECOGNITION_TYPE_LAND

    companion object{
        const val RECOGNITION_TYPE_LAND:String = "land"
        const val RECOGNITION_TYPE_TEA_GARDEN = "teaGarden"
        const val RECOGNITION_TYPE_TREE = "tree"
    }
}
