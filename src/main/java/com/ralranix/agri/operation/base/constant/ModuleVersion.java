/*
 * Holds a version as major, minor and build numbers and converts it to and from a dotted string
 * and a packed long. In the packed long, major sits in bits 24 to 31, minor in bits 16 to 23 and
 * build in the low 16 bits. from parses strings, the long constructor and the static toString
 * decode packed values, and toLong repacks the fields. The ordering checks compare packed longs,
 * and toBytes writes the packed value low byte first.
 */
package com.ralranix.agri.operation.base.constant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModuleVersion {

    private int mMajor;
    private int mMinor;
    private int mBuild;

    public ModuleVersion(int major, int minor, int build) {
        this.mMajor = major;
        this.mMinor = minor;
        this.mBuild = build;
    }

    /**
     * Decodes the packed form and drops bits above 31; for example, 0x01020003 gives major 1,
     * minor 2 and build 3.
     */
    public ModuleVersion(long version) {

        this.mMajor = (int) ((version >> 24) & 0xFF);
        this.mMinor = (int) ((version >> 16) & 0xFF);
        this.mBuild = (int) (version & 0xFFFF);
    }

    /**
     * Decodes without building an object, so 16908291 (0x01020003) prints as "1.2.3".
     */
    public static String toString(long version) {
        return (version >> 24 & 0xFF) + "." + (version >> 16 & 0xFF) + "." + (version & 0xFFFF);
    }

    public static long toLong(int major, int minor, int build) {
        // Parts are not masked, so each must fit its field (major and minor 0-255, build 0-65535)
        // or it spills into the next field.
        return ((long) major << 24) + (minor << 16) + build;
    }

    public static long toLong(String version) {
        return from(version).toLong();
    }

    public static ModuleVersion from(String version) {
        Pattern p = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
        Matcher m = p.matcher(version);
        if (m.find()) {
            int major = 0;
            try {
                major = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
            }
            int minor = 0;
            try {
                minor = Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
            }
            int build = 0;
            try {
                build = Integer.parseInt(m.group(4));
            } catch (NumberFormatException e) {
            }

            return new ModuleVersion(major, minor, build);
        }

        return new ModuleVersion(0, 0, 0);
    }

    /**
     * Combines the same three fields that equals compares, so equal versions hash alike; calling a
     * setter changes the hash.
     */
    @Override
    public int hashCode() {
        int result = 0;

        result = 31 * result + getMajor();
        result = 31 * result + getMinor();
        result = 31 * result + getBuild();

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ModuleVersion)) {
            return false;
        }

        final ModuleVersion that = (ModuleVersion) o;
        if (this.getMajor() != that.getMajor()) {
            return false;
        }
        if (this.getMinor() != that.getMinor()) {
            return false;
        }
        if (this.getBuild() != that.getBuild()) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor + "." + mBuild;
    }


    public int getMajor() {
        return this.mMajor;
    }


    public void setMajor(int major) {
        this.mMajor = major;
    }


    public int getMinor() {
        return this.mMinor;
    }


    public void setMinor(int minor) {
        this.mMinor = minor;
    }


    public int getBuild() {
        return this.mBuild;
    }


    public void setBuild(int build) {
        this.mBuild = build;
    }

    public long toLong() {
        return toLong(this.mMajor, this.mMinor, this.mBuild);
    }

    /**
     * Written little-endian: 1.2.3 packs to 0x01020003 and comes out as {3, 0, 2, 1}.
     */
    public byte[] toBytes() {
        long value = toLong();

        byte[] r = new byte[4];
        r[0] = (byte) value;
        r[1] = (byte) (value >> 8);
        r[2] = (byte) (value >> 16);
        r[3] = (byte) (value >> 24);

        return r;
    }

    /**
     * Compares packed values, so ordering goes by major, then minor, then build as long as each
     * part fits its field; for example, 1.2.3 is lessThan toLong(1, 3, 0).
     */
    public boolean greaterEqual(long other) {
        return (toLong() >= other);
    }

    public boolean greaterThan(long other) {
        return (toLong() > other);
    }

    public boolean lessEqual(long other) {
        return (toLong() <= other);
    }

    public boolean lessThan(long other) {
        return (toLong() < other);
    }
}
