/*
 * Holds a three-part device protocol version and converts it between text, a packed long and four
 * little-endian bytes. The packed form puts major in bits 24 to 31, minor in bits 16 to 23 and
 * build in bits 0 to 15. All comparisons work on that packed value, so ordering goes by major,
 * then minor, then build while each part stays in range.
 */
package com.ralranix.agri.operation.session.protocol.xrtk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XRTKProtocolVersion {
    private static final XRTKProtocolVersion VER_3_1_0 = XRTKProtocolVersion.from("3.1.0");
    public int major;
    public int minor;
    public int build;

    public XRTKProtocolVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    /**
     * Unpacks with masks: 0x03010005 gives major 3, minor 1 and build 5.
     */
    public XRTKProtocolVersion(long version) {
        major = (int) ((version >> 24) & 0xff);
        minor = (int) ((version >> 16) & 0xff);
        build = (int) (version & 0xffff);
    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + build;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XRTKProtocolVersion)) return false;

        XRTKProtocolVersion version = (XRTKProtocolVersion) o;

        if (major != version.major) return false;
        if (minor != version.minor) return false;
        return build == version.build;

    }

    @Override
    public String toString() {
        return major + "." + minor + "." + build;
    }

    public static String toString(long version) {
        return ((version >> 24) & 0xffL) + "." + ((version >> 16) & 0xffL) + "." + (version & 0xffffL);
    }

    public static long toLong(String version) {
        return from(version).toLong();
    }

    public long toLong() {
        return toLong(major, minor, build);
    }

    public static XRTKProtocolVersion from(long version) {
        return new XRTKProtocolVersion(version);
    }

    public static XRTKProtocolVersion from(byte[] buffer, int offset) {
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        // Needs the four bytes from offset to offset+3 inside the array, so a 4-byte array accepts
        // only offset 0.
        if (offset + 4 - 1 >= buffer.length) {
            throw new IllegalArgumentException("invalid buffer cloumns(" + buffer.length + " )");
        }

        // Little-endian: the bytes 00 00 01 03 decode as build 0, minor 1 and major 3, that is
        // 3.1.0; toBytes writes the same order.
        int build = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
        int minor = (buffer[offset + 2] & 0xff);
        int major = (buffer[offset + 3] & 0xff);

        return new XRTKProtocolVersion(major, minor, build);
    }

    public static XRTKProtocolVersion from(String version) {
        Pattern pattern = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
        Matcher matcher = pattern.matcher(version);

        if (matcher.find()) {
            int major = 0;
            int minor = 0;
            int build = 0;

            try {
                major = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
            try {
                minor = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException ignored) {
            }
            // Group 4 is null when the build part is absent, and parseInt then throws
            // NumberFormatException, so "3.1" yields 3.1.0; digit runs too large for an int also
            // fall back to 0.
            try {
                build = Integer.parseInt(matcher.group(4));
            } catch (NumberFormatException ignored) {
            }

            return new XRTKProtocolVersion(major, minor, build);
        }

        // Text that does not match, such as 3.1.0-beta, becomes 0.0.0 rather than an error.
        return new XRTKProtocolVersion(0, 0, 0);
    }

    public byte[] toBytes() {
        long version = toLong();
        return new byte[]{
                (byte) version,
                (byte) (version >> 8),
                (byte) (version >> 16),
                (byte) (version >> 24)
        };
    }

    public boolean greaterEqual(long version) {
        return toLong() >= version;
    }

    public boolean greaterThan(long version) {
        return toLong() > version;
    }

    public boolean lessEqual(long version) {
        return toLong() <= version;
    }

    public boolean lessThan(long version) {
        return toLong() < version;
    }

    public static long toLong(int major, int minor, int build) {
        // minor << 16 uses int arithmetic and build is not masked, so the parts must fit in 8, 8
        // and 16 bits to round-trip; 3.1.0 packs to 50397184.
        return ((long) major << 24) + (minor << 16) + build;
    }
}
