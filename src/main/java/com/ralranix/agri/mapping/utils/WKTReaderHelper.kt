package com.ralranix.agri.mapping.utils

import com.dorravia.support.math.jts.JtsHelper
import com.vividsolutions.jts.io.WKTReader

/**
 * Reads the WKT geometries of AI recognition results. A WKTReader keeps parse state, so each
 * thread gets its own.
 */
object WKTReaderHelper {
    private val readers = object : ThreadLocal<WKTReader>() {
        override fun initialValue() = WKTReader(JtsHelper.getGeometryFactory())
    }

    fun getInstance(): WKTReader = readers.get()!!
}
