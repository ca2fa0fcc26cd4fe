package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * The data of one spray control mode (command 35, module 10); the mode number goes before it.
 */
public abstract class SprayControlData implements BufferSerializable {
}
