package com.ralranix.support.gis.dsm;

/**
 * One DSM tile of the web-Mercator tile grid: column x, row y at zoom level z. Kotlin callers may
 * destructure it as (x, y, z).
 */
public class DSMTile {
    private int x;
    private int y;
    private int z;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int component1() {
        return x;
    }

    public int component2() {
        return y;
    }

    public int component3() {
        return z;
    }

    @Override
    public String toString() {
        return "DSMTile(" + x + ", " + y + ", " + z + ")";
    }
}
