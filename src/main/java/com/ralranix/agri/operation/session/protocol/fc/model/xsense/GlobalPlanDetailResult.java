/*
 * Decodes one page of a planned path. The page holds a 32-bit timestamp, the page index and a
 * record count, then 10-byte points of latitude, longitude and 16-bit height.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the planned detour: its plan time and the points (1e-7 degrees, 0.1 m).
 */
public class GlobalPlanDetailResult implements BufferDeserializable {
    public static class Point {
        public int lat;
        public int lng;
        public int height;
    }

    public long path_timestamp;
    public int page_index;
    public int record_of_page;
    public List<Point> plan_path = new ArrayList<>();

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        path_timestamp = c.getU32();
        page_index = c.getU16();
        record_of_page = c.getU16();
        plan_path = new ArrayList<>();
        // Stops at the announced count or when fewer than 10 bytes remain.
        for (int i = 0; i < record_of_page && c.remaining() >= 10; i++) {
            Point p = new Point();
            p.lat = c.getS32();
            p.lng = c.getS32();
            p.height = c.getS16();
            plan_path.add(p);
        }
        // The count is reset to the points actually read; for example, a count of 5 with 32 bytes
        // of points gives 3.
        record_of_page = plan_path.size();
    }
}
