package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint

/**
 * A device on the mesh, addressed by its mesh IP, spoken to in DLS frames with its link keys.
 */
class DLSMeshEndPoint(address: ByteArray, private val linkKeyStore: DLSLinkKeyStore) : XLinkEndPoint(address), IDLSEndPoint {

    constructor(address: ByteArray) : this(address, DLSLinkKeyStore())
    constructor(address: String) : this(parse(address), DLSLinkKeyStore())
    constructor(address: String, linkKeyStore: DLSLinkKeyStore) : this(parse(address), linkKeyStore)

    override fun getLinkKeys(): DLSLinkKeyStore = linkKeyStore
}
