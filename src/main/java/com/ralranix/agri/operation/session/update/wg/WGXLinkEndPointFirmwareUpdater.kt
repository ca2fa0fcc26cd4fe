package com.ralranix.agri.operation.session.update.wg

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The XLink radio of a WG1 device reached through endpoint (its mesh address, or the local
 * device).
 */
class WGXLinkEndPointFirmwareUpdater(
        session: ISession,
        endpoint: IEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, endpoint, sourceFile, BootFirmwareUpdater.TYPE_XLINK, listener)
