/*
 * Response body of the geocode lookup declared in AMapWebApi.searchGeo, with every value,
 * including count and location, held as a raw string.
 */
package com.ralranix.agri.operation.component.map.layer;

import java.util.List;

public class AMapGeoCodeResult {
    public String status;
    public String info;
    public String infocode;
    public String count;
    public List<Geocode> geocodes;

    public static class Geocode {
        public String formatted_address;
        public String province;
        public String citycode;
        public String city;
        public String adcode;
        /**
         * Left as unparsed text, so callers must split it into coordinates themselves.
         */
        public String location;
        public String level;
    }
}
