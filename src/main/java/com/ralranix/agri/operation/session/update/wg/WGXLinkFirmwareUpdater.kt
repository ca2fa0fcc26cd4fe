package com.ralranix.agri.operation.session.update.wg

import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The XLink radio of the WG1 device the phone is attached to over USB.
 */
class WGXLinkFirmwareUpdater(
        session: RCSession,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, XLinkEndPoint.local, sourceFile, BootFirmwareUpdater.TYPE_XLINK, listener)
