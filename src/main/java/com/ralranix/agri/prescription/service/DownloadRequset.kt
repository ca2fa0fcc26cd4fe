/*
 * Abstract supplier of the network body that DownloadFileManager writes to disk.
 */
package com.ralranix.agri.prescription.service

import java.io.IOException

import okhttp3.ResponseBody

abstract class DownloadRequset {
    @Throws(IOException::class)
    abstract fun getNetResponsBody(): ResponseBody
}
