package com.ralranix.agri.prescription.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the prescription server's createPrescriptionMap: the uuid the map is fetched by.
 */
class CreatePrescriptionMapBean {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("data")
    var data: Data = Data()

    class Data {
        @SerializedName("uuid")
        var uuid: String = ""
    }
}
