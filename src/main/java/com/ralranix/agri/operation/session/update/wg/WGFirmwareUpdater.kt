package com.ralranix.agri.operation.session.update.wg

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The WG1 gateway's own firmware (type 1 its main board), sent to its endpoint.
 */
class WGFirmwareUpdater(
        type: Int,
        session: ISession,
        endpoint: IEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, endpoint, sourceFile, type, listener)
