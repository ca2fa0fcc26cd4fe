/*
 * Models a version as four byte-sized parts (major, minor, region, build), packed into a long as
 * major<<24, minor<<16, region<<8 and build; comparisons and toBytes work on that packed value.
 * Strings are parsed leniently, so bad parts become 0. In the three-part form the third number is
 * a 16-bit value split across region and build. Equality, hashing and toString ignore region.
 */
package com.ralranix.agri.common.device;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
    private int mMajor;
    private int mMinor;
    private int mRegion;
    private int mBuild;

    public Version(int major, int minor, int build) {
        mMajor = major;
        mMinor = minor;
        // Splits a build of 256 or more into region and low byte so toLong still matches
        // toLong(major, minor, build): 1.2.300 gives region 1 and build 44, and both pack to
        // 16908588.
        if (build >= 256) {
            mRegion = build / 256;
            mBuild = build % 256;
        } else {
            mBuild = build;
        }
    }

    public Version(int major, int minor, int region, int build) {
        mMajor = major;
        mMinor = minor;
        mRegion = region;
        mBuild = build;
    }

    /**
     * Unpacks each byte of the low 32 bits; higher bits are ignored.
     */
    public Version(long longValue) {
        mMajor = (int) ((longValue >> 24) & 0xFF);
        mMinor = (int) ((longValue >> 16) & 0xFF);
        mRegion = (int) ((longValue >> 8) & 0xFF);
        mBuild = (int) ((longValue) & 0xFF);
    }

    public static String toString(long longValue) {
        return toString4(longValue);
    }

    /**
     * Prints the low 16 bits as one third component, inverting the three-argument packing:
     * 16908588 prints as 1.2.300.
     */
    public static String toString3(long longValue) {
        return ((longValue >> 24) & 0xFF) + "." + ((longValue >> 16) & 0xFF) + "." + (longValue & 0xFFFF);
    }

    private static String toString4(long longValue) {
        return ((longValue >> 24) & 0xFF) + "." + ((longValue >> 16) & 0xFF) +  "." + ((longValue >> 8) & 0xFF) +"."+((longValue) & 0xFF);
    }

    public static long toLong(String version) {
        return from(version).toLong();
    }

    public static Version from(String version) {
        // Four parts map to major.minor.region.build and three to major.minor.build through the
        // splitting constructor; any other count, or a null string reaching split, yields 0.0.0,
        // and each non-numeric part becomes 0.
        try {
            String[] vs = version.split("\\.");
            if (vs.length == 4) {
                int a = 0,b = 0,c=0,d = 0;
                try {
                    a = Integer.parseInt(vs[0]);
                } catch (NumberFormatException e) {
                    a = 0;
                }

                try {
                    b = Integer.parseInt(vs[1]);
                } catch (NumberFormatException e) {
                    b = 0;
                }

                try {
                    c = Integer.parseInt(vs[2]);
                } catch (NumberFormatException e) {
                    c = 0;
                }
                try {
                    d = Integer.parseInt(vs[3]);
                } catch (NumberFormatException e) {
                    d = 0;
                }
                return new Version(a, b, c,d);
            } else if (vs.length == 3) {
                int a = 0,b = 0,c=0,d = 0;
                try {
                    a = Integer.parseInt(vs[0]);
                } catch (NumberFormatException e) {
                    a = 0;
                }

                try {
                    b = Integer.parseInt(vs[1]);
                } catch (NumberFormatException e) {
                    b = 0;
                }


                try {
                    c = Integer.parseInt(vs[2]);
                } catch (NumberFormatException e) {
                    c = 0;
                }
                return new Version(a, b, c);
            } else {
                return new Version(0, 0, 0);
            }
        } catch (Exception e) {
            return new Version(0, 0, 0);
        }
    }

    public static Version from3(String version) {
        Version result;
        // Accepts only digits, as major.minor or major.minor.build. Group 4 is null when the third
        // part is absent, and Integer.parseInt(null) throws NumberFormatException, leaving build
        // at 0; a null string is not caught here.
        Pattern pattern = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            int major = 0;
            try {
                major = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) { }
            int minor = 0;
            try {
                minor = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException ignored) { }
            int build = 0;
            try {
                build = Integer.parseInt(matcher.group(4));
            } catch (NumberFormatException ignored) { }
            result = new Version(major, minor, build);
        } else {
            result = new Version(0, 0, 0);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = getMajor();
        result = 31 * result + getMinor();
        result = 31 * result + getBuild();
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Version)) return false;
        Version obj = (Version) object;

        if (getMajor() != obj.getMajor()) return false;

        if (getMinor() != obj.getMinor()) return false;

        return getBuild() == obj.getBuild();

    }

    @Override
    public String toString() {
        // Region is omitted, so Version(1, 2, 300) prints 1.2.44.
        return mMajor + "." + mMinor + "." + mBuild;
    }

    public int getMajor() {
        return mMajor;
    }

    public void setMajor(int major) {
        mMajor = major;
    }

    public int getMinor() {
        return mMinor;
    }

    public void setMinor(int minor) {
        mMinor = minor;
    }

    public int getBuild() {
        return mBuild;
    }

    public void setBuild(int build) {
        mBuild = build;
    }

    public long toLong() {
        return toLong(mMajor, mMinor, mRegion, mBuild);
    }

    /**
     * The minor shift is int arithmetic and parts are added, not masked; values above their field
     * width spill into the next field, so unpacking and comparisons only match when each part
     * fits.
     */
    public static long toLong(int major, int minor, int build) {
        return (((long) major << 24) + (minor << 16) + build);
    }

    public static long toLong(int major, int minor, int region, int build) {
        return (((long) major << 24) + (minor << 16) + (region << 8) + build);
    }

    public int getRegion() {
        return mRegion;
    }

    public void setRegion(int region) {
        mRegion = region;
    }

    /**
     * Little-endian: byte 0 is build and byte 3 is major.
     */
    public byte[] toBytes() {
        long version = toLong();
        byte[] versionBytes = new byte[4];
        versionBytes[0] = (byte) (version);
        versionBytes[1] = (byte) (version >> 8);
        versionBytes[2] = (byte) (version >> 16);
        versionBytes[3] = (byte) (version >> 24);
        return versionBytes;
    }

    /**
     * Compares packed values, so ordering goes by major, then minor, region and build while each
     * part fits its byte.
     */
    public boolean greaterEqual(long l) {
        return this.toLong() >= l;
    }
    public boolean greaterThan(long l) {
        return this.toLong() > l;
    }

    public boolean lessEqual(long l) {
        return this.toLong() <= l;
    }
    public boolean lessThan(long l) {
        return this.toLong() < l;
    }
}
