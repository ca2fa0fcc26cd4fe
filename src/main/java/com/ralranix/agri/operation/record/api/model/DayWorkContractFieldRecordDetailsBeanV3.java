/*
 * Holds one work record as a tree of mutable value objects. The outer object keeps identifiers,
 * flags and counters, and links to nested objects for options, summary, aircraft, battery, RTK
 * station, ground station and an ordered waypoint list. No method computes anything: every getter
 * returns the stored field as is, and every setter assigns its argument without checks. Primitives
 * therefore start at 0 or false, and object fields, lists included, start null until set. The
 * nested classes are static, so each can be built alone and attached through its parent's setter,
 * and no call order is required.
 */
package com.ralranix.agri.operation.record.api.model;

import com.ralranix.agri.operation.record.model.GuidePoint;

import java.util.List;

/**
 * Root of the tree. Nested data is reached only through object-typed fields, and any of them may
 * still be null. A chain such as getOptions().getStart().getGuide_points() therefore needs a null
 * check at every step.
 */
public class DayWorkContractFieldRecordDetailsBeanV3 {

    private OptionsBean options;
    /**
     * String identifiers sit beside long ones for the same names (contract_guid with contract_id,
     * land_guid with land_id, task_guid with task_id). Nothing here keeps each pair consistent;
     * setting one leaves the other unchanged.
     */
    private String contract_guid;
    private String land_guid;
    private SummaryBean summary;
    /**
     * An int here, while GroundStationBean.version is a String. Code copying one into the other
     * must convert explicitly.
     */
    private int version;
    private String team_guid;
    private String task_guid;
    /**
     * Stored as given. Nothing here checks order or uniqueness across records.
     */
    private int sequence;
    private String guid;
    private long land_id;
    /**
     * A long, so values beyond the int range (above 2147483647) fit. No unit conversion happens
     * here.
     */
    private long create_at;
    private int land_type;
    /**
     * Independent of emulator_type. Setting emulator to false does not reset emulator_type, so
     * readers should test both if they depend on each other.
     */
    private boolean emulator;
    private boolean recovery;
    private long task_id;
    private int emulator_type;
    /**
     * A primitive that defaults to 0, so a record whose type was never set reads the same as one
     * explicitly set to 0. The same holds for every int, long and double field in this tree.
     */
    private int type;
    private UavBean uav;
    private RtkStationBean rtk_station;
    private String user_guid;
    private BatteryBean battery;
    private GroundStationBean ground_station;
    /**
     * Order is the list's order. The field is null until setWaypoints is called, which differs
     * from an empty list.
     */
    private List<WaypointsBean> waypoints;
    private long contract_id;

    public BatteryBean getBattery() {
        return battery;
    }

    public void setBattery(BatteryBean battery) {
        this.battery = battery;
    }

    public String getContract_guid() {
        return contract_guid;
    }

    public void setContract_guid(String contract_guid) {
        this.contract_guid = contract_guid;
    }

    public long getContract_id() {
        return contract_id;
    }

