/*
 * Holds a device log as a list of timestamped samples. The outer bean keeps a List of FieldList
 * entries, and each FieldList pairs one Field of recorded values with a long timestamp. Field
 * stores 23 values behind plain getters and setters; all are int except flight_time, which is
 * long. FieldList and Field both override toString to print every member, and FieldList's output
 * embeds Field's, so printing one entry shows the whole sample, while the outer bean keeps
 * Object's default toString.
 */
package com.ralranix.agri.operation.record.api.model;

import java.util.List;

/**
 * Reaching a value takes two getFields calls at different levels, for example
 * log.getFields().get(0).getFields().getFix_mode(). The first call returns the List of FieldList,
 * and the second returns the single Field inside one entry.
 */
public class DayWorkContractFieldRecordDeviceLogBean {

    /**
     * Null until setFields is called. setFields and getFields pass the same list reference through
     * without copying, so edits to the returned list change this bean.
     */
    private List<FieldList> fields;

    public List<FieldList> getFields() {
        return fields;
    }

    public void setFields(List<FieldList> fields) {
        this.fields = fields;
    }

    /**
     * Each FieldList instance holds one Field and one timestamp rather than a collection; the
     * collection is the outer fields member.
     */
    public static class FieldList {
        private Field fields;
        /**
         * A primitive long, so an entry built without a timestamp reads as 0.
         */
        private long timestamp;

        public Field getFields() {
            return fields;
        }

