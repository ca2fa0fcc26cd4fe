package com.ralranix.agri.operation.session.update.xrtk

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.update.BootFirmwareUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import java.io.File

/**
 * The XLink radio of an XRTK base station, through the endpoint the caller sets up.
 */
class XRTKXLinkFirmwareUpdater(
        session: ISession,
        endpoint: IEndPoint,
        sourceFile: File,
        listener: OnUpdateListener
) : BootFirmwareUpdater(session, endpoint, sourceFile, BootFirmwareUpdater.TYPE_XLINK, listener)
