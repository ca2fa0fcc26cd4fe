/*
 * Response body of the keyword place search declared in AMapWebApi.searchPoi; each POI keeps its
 * area names and coordinates as plain strings.
 */
package com.ralranix.agri.operation.component.map.layer;

import java.util.List;

public class AMapPoiResult {
    public String status;
    public String info;
    public String infocode;
    public String count;
    public List<POI> pois;

    public static class POI {
        public String id;
        public String name;

        public String type;
        public String typecode;

        public String pname;
        public String cityname;
        public String adname;
        public String location;

        /**
         * Converting a POI to text yields only its name, or null when name is unset.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
