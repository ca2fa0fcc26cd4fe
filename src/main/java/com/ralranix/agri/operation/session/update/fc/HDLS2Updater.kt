package com.ralranix.agri.operation.session.update.fc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The HDLS2 module (and its radar) firmware of a drone; version is the boot protocol version the
 * module's current firmware speaks (1 above 5.0.14), sent with the request.
 */
class HDLS2Updater(
        session: ISession,
        dest: XLinkEndPoint,
        sourceFile: File,
        version: Int,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, dest, sourceFile, BootFirmwareUpdater.TYPE_HDLS2, listener, version)
