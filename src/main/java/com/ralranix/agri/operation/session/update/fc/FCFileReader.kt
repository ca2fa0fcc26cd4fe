package com.ralranix.agri.operation.session.update.fc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.argi.log_postman.fc.FlightControlFileReader
import java.io.File

/**
 * Reads the file destPath of the flight controller into the app's cache folder (java.io.tmpdir on
 * Android), under the file's own name: the log postman's reader, for callers that name only the
 * file.
 */
class FCFileReader(session: ISession, endpoint: IEndPoint, destPath: String, listener: OnUpdateListener) :
        IUpdater by FlightControlFileReader(
                session, endpoint, destPath, System.getProperty("java.io.tmpdir") ?: ".", File(destPath).name, listener)
