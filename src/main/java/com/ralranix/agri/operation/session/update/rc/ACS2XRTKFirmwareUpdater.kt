package com.ralranix.agri.operation.session.update.rc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The RTK board inside an ACS2 remote controller (type 0), reached at the RTK port of the
 * endpoint.
 */
class ACS2XRTKFirmwareUpdater(
        type: Int,
        session: ISession,
        dest: XLinkEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, dest, sourceFile, type, listener)
