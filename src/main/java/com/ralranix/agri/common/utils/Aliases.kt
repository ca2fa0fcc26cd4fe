package com.ralranix.agri.common.utils

// The byte helpers and the event bus already stand in the session and operation packages; these
// names join them.
typealias BufferConverter = com.ralranix.agri.operation.session.util.BufferConverter
typealias BufferBuilder = com.ralranix.agri.operation.session.util.BufferBuilder
typealias HexString = com.ralranix.agri.operation.session.util.HexString
typealias BitConvert = com.ralranix.agri.operation.session.util.BitConvert
typealias Bus = com.ralranix.agri.operation.base.util.Bus
