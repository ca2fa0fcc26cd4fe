/*
 * Holds one debug call: a method name, a target and ordered string parameters.
 */
package com.xa.xdk.emu.core.control

import java.util.LinkedHashMap

class DebugRPC {


    var method = ""
    var target = ""
    var params = LinkedHashMap<String, String>()

}