    public void setContract_id(long contract_id) {
        this.contract_id = contract_id;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public boolean isEmulator() {
        return emulator;
    }

    public void setEmulator(boolean emulator) {
        this.emulator = emulator;
    }

    public int getEmulator_type() {
        return emulator_type;
    }

    public void setEmulator_type(int emulator_type) {
        this.emulator_type = emulator_type;
    }

    public GroundStationBean getGround_station() {
        return ground_station;
    }

    public void setGround_station(GroundStationBean ground_station) {
        this.ground_station = ground_station;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLand_guid() {
        return land_guid;
    }

    public void setLand_guid(String land_guid) {
        this.land_guid = land_guid;
    }

    public long getLand_id() {
        return land_id;
    }

    public void setLand_id(long land_id) {
        this.land_id = land_id;
    }

    public int getLand_type() {
        return land_type;
    }

    public void setLand_type(int land_type) {
        this.land_type = land_type;
    }

    public OptionsBean getOptions() {
        return options;
    }

    public void setOptions(OptionsBean options) {
        this.options = options;
    }

    public boolean isRecovery() {
        return recovery;
    }

    public void setRecovery(boolean recovery) {
        this.recovery = recovery;
    }

    public RtkStationBean getRtk_station() {
        return rtk_station;
    }

    public void setRtk_station(RtkStationBean rtk_station) {
        this.rtk_station = rtk_station;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    public long getTask_id() {
        return task_id;
    }

    public void setTask_id(long task_id) {
        this.task_id = task_id;
    }

    public String getTeam_guid() {
        return team_guid;
    }

    public String getTask_guid() {
        return task_guid;
    }

    public void setTeam_guid(String team_guid) {
        this.team_guid = team_guid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UavBean getUav() {
        return uav;
    }

    public void setUav(UavBean uav) {
        this.uav = uav;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the stored list itself, not a copy. Adding or removing elements through the returned
     * list changes this record directly.
     */
    public List<WaypointsBean> getWaypoints() {
        return waypoints;
    }

    /**
     * Keeps the caller's list by reference, so later edits the caller makes to that list show up
     * here. Passing null clears the waypoints.
     */
    public void setWaypoints(List<WaypointsBean> waypoints) {
        this.waypoints = waypoints;
    }

    /**
     * One fixed point with longitude, latitude and altitude as doubles plus an int id. No range
     * checks, so any double, including NaN, is accepted.
     */
    public static class RtkStationBean {
        private double lng;
        private double lat;
        private double alt;
        private int id;

        public double getAlt() {
            return alt;
        }

        public void setAlt(double alt) {
            this.alt = alt;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * Estimates and an index range for the record. start_index and end_index here are separate
     * from the pairs in OptionsBean and RoundBean, and nothing checks that start_index is not
     * above end_index.
     */
    public static class SummaryBean {
        /**
         * estimate_time is a long while the size and dosage estimates are doubles. Copying a
         * fractional time value into it requires an explicit cast that drops the fraction.
         */
        private long estimate_time;
        private double area_size;
        private double estimate_dosage;
        private int end_index;
        private int start_index;
        private int build_state;

        public int getEnd_index() {
            return end_index;
        }

        public void setEnd_index(int end_index) {
            this.end_index = end_index;
        }

        public long getEstimate_time() {
            return estimate_time;
        }

        public void setEstimate_time(long estimate_time) {
            this.estimate_time = estimate_time;
        }

        public double getEstimate_dosage() {
            return estimate_dosage;
        }

        public void setEstimate_dosage(double estimate_dosage) {
            this.estimate_dosage = estimate_dosage;
        }

        public int getStart_index() {
            return start_index;
        }

        public void setStart_index(int start_index) {
            this.start_index = start_index;
        }

        public double getArea_size() {
            return area_size;
        }

        public void setArea_size(double area_size) {
            this.area_size = area_size;
        }

        public int getBuild_state() {
            return build_state;
        }

        public void setBuild_state(int build_state) {
            this.build_state = build_state;
        }
    }

    /**
     * Battery data: two int counters and a String device id. All values are kept as given, and
     * dev_id stays null until set.
     */
    public static class BatteryBean {
        private int cycle;
        private int capacity;
        private String dev_id;

        public int getCapacity() {
            return capacity;
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public int getCycle() {
            return cycle;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }

        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }
    }

    /**
     * Operation settings mixing flat values with three nested objects (round, start, gohome).
     * Flags that sit beside a nested object are stored separately from it. For example, setting
     * gohome to null leaves gohome_enabled as it was, so readers cannot infer one from the other.
     */
    public static class OptionsBean {
        private RoundBean round;
        private int paths;
        private int sonar_level;
        /**
         * sonar_enabled and sonar_level are independent. A level stays stored even when the flag
         * is false.
         */
        private boolean sonar_enabled;
        private StartBean start;
        private GohomeBean gohome;
        /**
         * The third start and end index pair in this tree, beside SummaryBean's and RoundBean's.
         * Setting one pair does not update the others.
         */
        private int start_index;
        private int end_index;
        /**
         * height and speed are doubles here, but StartBean and GohomeBean hold their height and
         * speed as ints. Copying 2.5 from here with an (int) cast stores 2 there.
         */
        private double height;
        /**
         * Spray values (dosage, enabled, strategy, atomlevel, open_all, width) and spread values
         * (dosage, speed, width) are separate fields. Turning spray_enabled off leaves
         * spray_dosage unchanged.
         */
        private double spray_dosage;
        private boolean spray_enabled;
        private double speed;
        /**
         * RoundBean has its own spray_strategy, and the two are not linked.
         */
        private int spray_strategy;
        private int spray_atomlevel;
        private int profile_type;
        /**
         * RoundBean also has a reverse flag, set independently of this one.
         */
        private boolean reverse;
        private boolean gohome_enabled;
        /**
         * auto_obstacle_avoid exists at three levels: here, in StartBean and in GohomeBean. Each
         * is stored on its own, and setting one does not affect the others.
         */
        private boolean auto_obstacle_avoid;
        private double spread_dosage;
        private double spread_speed;
        /**
         * A separate double from spray_width. Code that needs a single width must pick one
         * explicitly.
         */
        private double spread_width;
        private boolean spray_open_all;
        private double spray_width;  // 雾化幅宽

        public boolean isSonar_enabled() {
            return sonar_enabled;
        }

        public void setSonar_enabled(boolean sonar_enabled) {
            this.sonar_enabled = sonar_enabled;
        }

        public StartBean getStart() {
            return start;
        }

        public void setStart(StartBean start) {
            this.start = start;
        }

        public int getPaths() {
            return paths;
        }

        public void setPaths(int paths) {
            this.paths = paths;
        }

        public int getProfile_type() {
            return profile_type;
        }

        public void setProfile_type(int profile_type) {
            this.profile_type = profile_type;
        }

        public int getStart_index() {
            return start_index;
        }

        public void setStart_index(int start_index) {
            this.start_index = start_index;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public double getSpread_dosage() {
            return spread_dosage;
        }

        public void setSpread_dosage(double spread_dosage) {
            this.spread_dosage = spread_dosage;
        }

        public boolean isGohome_enabled() {
            return gohome_enabled;
        }

        public void setGohome_enabled(boolean gohome_enabled) {
            this.gohome_enabled = gohome_enabled;
        }

        public boolean isAuto_obstacle_avoid() {
            return auto_obstacle_avoid;
        }

        public void setAuto_obstacle_avoid(boolean auto_obstacle_avoid) {
            this.auto_obstacle_avoid = auto_obstacle_avoid;
        }

        public int getEnd_index() {
            return end_index;
        }

        public void setEnd_index(int end_index) {
            this.end_index = end_index;
        }

        public boolean isReverse() {
            return reverse;
        }

        public void setReverse(boolean reverse) {
            this.reverse = reverse;
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public double getSpread_speed() {
            return spread_speed;
        }

        public void setSpread_speed(double spread_speed) {
            this.spread_speed = spread_speed;
        }

        public double getSpray_dosage() {
            return spray_dosage;
        }

        public void setSpray_dosage(double spray_dosage) {
            this.spray_dosage = spray_dosage;
        }

        public int getSpray_strategy() {
            return spray_strategy;
        }

        public void setSpray_strategy(int spray_strategy) {
            this.spray_strategy = spray_strategy;
        }

        public RoundBean getRound() {
            return round;
        }

        public void setRound(RoundBean round) {
            this.round = round;
        }

        public double getSpread_width() {
            return spread_width;
        }

        public void setSpread_width(double spread_width) {
            this.spread_width = spread_width;
        }

        public int getSonar_level() {
            return sonar_level;
        }

        public void setSonar_level(int sonar_level) {
            this.sonar_level = sonar_level;
        }

        public boolean isSpray_open_all() {
            return spray_open_all;
        }

        public void setSpray_open_all(boolean spray_open_all) {
            this.spray_open_all = spray_open_all;
        }

        public boolean isSpray_enabled() {
            return spray_enabled;
        }

        public void setSpray_enabled(boolean spray_enabled) {
            this.spray_enabled = spray_enabled;
        }

        public int getSpray_atomlevel() {
            return spray_atomlevel;
        }

        public void setSpray_atomlevel(int spray_atomlevel) {
            this.spray_atomlevel = spray_atomlevel;
        }

        public GohomeBean getGohome() {
            return gohome;
        }

        public void setGohome(GohomeBean gohome) {
            this.gohome = gohome;
        }

        public double getSpray_width() {
            return spray_width;
        }

        public void setSpray_width(double spray_width) {
            this.spray_width = spray_width;
        }

        /**
         * A nested group of range and direction settings with the same names as fields in
         * OptionsBean, holding its own values.
         */
        public static class RoundBean {
            private int start_index;
            private int end_index;
            private boolean reverse;
            private int spray_strategy;

            public int getEnd_index() {
                return end_index;
            }

            public void setEnd_index(int end_index) {
                this.end_index = end_index;
            }

            public boolean isReverse() {
                return reverse;
            }

            public void setReverse(boolean reverse) {
                this.reverse = reverse;
            }

            public int getSpray_strategy() {
                return spray_strategy;
            }

            public void setSpray_strategy(int spray_strategy) {
                this.spray_strategy = spray_strategy;
            }

            public int getStart_index() {
                return start_index;
            }

            public void setStart_index(int start_index) {
                this.start_index = start_index;
            }
        }

        /**
         * Settings for the start leg. height and speed are ints, unlike the double height and
         * speed in OptionsBean, so fractions are lost when values are cast across.
         */
        public static class StartBean {
            private int height;
            private int speed;
            private boolean sonar;
            /**
             * An int mode with no range check. Any value is stored.
             */
            private int guide_height_mode;
            private boolean auto_obstacle_avoid;
            /**
             * Elements are the nested GuidePointBean, not the imported GuidePoint used by
             * GohomeBean.
             */
            private List<GuidePointBean> guide_points;

            public boolean isAuto_obstacle_avoid() {
                return auto_obstacle_avoid;
            }

            public void setAuto_obstacle_avoid(boolean auto_obstacle_avoid) {
                this.auto_obstacle_avoid = auto_obstacle_avoid;
            }

            public int getGuide_height_mode() {
                return guide_height_mode;
            }

            public void setGuide_height_mode(int guide_height_mode) {
                this.guide_height_mode = guide_height_mode;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public boolean isSonar() {
                return sonar;
            }

            public void setSonar(boolean sonar) {
                this.sonar = sonar;
            }

            public int getSpeed() {
                return speed;
            }

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            /**
             * Returns the live list, so changes through it affect this object.
             */
            public List<GuidePointBean> getGuide_points() {
                return guide_points;
            }

            public void setGuide_points(List<GuidePointBean> guide_points) {
                this.guide_points = guide_points;
            }
        }

        /**
         * A two-coordinate point without altitude. Because it is declared inside OptionsBean,
         * outside code names it OptionsBean.GuidePointBean.
         */
        public static class GuidePointBean {
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }

        /**
         * Settings for the return leg, with the same int height and speed as StartBean plus a home
         * point and an index.
         */
        public static class GohomeBean {
            private int guide_height_mode;
            private int speed;
            private int height;
            private boolean sonar;
            private HomePointBean home_point;
            /**
             * A plain int with no bounds check here. Any value, negative included, is stored.
             */
            private int index;
            private boolean auto_obstacle_avoid;
            /**
             * Holds the imported GuidePoint type, whereas StartBean holds GuidePointBean. Copying
             * guide points between start and gohome therefore needs per-element conversion; the
             * lists cannot be assigned directly.
             */
            private List<GuidePoint> guide_points;

            public boolean isAuto_obstacle_avoid() {
                return auto_obstacle_avoid;
            }

            public void setAuto_obstacle_avoid(boolean auto_obstacle_avoid) {
                this.auto_obstacle_avoid = auto_obstacle_avoid;
            }

            public int getGuide_height_mode() {
                return guide_height_mode;
            }

            public void setGuide_height_mode(int guide_height_mode) {
                this.guide_height_mode = guide_height_mode;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public HomePointBean getHome_point() {
                return home_point;
            }

            public void setHome_point(HomePointBean home_point) {
                this.home_point = home_point;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public boolean isSonar() {
                return sonar;
            }

            public void setSonar(boolean sonar) {
                this.sonar = sonar;
            }

            public int getSpeed() {
                return speed;
            }

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            public List<GuidePoint> getGuide_points() {
                return guide_points;
            }

            public void setGuide_points(List<GuidePoint> guide_points) {
                this.guide_points = guide_points;
            }

            /**
             * Latitude and longitude only, without the alt field that UavBean.HomePointBeanX has.
             * The two classes share no supertype.
             */
            public static class HomePointBean {
                private double lat;
                private double lng;

                public double getLat() {
                    return lat;
                }

                public void setLat(double lat) {
                    this.lat = lat;
                }

                public double getLng() {
                    return lng;
                }

                public void setLng(double lng) {
                    this.lng = lng;
                }
            }
        }
    }

    /**
     * Aircraft data: a serial String, two positions and a module list. The list and both positions
     * start null.
     */
    public static class UavBean {
        private String sn;
        private LandPointBean land_point;
        private HomePointBeanX home_point;
        /**
         * Returned and stored by reference, like the other list fields, so edits through either
         * end are shared.
         */
        private List<ModulesBean> modules;

        public HomePointBeanX getHome_point() {
            return home_point;
        }

        public void setHome_point(HomePointBeanX home_point) {
            this.home_point = home_point;
        }

        public LandPointBean getLand_point() {
            return land_point;
        }

        public void setLand_point(LandPointBean land_point) {
            this.land_point = land_point;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public List<ModulesBean> getModules() {
            return modules;
        }

        public void setModules(List<ModulesBean> modules) {
            this.modules = modules;
        }

        /**
         * Has the same three double fields as HomePointBeanX, but the two are distinct types.
         * Moving a value between land_point and home_point means copying lng, lat and alt one by
         * one.
         */
        public static class LandPointBean {
            private double lng;
            private double lat;
            private double alt;

            public double getAlt() {
                return alt;
            }

            public void setAlt(double alt) {
                this.alt = alt;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }

        /**
         * Three coordinates including alt. It is separate from
         * OptionsBean.GohomeBean.HomePointBean, which has no altitude.
         */
        public static class HomePointBeanX {
            private double lng;
            private double lat;
            private double alt;

            public double getAlt() {
                return alt;
            }

            public void setAlt(double alt) {
                this.alt = alt;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }

        /**
         * One module entry: firmware and hardware are ints, id is a String, and type is an int
         * defaulting to 0. Nothing here checks duplicates across the modules list.
         */
        public static class ModulesBean {
            private int firmware;
            private int hardware;
            private String id;
            private int type;

            public int getFirmware() {
                return firmware;
            }

            public void setFirmware(int firmware) {
                this.firmware = firmware;
            }

            public int getHardware() {
                return hardware;
            }

            public void setHardware(int hardware) {
                this.hardware = hardware;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }

    /**
     * Position without altitude plus two descriptive Strings. All four fields are stored as given.
     */
    public static class GroundStationBean {
        private double lng;
        private double lat;
        private String os;
        /**
         * A String, unlike the int version on the outer record.
         */
        private String version;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * One entry of the outer waypoints list. Only lat and lng are doubles; every other field is an
     * int, so fractional values must be rounded or cast before they are set.
     */
    public static class WaypointsBean {
        private double lng;
        /**
         * heading and head_type are separate ints. Changing one does not alter the other.
         */
        private int heading;
        private int height_type;
        /**
         * The four spiral_* fields are stored whatever the type value is. A waypoint of any type
         * can carry nonzero spiral settings.
         */
        private int spiral_speed;
        private int head_type;
        private int spiral_round;
        /**
         * ref_index and ref_type are plain ints with no bounds check here. Any value, including a
         * negative one, is kept.
         */
        private int ref_index;
        private int spiral_radius;
        private int spiral_distance_above_top;
        /**
         * An int rather than a boolean, so any value, not only 0 and 1, can be stored.
         */
        private int spray;
        private int speed;
        private double lat;
        private int ref_type;
        /**
         * An int, so a height of 3.7 passed through an (int) cast is stored as 3.
         */
        private int height;
        private int type;

        public int getHead_type() {
            return head_type;
        }

        public void setHead_type(int head_type) {
            this.head_type = head_type;
        }

        public int getHeading() {
            return heading;
        }

        public void setHeading(int heading) {
            this.heading = heading;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight_type() {
            return height_type;
        }

        public void setHeight_type(int height_type) {
            this.height_type = height_type;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public int getRef_index() {
            return ref_index;
        }

        public void setRef_index(int ref_index) {
            this.ref_index = ref_index;
        }

        public int getRef_type() {
            return ref_type;
        }

        public void setRef_type(int ref_type) {
            this.ref_type = ref_type;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getSpiral_distance_above_top() {
            return spiral_distance_above_top;
        }

        public void setSpiral_distance_above_top(int spiral_distance_above_top) {
            this.spiral_distance_above_top = spiral_distance_above_top;
        }

        public int getSpiral_radius() {
            return spiral_radius;
        }

        public void setSpiral_radius(int spiral_radius) {
            this.spiral_radius = spiral_radius;
        }

        public int getSpiral_round() {
            return spiral_round;
        }

        public void setSpiral_round(int spiral_round) {
            this.spiral_round = spiral_round;
        }

        public int getSpiral_speed() {
            return spiral_speed;
        }

        public void setSpiral_speed(int spiral_speed) {
            this.spiral_speed = spiral_speed;
        }

        public int getSpray() {
            return spray;
        }

        public void setSpray(int spray) {
            this.spray = spray;
        }

        public int getType() {
            return type;
        }

        /**
         * Stores any int. The default of 0 cannot be told apart from an explicit 0.
         */
        public void setType(int type) {
            this.type = type;
        }
    }
}
