/*
 * Converts four versions of a day-work field record bean into one TaskRecord model, giving every
 * version the same output shape. Each overload of convert builds the parts in the same order:
 * user, ground station, remote control, RTK station, modules and machine, a one-item field list
 * and a one-item route list. It then assembles them into TaskRecord. Values a given bean version
 * does not carry are filled with empty strings, zeros, false, empty lists or default-constructed
 * option objects. The object holds no state, so the overloads are independent of one another.
 */
package com.ralranix.agri.operation.record.util

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV1
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV2
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV3
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV4
import com.ralranix.agri.operation.record.model.AssistPoint
import com.ralranix.agri.operation.record.model.Breakpoint
import com.ralranix.agri.operation.record.model.CannonOption
import com.ralranix.agri.operation.record.model.Description
import com.ralranix.agri.operation.record.model.Field
import com.ralranix.agri.operation.record.model.GoHomeOption
import com.ralranix.agri.operation.record.model.GroundStation
import com.ralranix.agri.operation.record.model.GuidePoint
import com.ralranix.agri.operation.record.model.Machine
import com.ralranix.agri.operation.record.model.Module
import com.ralranix.agri.operation.record.model.Option
import com.ralranix.agri.operation.record.model.RemoteControl
import com.ralranix.agri.operation.record.model.Route
import com.ralranix.agri.operation.record.model.RtkStation
import com.ralranix.agri.operation.record.model.SprayOption
import com.ralranix.agri.operation.record.model.SpreadOption
import com.ralranix.agri.operation.record.model.StartOption
import com.ralranix.agri.operation.record.model.Summary
import com.ralranix.agri.operation.record.model.TaskRecord
import com.ralranix.agri.operation.record.model.TerrainOption
import com.ralranix.agri.operation.record.model.User
import com.ralranix.agri.operation.record.model.Waypoint

/**
 * Kotlin picks the overload from the static type of the argument, so a caller must hold the bean
 * as its concrete version type; no overload here takes a common supertype.
 */
object TaskRecordConverter {

    /**
     * In the V1 layout, ground-station data sits under a nested gs object and route data under a
     * nested route object. This is the only overload that copies create_at into the record's final
     * timestamp slot; the other three pass 0L there.
     */
    fun convert(data: DayWorkContractFieldRecordDetailsBeanV1): TaskRecord {
        // V1 supplies only user_uid and workspace; the fourth slot, which V2 to V4 fill with
        // team_guid, stays empty here.
        val user = User(
            data.user_uid,
            "",
            "",
            "",
            data.workspace,
            ""
        )

        // gs.station goes into the same slot that the later overloads fill with
        // ground_station.version.
        val groundStation = GroundStation(
            "",
            data.gs.os,
            "",
            data.gs.station,
            0
        )

        // This is the only overload that fills the remote control, taking the serial number and
        // address from gs. The other overloads pass a RemoteControl whose fields are all empty or
        // zero.
        val remoteControl = RemoteControl(
            "",
            data.gs.sn,
            0,
            "",
            0,
            0,
            "",
            data.gs.address,
            mutableListOf()
        )

        // V1 has no RTK data, so every RtkStation field is zero or empty.
        val rtkStation = RtkStation(0, "", 0.0, 0.0, 0.0, 0)

        val modules = data.uav.modules.map {
            // V1 modules have no hardware value, so that slot is empty and only firmware is
            // converted: it is widened to Long and rendered through Version's toString.
            Module(
                it.id,
                it.type,
                "",
                "",
                Version(it.firmware.toLong()).toString()
            )
        }

        val machine = Machine(
            "",
            data.uav.sn,
            0,
            "",
            "",
            modules
        )

        // Exactly one field is produced. V1 has no numeric land id, so 0L is used, and the land
        // type is taken from the route.
        val fields = mutableListOf(
            Field(
                data.route.land_uid,
                0L,
                data.route.type
            )
        )

        // Because of the with(data.route) receiver, unqualified names below such as waypoints and
        // area_size resolve against the route object, not the bean.
        val routes = mutableListOf(
            with(data.route) {
                // The route options supply speed, height, flow_mu, width and atomizer. V1 has no
                // spray-enabled flag, so spraying is recorded as enabled (true), with strategy 0
                // and open-all false.
                val opt = data.route.options

                // The record guid is reused as the route guid, the route type is fixed at 0 and
                // the recovery flag is false. The Summary below keeps area_size and puts the route
                // width in its last slot, which V2 to V4 leave at 0.0. The task id argument is 0L.
                Route(
                    data.guid,
                    0,
                    false,
                    0.0,
                    0.0,
                    Option(
                        StartOption(mutableListOf(), 0, 0, 0, 0, false),
                        GoHomeOption(mutableListOf(), 0, 0.0, 0.0, 0, 0, 0),
                        opt.speed,
                        opt.height,
                        false,
                        false,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        TerrainOption(),
                        SprayOption(
                            opt.flow_mu,
                            opt.width,
                            opt.atomizer,
                            0,
                            false,
                            true
                        ),
                        SpreadOption(),
                        CannonOption()
                    ),
                    waypoints.map {
                        // Every waypoint takes its speed and height from the route-level options.
                        // Only the position, head and spray values come from the waypoint itself;
                        // every other waypoint field is zero.
                        with(it) {
                            Waypoint(
                                0, 0, lat, lng, opt.speed, opt.height, 0, head,
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0, 0, spray
                            )
                        }
                    },
                    mutableListOf(),
                    Summary(
                        area_size,
                        0.0,
                        0,
                        0L,
                        opt.width
                    ),
                    0L,
                    Breakpoint(0.0, 0.0, 0.0)
                )
            }
        )

        // task_uid goes into the Description slot that V2 to V4 fill with task_guid, and no
        // contract data is set. create_at becomes the record's timestamp.
        return TaskRecord(
            data.guid,
            data.version,
            user,
            groundStation,
            remoteControl,
            rtkStation,
            machine,
            0,
            fields,
            0,
            routes,
            Description(false, "", 0L, data.task_uid, 0L, "", ""),
            data.create_at
        )
    }

