/*
 * Holds one record's details as a plain mutable tree of objects. The top-level bean keeps
 * identifiers, counters and flags, and points to nested beans for the battery, the UAV (with its
 * home point, land point and modules), the ground station, a summary, a section, the options, an
 * RTK station and an ordered list of waypoints. Every member is a private field behind a getter
 * and setter that read or assign it directly, with no validation, copying or cross-checks between
 * values. Object and list members stay null until set, and primitive members read as 0 or false,
 * so an unset value cannot be told apart from a real zero.
 */
package com.ralranix.agri.operation.record.api.model;

import java.util.List;

/**
 * Callers fill this bean through setters and walk it through getters, for example
 * record.getUav().getHome_point().getLat(); that chain throws NullPointerException if uav or
 * home_point was never set, because the bean never creates nested objects itself.
 */
public class DayWorkContractFieldRecordDetailsBeanV4 {

    private BatteryBean battery;
    /**
     * contract_guid (String) and contract_id (long) are kept side by side, but nothing here keeps
     * them in step, so changing one does not update the other.
     */
    private String contract_guid;
    private String user_guid;
    private UavBean uav;
    private String team_guid;
    private GroundStationBean ground_station;
    private String guid;
    private String land_guid;
    private String land_history_guid;
    private String task_guid;
    private SummaryBean summary;
    private SectionBean section;
    private OptionsBean options;
    private RtkStationBean rtk_station;
    /**
     * A primitive boolean, so it reads as false whenever no value was ever set.
     */
    private boolean recovery;
    private long contract_id;
    private long create_at;
    private long task_id;
    /**
     * land_id is a long here but an int in SectionBean. Moving a value from here into
     * SectionBean.setLand_id needs a narrowing cast that keeps only the low 32 bits, so
     * 2147483648L becomes -2147483648.
     */
    private long land_id;
    private int land_type;
    /**
     * emulator (boolean) and emulator_type (int) are set independently, so nothing stops
     * emulator_type from being nonzero while emulator is false.
     */
    private int emulator_type;
    private int type;
    private boolean emulator;
    private int sequence;
    /**
     * version is an int on this bean but a String in GroundStationBean; the two are separate
     * values and are never compared here.
     */
    private int version;
    private boolean multi_land;
    /**
     * Keeps whatever order the caller supplied. It is null until setWaypoints is called, so code
     * iterating it must handle null as well as an empty list.
     */
    private List<WaypointsBean> waypoints;

    /**
     * Returns null until setBattery has been called; the same holds for every object-typed getter
     * in this class.
     */
    public BatteryBean getBattery() {
        return battery;
    }

    public void setBattery(BatteryBean battery) {
        this.battery = battery;
    }

    /**
     * Accessor names keep each field's underscore spelling. JavaBeans introspection lowercases
     * only the first letter after get or set, so getContract_guid maps to the property
     * contract_guid.
     */
    public String getContract_guid() {
        return contract_guid;
    }

