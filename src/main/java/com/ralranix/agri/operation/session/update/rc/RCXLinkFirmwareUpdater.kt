package com.ralranix.agri.operation.session.update.rc

import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The XLink radio of the remote controller attached over USB.
 */
class RCXLinkFirmwareUpdater(
        session: RCSession,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, XLinkEndPoint.local, sourceFile, BootFirmwareUpdater.TYPE_XLINK, listener)
