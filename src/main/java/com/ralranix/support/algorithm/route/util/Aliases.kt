package com.ralranix.support.algorithm.route.util

// The route file writer reads bytes and checks them with the session layer's helpers: the same
// classes under the names that DSMUtil imports.
typealias BitConvert = com.ralranix.agri.operation.session.util.BitConvert
typealias CRC = com.ralranix.agri.operation.session.util.CRC
