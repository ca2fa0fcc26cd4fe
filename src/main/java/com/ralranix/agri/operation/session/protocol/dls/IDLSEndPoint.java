package com.ralranix.agri.operation.session.protocol.dls;

import com.ralranix.agri.operation.session.core.IEndPoint;

/**
 * A device reached through DLS frames, which carry the link keys agreed at pairing.
 */
public interface IDLSEndPoint extends IEndPoint {
    DLSLinkKeyStore getLinkKeys();
}