        public void setFields(Field fields) {
            this.fields = fields;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * String concatenation calls Field.toString on the nested sample. If fields is null, the
         * text shows fields=null instead of throwing; for example, a new FieldList prints
         * FieldList{fields=null, timestamp=0}.
         */
        @Override
        public String toString() {
            return "FieldList{" +
                    "fields=" + fields +
                    ", timestamp=" + timestamp +
                    '}';
        }

        /**
         * Apart from accessors, the only override is toString; there is no equals or hashCode, so
         * two Field objects with identical values are still unequal under equals.
         */
        public static class Field {

            private int current_absolute_height;
            private int current_down_speed;
            private int current_ground_speed;
            private int current_heading;
            private int current_height;
            /**
             * current_latitude, current_longitude, home_latitude and home_longitude are ints,
             * unlike the double lat and lng in the details bean, so no fractional part can be
             * stored in these members.
             */
            private int current_latitude;
            private int current_longitude;
            private int current_voltage;
            private int diff_age;
            private int fix_mode;
            private int flight_mode;
            private int flight_status;
            /**
             * flight_time is the only long member; every other member is an int, so only here can
             * a value above 2147483647 be held.
             */
            private long flight_time;
            private int heading_accuracy;
            private int home_latitude;
            private int home_longitude;
            private int rc_type;
            private int rcrs_si;
            private int satellite_accuracy;
            private int satellite_number;
            private int sensor_state;
            private int station_id;
            private int tf_mode;

            public int getCurrent_absolute_height() {
                return current_absolute_height;
            }

            public void setCurrent_absolute_height(int current_absolute_height) {
                this.current_absolute_height = current_absolute_height;
            }

            public int getCurrent_down_speed() {
                return current_down_speed;
            }

            public void setCurrent_down_speed(int current_down_speed) {
                this.current_down_speed = current_down_speed;
            }

            public int getCurrent_ground_speed() {
                return current_ground_speed;
            }

            public void setCurrent_ground_speed(int current_ground_speed) {
                this.current_ground_speed = current_ground_speed;
            }

            public int getCurrent_heading() {
                return current_heading;
            }

            public void setCurrent_heading(int current_heading) {
                this.current_heading = current_heading;
            }

            public int getCurrent_height() {
                return current_height;
            }

            public void setCurrent_height(int current_height) {
                this.current_height = current_height;
            }

            public int getCurrent_latitude() {
                return current_latitude;
            }

            public void setCurrent_latitude(int current_latitude) {
                this.current_latitude = current_latitude;
            }

            public int getCurrent_longitude() {
                return current_longitude;
            }

            public void setCurrent_longitude(int current_longitude) {
                this.current_longitude = current_longitude;
            }

            public int getCurrent_voltage() {
                return current_voltage;
            }

            public void setCurrent_voltage(int current_voltage) {
                this.current_voltage = current_voltage;
            }

            public int getDiff_age() {
                return diff_age;
            }

            public void setDiff_age(int diff_age) {
                this.diff_age = diff_age;
            }

            public int getFix_mode() {
                return fix_mode;
            }

            public void setFix_mode(int fix_mode) {
                this.fix_mode = fix_mode;
            }

            public int getFlight_mode() {
                return flight_mode;
            }

            public void setFlight_mode(int flight_mode) {
                this.flight_mode = flight_mode;
            }

            public int getFlight_status() {
                return flight_status;
            }

            public void setFlight_status(int flight_status) {
                this.flight_status = flight_status;
            }

            public long getFlight_time() {
                return flight_time;
            }

            public void setFlight_time(long flight_time) {
                this.flight_time = flight_time;
            }

            public int getHeading_accuracy() {
                return heading_accuracy;
            }

            public void setHeading_accuracy(int heading_accuracy) {
                this.heading_accuracy = heading_accuracy;
            }

            public int getHome_latitude() {
                return home_latitude;
            }

            public void setHome_latitude(int home_latitude) {
                this.home_latitude = home_latitude;
            }

            public int getHome_longitude() {
                return home_longitude;
            }

            public void setHome_longitude(int home_longitude) {
                this.home_longitude = home_longitude;
            }

            public int getRc_type() {
                return rc_type;
            }

            public void setRc_type(int rc_type) {
                this.rc_type = rc_type;
            }

            public int getRcrs_si() {
                return rcrs_si;
            }

            public void setRcrs_si(int rcrs_si) {
                this.rcrs_si = rcrs_si;
            }

            public int getSatellite_accuracy() {
                return satellite_accuracy;
            }

            public void setSatellite_accuracy(int satellite_accuracy) {
                this.satellite_accuracy = satellite_accuracy;
            }

            public int getSatellite_number() {
                return satellite_number;
            }

            public void setSatellite_number(int satellite_number) {
                this.satellite_number = satellite_number;
            }

            public int getSensor_state() {
                return sensor_state;
            }

            public void setSensor_state(int sensor_state) {
                this.sensor_state = sensor_state;
            }

            public int getStation_id() {
                return station_id;
            }

            public void setStation_id(int station_id) {
                this.station_id = station_id;
            }

            public int getTf_mode() {
                return tf_mode;
            }

            public void setTf_mode(int tf_mode) {
                this.tf_mode = tf_mode;
            }

            /**
             * Prints all 23 members in declaration order as name=value pairs. When nothing has
             * been set, every value shows as 0, for example Field{current_absolute_height=0,
             * current_down_speed=0, ...}.
             */
            @Override
            public String toString() {
                return "Field{" +
                        "current_absolute_height=" + current_absolute_height +
                        ", current_down_speed=" + current_down_speed +
                        ", current_ground_speed=" + current_ground_speed +
                        ", current_heading=" + current_heading +
                        ", current_height=" + current_height +
                        ", current_latitude=" + current_latitude +
                        ", current_longitude=" + current_longitude +
                        ", current_voltage=" + current_voltage +
                        ", diff_age=" + diff_age +
                        ", fix_mode=" + fix_mode +
                        ", flight_mode=" + flight_mode +
                        ", flight_status=" + flight_status +
                        ", flight_time=" + flight_time +
                        ", heading_accuracy=" + heading_accuracy +
                        ", home_latitude=" + home_latitude +
                        ", home_longitude=" + home_longitude +
                        ", rc_type=" + rc_type +
                        ", rcrs_si=" + rcrs_si +
                        ", satellite_accuracy=" + satellite_accuracy +
                        ", satellite_number=" + satellite_number +
                        ", sensor_state=" + sensor_state +
                        ", station_id=" + station_id +
                        ", tf_mode=" + tf_mode +
                        '}';
            }
        }
    }
}
