package com.ralranix.agri.operation.session.protocol.dls

/**
 * The two-word (unsigned 32-bit) link keys of a paired device, one pair per sender priority (app, ACB, ACS, ARC).
 */
class DLSLinkKeyStore {
    var appKey: LongArray = LongArray(2)
    var acbKey: LongArray = LongArray(2)
    var acsKey: LongArray = LongArray(2)
    var arcKey: LongArray = LongArray(2)

    /**
     * The app's link key as its two 32-bit halves.
     */
    fun setAppKey(first: Long, second: Long) {
        appKey = longArrayOf(first, second)
    }

    fun getKey(priority: Int): LongArray = when (priority) {
        DLSMessagePack.PRIORITY_ACB -> acbKey
        DLSMessagePack.PRIORITY_ACS -> acsKey
        DLSMessagePack.PRIORITY_ARC -> arcKey
        else -> appKey
    }
}
