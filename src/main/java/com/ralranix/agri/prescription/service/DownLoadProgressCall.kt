/*
 * Callback contract that response bodies notify on each read and at end of stream.
 */
package com.ralranix.agri.prescription.service

interface DownLoadProgressCall {
    fun done()
    fun dowanloadProgress(readLength: Long, contentLength: Long)
}
