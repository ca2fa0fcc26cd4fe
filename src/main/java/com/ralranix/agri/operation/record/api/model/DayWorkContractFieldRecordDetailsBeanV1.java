/*
 * A plain data holder with nested holder types for one record. Lombok's @Data writes the getters,
 * setters, equals, hashCode and toString, and @NoArgsConstructor gives each type an empty
 * constructor, so every instance can be built empty and filled field by field. The top-level
 * fields lead to the nested types: gs and uav hold the equipment, and route holds the options and
 * the waypoint list.
 */
package com.ralranix.agri.operation.record.api.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The oldest layout of a field's flight record: the route, its land and options sit under route, the ground
 * station under gs.
 */
@NoArgsConstructor
@Data
public class DayWorkContractFieldRecordDetailsBeanV1 {

    private String guid;
    private int version;
    private String user_uid;
    private String workspace;
    private String task_uid;
    private long create_at;
    private GsBean gs;
    private UavBean uav;
    private RouteBean route;

    /**
     * Each nested type is static, so it can be built without an outer instance, as a reflective
     * mapper filling this tree needs.
     */
    @NoArgsConstructor
    @Data
    public static class GsBean {
        private String os;
        private String station;
        private String sn;
        private String address;
    }

    @NoArgsConstructor
    @Data
    public static class UavBean {
        private String sn;
        private List<ModulesBean> modules;

        @NoArgsConstructor
        @Data
        public static class ModulesBean {
            private String id;
            private int type;
            private int firmware;
        }
    }

    @NoArgsConstructor
    @Data
    public static class RouteBean {
        private String land_uid;
        private int type;
        private double area_size;
        private OptionsBean options;
        private List<WaypointsBean> waypoints;

        @NoArgsConstructor
        @Data
        public static class OptionsBean {
            private double speed;
            private double height;
            private double flow_mu;
            private double width;
            private int atomizer;
        }

        @NoArgsConstructor
        @Data
        public static class WaypointsBean {
            private double lat;
            private double lng;
            private int head;
            private int spray;
        }
    }
}
