package com.dalvavio.mobilecontrol.server.commons.wim.elements;

import java.nio.ByteBuffer;

/**
 * RESHDR_DISK, one entry of the lookup table (50 bytes): the short header, part number, reference
 * count and the SHA-1 of the resource.
 */
public class ResourceHeader {

    public static final int LENGTH = 50;

    private ResourceHeaderShort headerShort;

    private short partNumber;

    private int refCount;

    private byte[] hash = new byte[20];

    /**
     * Part 1 of 1, referenced once.
     */
    public void init() {
        partNumber = 1;
        refCount = 1;
    }

    /**
     * A new entry already counts one reference.
     */
    public ResourceHeader() {
        init();
    }

    public ResourceHeaderShort getHeaderShort() {
        return headerShort;
    }

    public void setHeaderShort(final ResourceHeaderShort headerShort) {
        this.headerShort = headerShort;
    }

    public short getPartNumber() {
        return partNumber;
    }

    public int getRefCount() {
        return refCount;
    }

    public void incrRefCount() {
        refCount++;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(final byte[] hash) {
        this.hash = hash;
    }

    /**
     * Writes the 50 bytes at the buffer's position; the buffer must be little endian.
     */
    public void write(final ByteBuffer buffer) {
        // 24 + 2 + 4 + 20 = 50 bytes. headerShort must be set first, otherwise this throws a
        // NullPointerException.
        headerShort.write(buffer);
        buffer.putShort(partNumber);
        buffer.putInt(refCount);
        buffer.put(hash, 0, 20);
    }
}