    /**
     * In the V2 layout, route fields sit directly on the bean rather than under a nested route.
     * This version adds contract and task identifiers, an RTK station and a summary with
     * estimates, but it has no remote-control data.
     */
    fun convert(data: DayWorkContractFieldRecordDetailsBeanV2): TaskRecord {
        // team_guid fills the fourth User slot, and the workspace slot that V1 used stays empty.
        val user = User(
            data.user_guid,
            "",
            "",
            data.team_guid,
            "",
            ""
        )

        val groundStation = GroundStation(
            "",
            data.ground_station.os,
            "",
            data.ground_station.version,
            0
        )

        // No remote-control data is read from V2 onward, so every field is blank or zero.
        val remoteControl = RemoteControl("", "", 0, "", 0, 0, "", "", mutableListOf())

        // The RTK id is used twice. It is passed raw as the id and again, widened to Long and
        // formatted through Version, as the second slot.
        val rtkStation = RtkStation(
            data.rtk_station.id,
            Version(data.rtk_station.id.toLong()).toString(),
            data.rtk_station.lat,
            data.rtk_station.lng,
            data.rtk_station.alt,
            0
        )

        val modules = data.uav.modules.map {
            // Unlike V1, the hardware value is converted to a version string in the same way as
            // the firmware.
            Module(
                it.id,
                it.type,
                "",
                Version(it.hardware.toLong()).toString(),
                Version(it.firmware.toLong()).toString()
            )
        }

        val machine = Machine(
            "",
            data.uav.sn,
            0,
            "",
            "",
            modules
        )

        // land_id and land_type come straight from the bean, replacing V1's 0L and route type.
        val fields = mutableListOf(
            Field(
                data.land_guid,
                data.land_id,
                data.land_type
            )
        )

        // with(data) makes waypoints and summary below refer to the bean's own members.
        val routes = mutableListOf(
            with(data) {
                val opt = data.options

                // The home point is collected here but not passed on to the route options
                val homePoints = mutableListOf<GuidePoint>()
                uav.home_point?.run {
                    homePoints.add(GuidePoint(lat, lng))
                }

                // data.type and data.isRecovery now set the route type and recovery flag, and
                // data.task_id is passed as the route's task id.
                Route(
                    data.guid,
                    data.type,
                    data.isRecovery,
                    0.0,
                    0.0,
                    Option(
                        StartOption(
                            mutableListOf<GuidePoint>().apply {
                                // The start guide list is built from two optional points, start
                                // first and then end, each added only when non-null, so it holds
                                // zero, one or two points. For example, a record with only
                                // end_guide_point set yields a one-point list.
                                opt.start_guide_point?.run {
                                    add(GuidePoint(lat, lng))
                                }

                                opt.end_guide_point?.run {
                                    add(GuidePoint(lat, lng))
                                }
                            },
                            0,
                            0,
                            0,
                            0,
                            false
                        ),
                        GoHomeOption(mutableListOf(), 0, 0.0, 0.0, 0, 0, 0),
                        opt.speed,
                        opt.height,
                        false,
                        false,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        TerrainOption(),
                        SprayOption(
                            opt.spray_dosage,
                            opt.spray_width,
                            opt.spray_atomlevel,
                            0,
                            false,
                            opt.isSpray_enabled
                        ),
                        SpreadOption(),
                        CannonOption()
                    ),
                    waypoints.map {
                        // Waypoints now supply their own type, height_type, heading, head_type,
                        // ref_index and ref_type. Speed and height still come from the route
                        // options, so all waypoints share them.
                        with(it) {
                            Waypoint(
                                0, type, lat, lng, opt.speed, opt.height, height_type, heading, head_type,
                                0, 0, 0, 0, 0, 0, 0, 0, 0.0, ref_index, ref_type, spray
                            )
                        }
                    },
                    mutableListOf(),
                    with(summary) {
                        // estimate_dosage and estimate_time fill the summary. The last slot is 0.0
                        // because the width here lives only in the spray options as spray_width.
                        Summary(
                            area_size,
                            estimate_dosage,
                            0,
                            estimate_time,
                            0.0
                        )
                    },
                    data.task_id,
                    Breakpoint(0.0, 0.0, 0.0)
                )
            }
        )

        // The final timestamp argument is 0L, since no creation time is copied in this version.
        return TaskRecord(
            data.guid,
            data.version,
            user,
            groundStation,
            remoteControl,
            rtkStation,
            machine,
            0,
            fields,
            0,
            routes,
            with(data) {
                // Contract guid and id, then task guid and id, are copied. The leading flag is
                // false and the two trailing strings are empty.
                Description(
                    false,
                    contract_guid,
                    contract_id,
                    task_guid,
                    task_id,
                    "",
                    ""
                )
            },
            0L
        )
    }

