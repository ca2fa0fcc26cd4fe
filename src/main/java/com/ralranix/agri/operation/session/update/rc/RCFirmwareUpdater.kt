package com.ralranix.agri.operation.session.update.rc

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * A board of the remote controller the phone is attached to: type 1 its main board, 6 its key
 * board.
 */
class RCFirmwareUpdater(
        type: Int,
        session: ISession,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, XLinkEndPoint.local, sourceFile, type, listener)
