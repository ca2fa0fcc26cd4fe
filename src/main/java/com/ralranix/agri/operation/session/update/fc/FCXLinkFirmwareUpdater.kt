package com.ralranix.agri.operation.session.update.fc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The drone's XLink radio firmware, sent through the session's own link to the drone's endpoint.
 */
class FCXLinkFirmwareUpdater(
        session: ISession,
        dest: IEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, dest, sourceFile, BootFirmwareUpdater.TYPE_XLINK, listener)
