package com.ralranix.agri.operation.session.update.rc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The XLink radio of the remote controller reached over WiFi, through the endpoint the caller sets
 * up.
 */
class RCXLinkEndPointFirmwareUpdater(
        session: ISession,
        dest: XLinkEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, dest, sourceFile, BootFirmwareUpdater.TYPE_XLINK, listener)
