/*
 * Declares the obstacle sensor's commands for FCCommandFactory, every one addressed to module 21
 * with numbers 16 to 22, while the flight controller's own obstacle setting is command 22 of
 * module 1 in FCCommands.
 */
package com.ralranix.agri.operation.session.protocol.fc;

import com.ralranix.agri.operation.session.protocol.fc.model.xsense.GlobalPlanDetailResult;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.GlobalPlanInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.ParamsInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetParamsInfoData;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseCalibration;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInfo;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInspectionData;
import com.ralranix.agri.operation.session.rover.FCCommandFactory;
import com.ralranix.agri.operation.session.rover.annotations.CommandClass;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;

/**
 * Commands of the obstacle sensor (module 21).
 */
@CommandClass(FCCommandFactory.class)
public interface XSenseCommands {
    /**
     * As in some flight-controller reads, the argument type XSenseInfo is also the reply type.
     */
    @CommandID(16)
    @Module(21)
    FCCommand<XSenseInfo> getXSenseInfo(XSenseInfo data);

    @CommandID(17)
    @Module(21)
    FCCommand<XSenseCalibration.Result> setCalibration(XSenseCalibration.Param param);

    /**
     * setXSenseInspection likewise sends and gets back XSenseInspectionData.
     */
    @CommandID(18)
    @Module(21)
    FCCommand<XSenseInspectionData> setXSenseInspection(XSenseInspectionData data);

    /**
     * Parameters are read with 19 and written with 20; global plan info and detail, 21 and 22,
     * take no argument.
     */
    @CommandID(19)
    @Module(21)
    FCCommand<ParamsInfoResult> getParamsInfo();

    @CommandID(20)
    @Module(21)
    FCCommand<Boolean> setParamsInfo(SetParamsInfoData data);

    @CommandID(21)
    @Module(21)
    FCCommand<GlobalPlanInfoResult> getGlobalPlanInfo();

    @CommandID(22)
    @Module(21)
    FCCommand<GlobalPlanDetailResult> getGlobalPlanDetail();
}
