package com.ralranix.agri.operation.session.update.xrtk

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * An XRTK base station's board: type 0 its main board, 2 its 4G module (the module numbers of the
 * station's boot loader, as in Update5AFirmwareUpdater).
 */
class XRTKFirmwareUpdater(
        type: Int,
        session: ISession,
        endpoint: IEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, endpoint, sourceFile, type, listener)
