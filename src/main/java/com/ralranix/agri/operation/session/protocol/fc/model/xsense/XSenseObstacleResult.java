/*
 * Decodes an obstacle grid: a base longitude and latitude, the grid's width, height and
 * resolution, then a cell count and that many 4-byte cells. getBuffer is empty, so the request
 * carries no payload.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of obstacle cells around a base point (1e-7 degrees); each cell is a row-major index in
 * a grid Width cells wide.
 */
public class XSenseObstacleResult implements BufferSerializable, BufferDeserializable {
    public int Longitude;
    public int Latitude;
    public int Width;
    public int Height;
    public int Resolution;
    /**
     * Each setBuffer replaces this list with a new one, so a reference held earlier keeps the
     * previous frame's cells.
     */
    public List<Cell> Cells = new ArrayList<>();

    public static class Cell {
        /**
         * With Width 10, CellIndex 23 is row 2, column 3.
         */
        public int CellIndex;
        public int Value;
    }

    @Override
    public byte[] getBuffer() {
        return new byte[0];
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Longitude = c.getS32();
        Latitude = c.getS32();
        Width = c.getU16();
        Height = c.getU16();
        Resolution = c.getU8();
        // The count is one byte, so a frame holds at most 255 cells; the two bytes after it are
        // skipped.
        int count = c.getU8();
        c.skip(2);
        Cells = new ArrayList<>();
        // Stops early once fewer than 4 bytes remain, so Cells.size() can be below count.
        for (int i = 0; i < count && c.remaining() >= 4; i++) {
            Cell cell = new Cell();
            cell.CellIndex = c.getU16();
            cell.Value = c.getU16();
            Cells.add(cell);
        }
    }

    @Override
    public String toString() {
        return "XSenseObstacleResult(w=" + Width + ", h=" + Height + ", cells=" + Cells.size() + ")";
    }
}
