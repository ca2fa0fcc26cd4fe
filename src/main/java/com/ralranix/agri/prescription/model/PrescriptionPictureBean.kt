package com.ralranix.agri.prescription.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the prescription server's createImage: where the rendered picture of the field can be
 * downloaded.
 */
class PrescriptionPictureBean {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("data")
    var data: Data = Data()

    class Data {
        @SerializedName("visualAlgorithm")
        var visualAlgorithm: String = ""

        @SerializedName("key")
        var key: String = ""

        @SerializedName("url")
        var url: String = ""
    }
}
