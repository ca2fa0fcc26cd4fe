package com.ralranix.agri.operation.session.protocol.fc.model;

/**
 * Flight-controller telemetry, second form: FCData reads the same fields with the same scaling
 * as FCDataResult, so it keeps that 48-byte layout.
 */
public class FCDataResultV2 extends FCDataResult {
}
