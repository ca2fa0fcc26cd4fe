package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult;

/**
 * The rover's telemetry (command 4 of its motion controller), in the flight controller's 48-byte
 * layout.
 */
public class RoverStatus extends FCDataResult {
}
