package com.ralranix.agri.operation.session.protocol.dls

/**
 * The two-word link keys of a paired device, one pair per sender priority (app, ACB, ACS, ARC).
 */
class DLSLinkKeyStore {
    var appKey: IntArray = IntArray(2)
    var acbKey: IntArray = IntArray(2)
    var acsKey: IntArray = IntArray(2)
    var arcKey: IntArray = IntArray(2)

    /**
     * The app's link key as its two 32-bit halves.
     */
    fun setAppKey(first: Long, second: Long) {
        appKey = intArrayOf(first.toInt(), second.toInt())
    }

    fun getKey(priority: Int): IntArray = when (priority) {
        DLSMessagePack.PRIORITY_ACB -> acbKey
        DLSMessagePack.PRIORITY_ACS -> acsKey
        DLSMessagePack.PRIORITY_ARC -> arcKey
        else -> appKey
    }
}
