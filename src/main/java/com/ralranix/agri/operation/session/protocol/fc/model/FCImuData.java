package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The raw readings of the flight controller's three IMUs: gyro and accelerometer per axis (s16)
 * for each IMU, and a state byte per IMU for each sensor kind.
 */
public class FCImuData implements BufferDeserializable {
    public int[] Imu1Gyro = new int[3];
    public int[] Imu2Gyro = new int[3];
    public int[] Imu3Gyro = new int[3];
    public int[] GyroState = new int[3];
    public int[] Imu1Accel = new int[3];
    public int[] Imu2Accel = new int[3];
    public int[] Imu3Accel = new int[3];
    public int[] AccelState = new int[3];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        for (int[] axes : new int[][]{Imu1Gyro, Imu2Gyro, Imu3Gyro}) {
            for (int i = 0; i < 3; i++) axes[i] = c.getS16();
        }
        for (int i = 0; i < 3; i++) GyroState[i] = c.getU8();
        for (int[] axes : new int[][]{Imu1Accel, Imu2Accel, Imu3Accel}) {
            for (int i = 0; i < 3; i++) axes[i] = c.getS16();
        }
        for (int i = 0; i < 3; i++) AccelState[i] = c.getU8();
    }
}
