package com.dalvavio.mobilecontrol.server.commons.wim.elements;

import java.nio.ByteBuffer;

/**
 * The security data at the start of the metadata resource, here without descriptors: total length
 * 8 and no entries.
 */
public class SecurityBlock {

    /**
     * Two ints: the total length and the entry count.
     */
    public static final int EMPTY_LENGTH = 8;

    private int totalLength;

    private int numEntries;

    public void init() {
        totalLength = EMPTY_LENGTH;
        numEntries = 0;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getNumEntries() {
        return numEntries;
    }

    /**
     * Writes the block at the start of the buffer; the buffer must be little endian.
     */
    public void write(final ByteBuffer buffer) {
        // Always overwrites bytes 0 to 7, so directory entries must start at or after totalLength.
        buffer.position(0);
        buffer.putInt(totalLength);
        buffer.putInt(numEntries);
    }
}
