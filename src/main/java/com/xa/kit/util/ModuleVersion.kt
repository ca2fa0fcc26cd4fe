/*
 * Holds a three-part version and packs it into a 32-bit value. Major sits in bits 24-31, minor in
 * bits 16-23 and build in the low 16 bits. The comparison methods work on the packed form, so
 * ordering is by major, then minor, then build, as long as each field fits its width. from parses
 * "major.minor" or "major.minor.build", and any other text gives 0.0.0.
 */
package com.xa.kit.util

import java.util.regex.Matcher
import java.util.regex.Pattern

class ModuleVersion {

    var major = 0;
    var minor = 0;
    var build = 0;

    constructor(major: Int, minor: Int, build: Int) {
        this.major = major
        this.minor = minor
        this.build = build
    }

    /**
     * Reverses the toLong layout and ignores bits above 31, so 16908291 gives 1.2.3.
     */
    constructor(u32: Long) {
        this.major = ((u32 shr 24) and 0xFF).toInt();
        this.minor = ((u32 shr 16) and 0xFF).toInt();
        this.build = (u32 and 0xFFFF).toInt();
    }

    /**
     * Built from the same three fields equals compares, so equal versions hash equally.
     */
    override fun hashCode(): Int {
        var result = major;
        result = 31 * result + minor;
        result = 31 * result + build;
        return result;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is ModuleVersion) return false;

        if (this.major != other.major) return false;
        if (this.minor != other.minor) return false;
        if (this.build != other.build) return false;

        return true;
    }

    override fun toString(): String {
        return "${this.major}.${this.minor}.${this.build}"
    }

    fun toLong(): Long {
        return Companion.toLong(this.major, this.minor, this.build);
    }

    /**
     * The bytes are little-endian, with the least significant byte first, so 1.2.3 (0x01020003)
     * gives 3, 0, 2, 1.
     */
    fun toBytes(): ByteArray {
        val u32 = this.toLong();

        val bytes = ByteArray(4);
        bytes[0] = u32.toByte();
        bytes[1] = (u32 shr 8).toByte();
        bytes[2] = (u32 shr 16).toByte();
        bytes[3] = (u32 shr 24).toByte();

        return bytes;
    }

    /**
     * The argument must already be packed, for example greaterEqual(ModuleVersion.toLong("1.2")).
     */
    fun greaterEqual(version: Long): Boolean {
        return toLong() >= version;
    }

    fun greaterThan(version: Long): Boolean {
        return toLong() > version;
    }

    fun lessEqual(version: Long): Boolean {
        return toLong() <= version;
    }

    fun lessThan(version: Long): Boolean {
        return toLong() < version;
    }

    companion object {
        /**
         * Formats a packed value with the same shifts and masks as the Long constructor, without
         * building an object.
         */
        fun toString(version: Long): String {
            return "${(version shr 24) and 0xFF}.${(version shr 16) and 0xFF}.${version and 0xFFFF}";
        }

        fun toLong(version: String): Long {
            return ModuleVersion.from(version).toLong();
        }

        fun from(versionString: String): ModuleVersion {
            val p = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?\$");
            val m: Matcher = p.matcher(versionString);

            if (m.find()) {
                var major: Int = 0;

                // The pattern admits only digits, so toInt fails only on overflow, such as a
                // ten-digit part. That field then stays 0 while the others are still parsed.
                try {
                    major = m.group(1).toInt();
                } catch (exp: NumberFormatException) {
                }

                var minor: Int = 0;

                try {
                    minor = m.group(2).toInt();
                } catch (exp: NumberFormatException) {
                }

                var build: Int = 0;

                try {
                    build = m.group(4)?.toInt() ?: 0;
                } catch (exp: NumberFormatException) {
                }

                return ModuleVersion(major, minor, build);
            }

            return ModuleVersion(0, 0, 0);
        }

        /**
         * Fields must fit in 8, 8 and 16 bits. The sum is computed in Long, so
         * 1.2.3 gives 16908291.
         */
        fun toLong(major: Int, minor: Int, build: Int): Long {
            // No masking is applied, so an oversized field spills into the next one; minor 256
            // adds 1 to major.
            return (major.toLong() shl 24) + (minor.toLong() shl 16) + build.toLong();
        }
    }
}
