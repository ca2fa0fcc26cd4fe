package com.ralranix.agri.common.provider.device

/**
 * A paired UAV: the device record with the UAV's FC id, model, lock state, colour and the link
 * keys of its DLS pairing.
 */
class UavDevice : Device() {
    var fcId: String? = null
    var model: String? = null
    var locked: Int = 0
    var color: Int = 0
    var dLSLinkKeyStore: DLSLinkKeyStore? = null

    /**
     * The two-word link keys, one pair per sender (app, ACB, ACS, ARC).
     */
    class DLSLinkKeyStore {
        var appKey: LongArray = LongArray(2)
        var acbKey: LongArray = LongArray(2)
        var acsKey: LongArray = LongArray(2)
        var arcKey: LongArray = LongArray(2)
    }
}