    /**
     * The V3 layout matches V2 except in the route options. Start and go-home settings arrive as
     * nested objects, and the spray strategy and open-all flag are now present and carried into
     * SprayOption.
     */
    fun convert(data: DayWorkContractFieldRecordDetailsBeanV3): TaskRecord {
        val user = User(
            data.user_guid,
            "",
            "",
            data.team_guid,
            "",
            ""
        )

        val groundStation = GroundStation(
            "",
            data.ground_station.os,
            "",
            data.ground_station.version,
            0
        )

        val remoteControl = RemoteControl("", "", 0, "", 0, 0, "", "", mutableListOf())

        val rtkStation = RtkStation(
            data.rtk_station.id,
            Version(data.rtk_station.id.toLong()).toString(),
            data.rtk_station.lat,
            data.rtk_station.lng,
            data.rtk_station.alt,
            0
        )

        val modules = data.uav.modules.map {
            Module(
                it.id,
                it.type,
                "",
                Version(it.hardware.toLong()).toString(),
                Version(it.firmware.toLong()).toString()
            )
        }

        val machine = Machine(
            "",
            data.uav.sn,
            0,
            "",
            "",
            modules
        )

        val fields = mutableListOf(
            Field(
                data.land_guid,
                data.land_id,
                data.land_type
            )
        )

        val routes = mutableListOf(
            with(data) {
                val opt = data.options

                // The start option takes its height mode, height and speed from options.start. The
                // boolean isSonar is stored as an int, 1 when true and 0 when false, and the
                // obstacle-avoid flag is copied as is.
                Route(
                    data.guid,
                    data.type,
                    data.isRecovery,
                    0.0,
                    0.0,
                    Option(
                        StartOption(
                            opt.start.guide_points?.map {
                                // Each start guide point becomes a GuidePoint. If
                                // start.guide_points is null, the Elvis fallback supplies an empty
                                // list instead.
                                GuidePoint(it.lat, it.lng)
                            } ?: mutableListOf<GuidePoint>(),
                            opt.start.guide_height_mode,
                            opt.start.height,
                            opt.start.speed,
                            if (opt.start.isSonar) 1 else 0,
                            opt.start.isAuto_obstacle_avoid
                        ),
                        GoHomeOption(
                            opt.gohome.guide_points.map {
                                // Go-home guide points become AssistPoint rather than GuidePoint.
                                // The home coordinates come from options.gohome.home_point, not
                                // from the uav.
                                AssistPoint(it.lat, it.lng)
                            },
                            opt.gohome.guide_height_mode,
                            opt.gohome.home_point.lat,
                            opt.gohome.home_point.lng,
                            0,
                            0,
                            0
                        ),
                        opt.speed,
                        opt.height,
                        false,
                        false,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        TerrainOption(),
                        SprayOption(
                            opt.spray_dosage,
                            opt.spray_width,
                            opt.spray_atomlevel,
                            opt.spray_strategy,
                            opt.isSpray_open_all,
                            opt.isSpray_enabled
                        ),
                        SpreadOption(),
                        CannonOption()
                    ),
                    waypoints.map {
                        // The waypoint mapping is the same as in the V2 overload: the route-level
                        // speed and height apply to every point.
                        with(it) {
                            Waypoint(
                                0, type, lat, lng, opt.speed, opt.height, height_type, heading, head_type,
                                0, 0, 0, 0, 0, 0, 0, 0, 0.0, ref_index, ref_type, spray
                            )
                        }
                    },
                    mutableListOf(),
                    with(summary) {
                        // The summary is built exactly as in V2, with the width slot at 0.0.
                        Summary(
                            area_size,
                            estimate_dosage,
                            0,
                            estimate_time,
                            0.0
                        )
                    },
                    data.task_id,
                    Breakpoint(0.0, 0.0, 0.0)
                )
            }
        )

        return TaskRecord(
            data.guid,
            data.version,
            user,
            groundStation,
            remoteControl,
            rtkStation,
            machine,
            0,
            fields,
            0,
            routes,
            with(data) {
                // The Description carries the same contract and task identifiers as in V2.
                Description(
                    false,
                    contract_guid,
                    contract_id,
                    task_guid,
                    task_id,
                    "",
                    ""
                )
            },
            0L
        )
    }

