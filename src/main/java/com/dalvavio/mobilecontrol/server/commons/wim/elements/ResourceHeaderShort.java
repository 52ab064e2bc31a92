/*
 * Holds one resource descriptor (size, flag byte, offset, original size) and packs it into 24
 * bytes, where the first 8 bytes are shared by a 56-bit size and the flag byte.
 */
package com.dalvavio.mobilecontrol.server.commons.wim.elements;

import java.nio.ByteBuffer;

/**
 * RESHDR_DISK_SHORT (24 bytes, little endian): 7 bytes size and 1 byte flags, offset, original size.
 */
public class ResourceHeaderShort {

    public static final int LENGTH = 24;

    public static final byte FLAG_FREE = 0x1;

    public static final byte FLAG_METADATA = 0x2;

    public static final byte FLAG_COMPRESSED = 0x4;

    public static final byte FLAG_SPANNED = 0x8;

    private static final long SIZE_MASK = 0x00FFFFFFFFFFFFFFL;

    private byte flag;

    private long size;

    private long offset;

    private long origSize;

    public byte getFlag() {
        return flag;
    }

    public void setFlag(final byte flag) {
        this.flag = flag;
    }

    public long getSize() {
        return size;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    public long getOrigSize() {
        return origSize;
    }

    public void setOrigSize(final long origSize) {
        this.origSize = origSize;
    }

    public boolean isCompressed() {
        return (flag & FLAG_COMPRESSED) != 0;
    }

    public void setCompressed(final boolean compressed) {
        if (compressed) {
            flag |= FLAG_COMPRESSED;
        } else {
            // ~FLAG_COMPRESSED is an int; the compound assignment narrows it back to a byte and
            // clears only that bit.
            flag &= ~FLAG_COMPRESSED;
        }
    }

    /**
     * Writes the 24 bytes at the buffer's position; the buffer must be little endian.
     */
    public void write(final ByteBuffer buffer) {
        // The mask drops any size bits above 56. flag & 0xFF stops a negative byte from
        // sign-extending over the size. Example: size 0x1234 with flag 0x2 gives
        // 0x0200000000001234, which is written little endian as 34 12 00 00 00 00 00 02.
        buffer.putLong((size & SIZE_MASK) | ((long) (flag & 0xFF) << 56));
        buffer.putLong(offset);
        buffer.putLong(origSize);
    }
}
