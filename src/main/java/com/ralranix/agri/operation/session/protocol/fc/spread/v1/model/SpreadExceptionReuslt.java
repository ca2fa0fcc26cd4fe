/*
 * Decodes a queried spreader exception report from a fixed binary layout into public fields. It
 * reads strictly in sequence through one converter, and toString dumps every field for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

/**
 * 查询异常结果
 * */
public class SpreadExceptionReuslt implements BufferDeserializable {
    public byte[] CustomData = new byte[16]; //自定义数据
    public int MotorStatus; //电机状态
    public int FanStatus;   //风机状态
    public int MaterielStatus; //物料状态
    public int WaypointIndex; //航点序号
    public int ExceptionStatus;  //异常状态
    public int Longitude;  //经度
    public int Latitude;  //纬度
    public int Height;    //高度
    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);

        // Layout in read order: 16 custom bytes, then motor, fan and material status of one byte
        // each, one skipped byte, then waypoint index and exception status, two skipped bytes, and
        // three signed 32-bit values; reordering any read shifts every later field.
        CustomData = converter.getBytes(16);
        MotorStatus = converter.getU8();
        FanStatus = converter.getU8();
        MaterielStatus = converter.getU8();
        converter.offset(1);
        WaypointIndex = converter.getU8();
        ExceptionStatus = converter.getU8();
        converter.offset(2);
        // Longitude, latitude and height stay raw integers here, with no scaling applied.
        Longitude = converter.getS32();
        Latitude = converter.getS32();
        Height = converter.getS32();
    }

    @Override
    public String toString() {
        return "SpreadExceptionReuslt{" +
                "CustomData=" + Arrays.toString(CustomData) +
                ", MotorStatus=" + MotorStatus +
                ", FanStatus=" + FanStatus +
                ", MaterielStatus=" + MaterielStatus +
                ", WaypointIndex=" + WaypointIndex +
                ", ExceptionStatus=" + ExceptionStatus +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Height=" + Height +
                '}';
    }
}
