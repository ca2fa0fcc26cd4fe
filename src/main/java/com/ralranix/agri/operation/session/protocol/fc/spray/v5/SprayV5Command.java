/*
 * Declares the spray requests of module 10, each tagged with a command id that pairs with its
 * return type. Read requests return an FCCommand typed with the model that decodes the reply. Most
 * write requests return FCCommand<Boolean>, but clearPrescriptionResult returns a decoded result
 * object. Prescription data moves through paired models: SprayPrescriptionBaseData and
 * SprayPrescriptionMessageData are both returned by reads and accepted by writes.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayCalibrationConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayDisableConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayDisableSegmentData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayCalibrationDataV2Result;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayControlDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayExceptionDataReuslt;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayInspectionDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SpraySystemInfo;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.ClearSprayPrescriptionResult;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.InputSprayMessagePrescription;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayControlData;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayPrescriptionBaseData;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayPrescriptionMessageData;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.U8;

public interface SprayV5Command {


    @CommandID(37)
    @Module(10)
    FCCommand<SprayStatusResult> getSprayStatus();

    @CommandID(34)
    @Module(10)
    FCCommand<SprayControlDataResult> getSprayControlData();

    @CommandID(39)
    @Module(10)
    FCCommand<SprayCalibrationDataV2Result> getSprayCalibrationDataV2();

    @CommandID(41)
    @Module(10)
    FCCommand<SprayExceptionDataReuslt> getSprayExceptionData();

    @CommandID(48)
    @Module(10)
    FCCommand<SprayPrescriptionBaseData> getSprayPrescriptionBaseData();

    /**
     * The argument is serialized by InputSprayMessagePrescription into a 4-byte index/length pair,
     * so one call fetches one slice of the prescription message. The reply fills
     * SprayPrescriptionMessageData.data with every reply byte but leaves its index and length at
     * their defaults.
     */
    @CommandID(49)
    @Module(10)
    FCCommand<SprayPrescriptionMessageData> getSprayPrescriptionMessageData(InputSprayMessagePrescription msg);

    @CommandID(32)
    @Module(10)
    FCCommand<SprayConfigResult> getSprayConfig();

    @CommandID(38)
    @Module(10)
    FCCommand<SprayInspectionDataResult> getSprayInspectionData();

    @CommandID(16)
    @Module(10)
    FCCommand<SpraySystemInfo> getSystemInfos();

    /*********write***************/

    @CommandID(35)
    @Module(10)
    FCCommand<Boolean> setSprayControlData(@U8() int errorNum, SprayControlData data);


    @CommandID(65)
    @Module(10)
    FCCommand<Boolean> setSprayDisableSegment(SetSprayDisableSegmentData data);

    @CommandID(64)
    @Module(10)
    FCCommand<Boolean> setSprayDisableConfig(SetSprayDisableConfigData data);

    @CommandID(40)
    @Module(10)
    FCCommand<Boolean> setSprayCalibrationConfig(SetSprayCalibrationConfigData data);

    @CommandID(33)
    @Module(10)
    FCCommand<Boolean> setSprayConfig(SetSprayConfigData data);

    @CommandID(36)
    @Module(10)
    FCCommand<Boolean> setSprayControl(@U8() int data);

    @CommandID(48)
    @Module(10)
    FCCommand<Boolean> setSprayException();

    @CommandID(42)
    @Module(10)
    FCCommand<Boolean> setSprayExceptionClean();

    @CommandID(47)
    @Module(10)
    FCCommand<Boolean> setSprayException_ForTest();

    @CommandID(45)
    @Module(10)
    FCCommand<Boolean> setSprayTwinkle();

    /**
     * Sends SprayPrescriptionBaseData.getBuffer, a 32-byte layout with coordinates scaled by 1e7,
     * which is the same layout that getSprayPrescriptionBaseData decodes.
     */
    @CommandID(50)
    @Module(10)
    FCCommand<Boolean> setSprayPrescriptionDataConfig(SprayPrescriptionBaseData data);

    /**
     * Sends the 4-byte index/length header followed by the first length entries of data, one byte
     * each, so length must not exceed data.length.
     */
    @CommandID(51)
    @Module(10)
    FCCommand<Boolean> setSprayPrescriptionDataMessageConfig(SprayPrescriptionMessageData data);

    /**
     * Unlike the Boolean writes, the reply is decoded into ClearSprayPrescriptionResult, whose
     * isSuccess is true only when the first reply byte equals 1.
     */
    @CommandID(52)
    @Module(10)
    FCCommand<ClearSprayPrescriptionResult> clearPrescriptionResult();
}