    /**
     * The V4 layout is like V3, but its options carry no start or go-home blocks. The start option
     * is therefore empty, and the go-home point is read from the uav's home point.
     */
    fun convert(data: DayWorkContractFieldRecordDetailsBeanV4): TaskRecord {
        val user = User(
            data.user_guid,
            "",
            "",
            data.team_guid,
            "",
            ""
        )

        val groundStation = GroundStation(
            "",
            data.ground_station.os,
            "",
            data.ground_station.version,
            0
        )

        val remoteControl = RemoteControl("", "", 0, "", 0, 0, "", "", mutableListOf())

        val rtkStation = RtkStation(
            data.rtk_station.id,
            Version(data.rtk_station.id.toLong()).toString(),
            data.rtk_station.lat,
            data.rtk_station.lng,
            data.rtk_station.alt,
            0
        )

        val modules = data.uav.modules.map {
            Module(
                it.id,
                it.type,
                "",
                Version(it.hardware.toLong()).toString(),
                Version(it.firmware.toLong()).toString()
            )
        }

        val machine = Machine(
            "",
            data.uav.sn,
            0,
            "",
            "",
            modules
        )

        val fields = mutableListOf(
            Field(
                data.land_guid,
                data.land_id,
                data.land_type
            )
        )

        val routes = mutableListOf(
            with(data) {
                val opt = data.options

                // uav.home_point is dereferenced directly here, so this overload requires it to be
                // present, whereas V2 reads it through a safe call.
                Route(
                    data.guid,
                    data.type,
                    data.isRecovery,
                    0.0,
                    0.0,
                    Option(
                        StartOption(mutableListOf(), 0, 0, 0, 0, false),
                        GoHomeOption(
                            mutableListOf(),
                            0,
                            data.uav.home_point.lat,
                            data.uav.home_point.lng,
                            0,
                            0,
                            0
                        ),
                        opt.speed,
                        opt.height,
                        false,
                        false,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        TerrainOption(),
                        SprayOption(
                            opt.spray_dosage,
                            opt.spray_width,
                            opt.spray_atomlevel,
                            opt.spray_strategy,
                            opt.isSpray_open_all,
                            opt.isSpray_enabled
                        ),
                        SpreadOption(),
                        CannonOption()
                    ),
                    waypoints.map {
                        with(it) {
                            // The waypoint mapping is the same as in V2 and V3.
                            Waypoint(
                                0, type, lat, lng, opt.speed, opt.height, height_type, heading, head_type,
                                0, 0, 0, 0, 0, 0, 0, 0, 0.0, ref_index, ref_type, spray
                            )
                        }
                    },
                    mutableListOf(),
                    with(summary) {
                        Summary(
                            area_size,
                            estimate_dosage,
                            0,
                            estimate_time,
                            0.0
                        )
                    },
                    data.task_id,
                    Breakpoint(0.0, 0.0, 0.0)
                )
            }
        )

        // As in V2 and V3, the final timestamp argument is 0L.
        return TaskRecord(
            data.guid,
            data.version,
            user,
            groundStation,
            remoteControl,
            rtkStation,
            machine,
            0,
            fields,
            0,
            routes,
            with(data) {
                Description(
                    false,
                    contract_guid,
                    contract_id,
                    task_guid,
                    task_id,
                    "",
                    ""
                )
            },
            0L
        )
    }
}
