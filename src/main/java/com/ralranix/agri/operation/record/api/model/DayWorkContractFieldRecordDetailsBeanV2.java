/*
 * A plain data holder for one contract field record, made of nested static beans for the battery,
 * ground station, aircraft, options, RTK station, summary and waypoint list. Lombok generates the
 * no-argument constructor, getters, setters, equals, hashCode and toString for each bean, so an
 * instance is built empty and filled field by field. Accessor names come from the snake_case field
 * names as they stand, for example getContract_guid.
 */
package com.ralranix.agri.operation.record.api.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DayWorkContractFieldRecordDetailsBeanV2 {

    private BatteryBean battery;
    private String contract_guid;
    private String user_guid;
    private GroundStationBean ground_station;
    private String guid;
    private String land_guid;
    private String land_history_guid;
    private UavBean uav;
    private String team_guid;
    private OptionsBean options;
    private String task_guid;
    private RtkStationBean rtk_station;
    private SummaryBean summary;
    /**
     * These long ids and timestamps are primitives, so a value that was never set reads as 0 and
     * cannot be told apart from a real 0.
     */
    private long contract_id;
    private long create_at;
    private long task_id;
    private long land_id;
    private int type;
    private int land_type;
    /**
     * A primitive boolean that defaults to false when it is not set.
     */
    private boolean recovery;
    private int version;
    private int sequence;

    /**
     * Stays null until a list is set; nothing in this class checks its size against the start and
     * end indexes.
     */
    private List<WaypointsBean> waypoints;


    /**
     * Static nested, so it can be created without an instance of the outer record.
     */
    @NoArgsConstructor
    @Data
    public static class BatteryBean {

        private String dev_id;
        private int cycle;
        private int capacity;
    }

    @NoArgsConstructor
    @Data
    public static class GroundStationBean {

        private String os;
        /**
         * These are doubles, like every other lng and lat in this model.
         */
        private double lng;
        private double lat;
        private String version;
    }

    @NoArgsConstructor
    @Data
    public static class UavBean {

        private HomePointBean home_point;
        private LandPointBean land_point;
        private String sn;
        private List<ModulesBean> modules;

        @NoArgsConstructor
        @Data
        public static class HomePointBean {

            private double lng;
            private double lat;
            /**
             * Altitude is an int here, while the coordinates beside it are doubles.
             */
            private int alt;


        }

        @NoArgsConstructor
        @Data
        public static class LandPointBean {

            private double lng;
            private double lat;
            private int alt;


        }

        @NoArgsConstructor
        @Data
        public static class ModulesBean {

            private int type;
            private String id;
            private int hardware;// 硬件版本号
            private int firmware;// 固件版本号


        }
    }

    @NoArgsConstructor
    @Data
    public static class OptionsBean {

        private boolean gohome_enabled;
        private double height;
        private boolean spray_enabled;
        private double speed;
        private boolean sonar_enabled;
        private boolean reverse;
        /**
         * These indexes are separate fields from the ones in SummaryBean, and no code here keeps
         * the two pairs in step.
         */
        private int start_index;
        private int end_index;
        private EndGuidePointBean end_guide_point;
        private StartGuidePointBean start_guide_point;
        private double start_guide_point_height;//航线起始点高度
        private double end_guide_point_height;//航线结束点高度
        private double spray_width;
        private double spray_dosage;
        private int spray_atomlevel;//雾化度

        @NoArgsConstructor
        @Data
        public static class EndGuidePointBean {

            private double lng;
            private double lat;


        }

        @NoArgsConstructor
        @Data
        public static class StartGuidePointBean {

            private double lng;
            private double lat;


        }
    }

    @NoArgsConstructor
    @Data
    public static class RtkStationBean {

        private double lng;
        private double lat;
        /**
         * Boxed Double, so this altitude can be null, unlike the primitive int altitudes in
         * HomePointBean and LandPointBean.
         */
        private Double alt;
        private int id;


    }

    @NoArgsConstructor
    @Data
    public static class SummaryBean {

        private double area_size;
        private int start_index;
        private int end_index;
        private long estimate_time;
        private double estimate_dosage;
        private int build_state;// 航线创建进度


    }

    @NoArgsConstructor
    @Data
    public static class WaypointsBean {
        private double lng; // 经度
        private double lat; // 纬度
        /**
         * An int here, while OptionsBean.speed is a double.
         */
        private int speed; // 速度推荐
        private int heading; // 航向角
        private int spray; // 是否喷洒农药
        private int height; // 建议高度
        private int spiral_distance_above_top; // 螺旋航线中，起飞或降落位置顶部与当前点之间的距离
        private int spiral_radius; // 螺旋半径
        private int spiral_round; // 螺旋圈数
        private int spiral_speed; // 螺旋速度
        private int type; // 航点类型
        private int head_type;
        private int ref_type; // 参考点类型
        private int height_type; // 高度参考
        private int ref_index; // 参考点索引
    }
}
