package com.ralranix.agri.operation.session.update.fc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The XLink radio firmware of a drone (or XStation), sent to its endpoint: through the session's
 * own link, or over WiFi through the XLink endpoint the caller sets up (ports and packet type of
 * the radio).
 */
class FCXLinkFirmwareUpdater(
        session: ISession,
        dest: IEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, dest, sourceFile, BootFirmwareUpdater.TYPE_XLINK, listener)
