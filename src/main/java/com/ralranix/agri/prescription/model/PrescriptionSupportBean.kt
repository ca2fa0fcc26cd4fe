/*
 * Pairs an original and a generated PrescriptionBean with a file URL and path, using Gson field
 * names.
 */
package com.ralranix.agri.prescription.model

import com.google.gson.annotations.SerializedName

data class PrescriptionSupportBean(
    @SerializedName("orginData") var orginData: PrescriptionBean,
    @SerializedName("generatorData") var generatorData: PrescriptionBean,
    @SerializedName("fileUrl") var fileUrl: String,
    @SerializedName("filePath") var filePath: String,
)
