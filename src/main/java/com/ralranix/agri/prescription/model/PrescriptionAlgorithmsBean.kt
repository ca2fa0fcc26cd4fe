package com.ralranix.agri.prescription.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the prescription server's algorithm list: groups of algorithms that turn a field
 * picture into a prescription map.
 */
class PrescriptionAlgorithmsBean {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("data")
    var data: List<DataBean> = ArrayList()

    class DataBean {
        @SerializedName("algorithms")
        var algorithms: List<AlgorithmsBean> = ArrayList()

        class AlgorithmsBean {
            /**
             * The key the server knows the algorithm by, such as "cvi".
             */
            @SerializedName("name")
            var name: String = ""

            @SerializedName("chineseName")
            var chineseName: String = ""

            @SerializedName("description")
            var description: String = ""

            @SerializedName("version")
            var version: String = ""

            override fun toString(): String {
                return "AlgorithmsBean(name='$name', chineseName='$chineseName', description='$description', version='$version')"
            }
        }
    }
}