    public void setContract_guid(String contract_guid) {
        this.contract_guid = contract_guid;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public UavBean getUav() {
        return uav;
    }

    public void setUav(UavBean uav) {
        this.uav = uav;
    }

    public String getTeam_guid() {
        return team_guid;
    }

    public void setTeam_guid(String team_guid) {
        this.team_guid = team_guid;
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

    public String getLand_history_guid() {
        return land_history_guid;
    }

    public void setLand_history_guid(String land_history_guid) {
        this.land_history_guid = land_history_guid;
    }

    public String getTask_guid() {
        return task_guid;
    }

    public void setTask_guid(String task_guid) {
        this.task_guid = task_guid;
    }

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    public SectionBean getSection() {
        return section;
    }

    public void setSection(SectionBean section) {
        this.section = section;
    }

    public OptionsBean getOptions() {
        return options;
    }

    public void setOptions(OptionsBean options) {
        this.options = options;
    }

    public RtkStationBean getRtk_station() {
        return rtk_station;
    }

    public void setRtk_station(RtkStationBean rtk_station) {
        this.rtk_station = rtk_station;
    }

    /**
     * Boolean members use the is prefix (isRecovery, isEmulator, isMulti_land), so JavaBeans
     * introspection reports them as the properties recovery, emulator and multi_land.
     */
    public boolean isRecovery() {
        return recovery;
    }

    public void setRecovery(boolean recovery) {
        this.recovery = recovery;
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

    public long getTask_id() {
        return task_id;
    }

    public void setTask_id(long task_id) {
        this.task_id = task_id;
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

    public int getEmulator_type() {
        return emulator_type;
    }

    public void setEmulator_type(int emulator_type) {
        this.emulator_type = emulator_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEmulator() {
        return emulator;
    }

    public void setEmulator(boolean emulator) {
        this.emulator = emulator;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isMulti_land() {
        return multi_land;
    }

    public void setMulti_land(boolean multi_land) {
        this.multi_land = multi_land;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through the
     * result changes this record.
     */
    public List<WaypointsBean> getWaypoints() {
        return waypoints;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here; passing null removes the waypoints.
     */
    public void setWaypoints(List<WaypointsBean> waypoints) {
        this.waypoints = waypoints;
    }

    /**
     * capacity and design_capacity are separate ints that are never checked against each other. A
     * ratio computed from them in int arithmetic truncates: 4500 / 5000 gives 0, so divide as
     * double and guard against a design_capacity of 0.
     */
    public static class BatteryBean {

        private String dev_id;
        private int cycle;
        private int design_capacity;
        private int capacity;

        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public int getCycle() {
            return cycle;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }

        public int getDesign_capacity() {
            return design_capacity;
        }

        public void setDesign_capacity(int design_capacity) {
            this.design_capacity = design_capacity;
        }

        public int getCapacity() {
            return capacity;
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }
    }

    /**
     * Groups the UAV's sn string, a home point, a land point and a list of modules. Each
     * sub-object is set separately, and any of them may be null.
     */
    public static class UavBean {

        private String sn;
        private HomePointBean home_point;
        private LandPointBean land_point;
        private List<ModulesBean> modules;

        public HomePointBean getHome_point() {
            return home_point;
        }

        public void setHome_point(HomePointBean home_point) {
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

        /**
         * Returns the stored modules list reference without copying, with the same sharing as the
         * outer waypoints list.
         */
        public List<ModulesBean> getModules() {
            return modules;
        }

        public void setModules(List<ModulesBean> modules) {
            this.modules = modules;
        }

        /**
         * HomePointBean and LandPointBean declare the same lat, lng and alt doubles but are
         * distinct classes. A value of one cannot be passed where the other is expected, so
         * copying between them takes three getter and setter pairs.
         */
        public static class HomePointBean {

            private double lat;
            private double lng;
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

        public static class LandPointBean {

            private double lat;
            private double lng;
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
         * One entry of the modules list. firmware and hardware are plain ints, and id is a String.
         */
        public static class ModulesBean {

            private String id;
            private int type;
            private int firmware;
            private int hardware;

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
        }
    }

    /**
     * Unlike the point beans, this carries lat and lng but no alt, and its version is a String
     * rather than an int.
     */
    public static class GroundStationBean {

        private String version;
        private String os;
        private double lng;
        private double lat;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }
    }

    /**
     * start_index and end_index are independent ints. Nothing here requires start_index <=
     * end_index or ties them to the waypoint list size, and OptionsBean has its own pair with the
     * same names that is not kept in step with this one.
     */
    public static class SummaryBean {

        private int start_index;
        private int end_index;
        private double area_size;
        /**
         * A long, while area_size and estimate_dosage beside it are doubles and the index members
         * are ints.
         */
        private long estimate_time;
        private double estimate_dosage;
        private int build_state;

        public double getArea_size() {
            return area_size;
        }

        public void setArea_size(double area_size) {
            this.area_size = area_size;
        }

        public int getEnd_index() {
            return end_index;
        }

        public void setEnd_index(int end_index) {
            this.end_index = end_index;
        }

        public int getStart_index() {
            return start_index;
        }

        public void setStart_index(int start_index) {
            this.start_index = start_index;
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

        public int getBuild_state() {
            return build_state;
        }

        public void setBuild_state(int build_state) {
            this.build_state = build_state;
        }
    }

    /**
     * All four members are ints. waypoint_count is a stored number that is never derived from or
     * checked against the outer waypoints list, so it can differ from getWaypoints().size().
     */
    public static class SectionBean {

        private int land_id;
        private int section_index;
        private int start_index_of_route;
        private int waypoint_count;

        public int getLand_id() {
            return land_id;
        }

        public void setLand_id(int land_id) {
            this.land_id = land_id;
        }

        public int getSection_index() {
            return section_index;
        }

        public void setSection_index(int section_index) {
            this.section_index = section_index;
        }

        public int getStart_index_of_route() {
            return start_index_of_route;
        }

        public void setStart_index_of_route(int start_index_of_route) {
            this.start_index_of_route = start_index_of_route;
        }

        public int getWaypoint_count() {
            return waypoint_count;
        }

        public void setWaypoint_count(int waypoint_count) {
            this.waypoint_count = waypoint_count;
        }
    }

    /**
     * All fifteen members are primitives. A freshly constructed OptionsBean therefore reads every
     * boolean flag as false, and height, speed, spray_width and spray_dosage as 0.0, until they
     * are set.
     */
    public static class OptionsBean {

        private int start_index;
        private int end_index;
        /**
         * height is a double here while WaypointsBean.height is an int, so assigning this value to
         * a waypoint needs a cast that drops the fraction: 2.7 becomes 2.
         */
        private double height;
        private double speed;
        private boolean spray_enabled;
        private int spray_strategy;
        private boolean spray_open_all;
        private double spray_width;
        private int spray_atomlevel;
        private double spray_dosage;
        private boolean auto_obstacle_avoid;
        private boolean sonar_enabled;
        private int sonar_level;
        private boolean reverse;
        private boolean gohome_enabled;

        public boolean isReverse() {
            return reverse;
        }

        public void setReverse(boolean reverse) {
            this.reverse = reverse;
        }

        public int getEnd_index() {
            return end_index;
        }

        public void setEnd_index(int end_index) {
            this.end_index = end_index;
        }

        public int getSpray_strategy() {
            return spray_strategy;
        }

        public void setSpray_strategy(int spray_strategy) {
            this.spray_strategy = spray_strategy;
        }

        public int getSpray_atomlevel() {
            return spray_atomlevel;
        }

        public void setSpray_atomlevel(int spray_atomlevel) {
            this.spray_atomlevel = spray_atomlevel;
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public boolean isSonar_enabled() {
            return sonar_enabled;
        }

        public void setSonar_enabled(boolean sonar_enabled) {
            this.sonar_enabled = sonar_enabled;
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

        public boolean isSpray_open_all() {
            return spray_open_all;
        }

        public void setSpray_open_all(boolean spray_open_all) {
            this.spray_open_all = spray_open_all;
        }

        public double getSpray_width() {
            return spray_width;
        }

        public void setSpray_width(double spray_width) {
            this.spray_width = spray_width;
        }

        public int getSonar_level() {
            return sonar_level;
        }

        public void setSonar_level(int sonar_level) {
            this.sonar_level = sonar_level;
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

        public boolean isSpray_enabled() {
            return spray_enabled;
        }

        public void setSpray_enabled(boolean spray_enabled) {
            this.spray_enabled = spray_enabled;
        }

        public double getSpray_dosage() {
            return spray_dosage;
        }

        public void setSpray_dosage(double spray_dosage) {
            this.spray_dosage = spray_dosage;
        }
    }

    /**
     * Carries an int id alongside lng, lat and alt doubles. Nothing here links this id to the
     * station_id int logged in DayWorkContractFieldRecordDeviceLogBean.Field.
     */
    public static class RtkStationBean {

        private int id;
        private double lng;
        private double lat;
        private double alt;

        public double getAlt() {
            return alt;
        }

        public void setAlt(double alt) {
            this.alt = alt;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * One element of the ordered waypoints list. lat, lng and speed are doubles, while height,
     * heading and the spiral members are ints, so those cannot store fractional values.
     */
    public static class WaypointsBean {

        private double lat;
        private double lng;
        private int height;
        private int heading;
        private int spiral_radius;
        private int spiral_speed;
        private int spiral_round;
        private int spiral_distance_above_top;
        /**
         * ref_land, ref_type and ref_index are stored as plain ints and are not resolved to any
         * object by this class.
         */
        private int ref_land;
        private int ref_type;
        private int ref_index;
        private int head_type;
        private int height_type;
        private double speed;
        /**
         * spray is an int rather than a boolean, so it can hold more than two states; this class
         * attaches no meaning to any value.
         */
        private int spray;
        private int type;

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

        public int getSpiral_speed() {
            return spiral_speed;
        }

        public void setSpiral_speed(int spiral_speed) {
            this.spiral_speed = spiral_speed;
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

        public int getSpiral_round() {
            return spiral_round;
        }

        public void setSpiral_round(int spiral_round) {
            this.spiral_round = spiral_round;
        }

        public int getRef_land() {
            return ref_land;
        }

        public void setRef_land(int ref_land) {
            this.ref_land = ref_land;
        }

        public int getSpiral_radius() {
            return spiral_radius;
        }

        public void setSpiral_radius(int spiral_radius) {
            this.spiral_radius = spiral_radius;
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public int getSpiral_distance_above_top() {
            return spiral_distance_above_top;
        }

        public void setSpiral_distance_above_top(int spiral_distance_above_top) {
            this.spiral_distance_above_top = spiral_distance_above_top;
        }

        public int getHead_type() {
            return head_type;
        }

        public void setHead_type(int head_type) {
            this.head_type = head_type;
        }

        public int getRef_type() {
            return ref_type;
        }

        public void setRef_type(int ref_type) {
            this.ref_type = ref_type;
        }

        public int getRef_index() {
            return ref_index;
        }

        public void setRef_index(int ref_index) {
            this.ref_index = ref_index;
        }

        public int getHeight_type() {
            return height_type;
        }

        public void setHeight_type(int height_type) {
            this.height_type = height_type;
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

        public void setType(int type) {
            this.type = type;
        }
    }
}
