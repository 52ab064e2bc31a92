/*
 * Models the fixed WIM header and serializes it as a 208-byte block. init fills the GUID from a
 * random UUID and sets one part of one image. The setters swap in the offset table and XML
 * resource headers. write then emits every field in a fixed order and hands each resource header
 * to ResourceHeaderShort.write.
 */
package com.dalvavio.mobilecontrol.server.commons.wim.elements;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The 208-byte WIM header (WIM_HEADER_V1_PACKED), little endian.
 */
public class Header {

    public static final int LENGTH = 208;

    public static final byte[] IMAGE_TAG = "MSWIM\0\0\0".getBytes(StandardCharsets.US_ASCII);

    public static final int VERSION = 0x10D00;

    public static final int FLAG_COMPRESSION = 0x2;

    private int flags;

    private int compressionSize;

    /**
     * The GUID is written as raw bytes, so its byte order is set in init and not by the order of
     * the output buffer.
     */
    private byte[] guid = new byte[16];

    private short partNumber;

    private short totalParts;

    private int imageCount;

    private ResourceHeaderShort offsetTable = new ResourceHeaderShort();

    private ResourceHeaderShort xmlData = new ResourceHeaderShort();

    /**
     * bootMetadata and integrity have no setter in this class, so they stay all-zero and are
     * written as 24 zero bytes each.
     */
    private ResourceHeaderShort bootMetadata = new ResourceHeaderShort();

    private int bootIndex;

    private ResourceHeaderShort integrity = new ResourceHeaderShort();

    /**
     * A single part image with one image and a random GUID.
     */
    public void init() {
        final UUID uuid = UUID.randomUUID();
        // wrap gives a big-endian buffer, so the most significant byte of the UUID lands first in
        // guid.
        final ByteBuffer guidBuffer = ByteBuffer.wrap(guid);
        guidBuffer.putLong(uuid.getMostSignificantBits());
        guidBuffer.putLong(uuid.getLeastSignificantBits());
        partNumber = 1;
        totalParts = 1;
        imageCount = 1;
        bootIndex = 0;
    }

    /**
     * Marks the resources as stored uncompressed.
     */
    public void setNoCompressionFlags() {
        // Clears only the compression bit; any other flag bits stay set.
        flags &= ~FLAG_COMPRESSION;
        compressionSize = 0;
    }

    public int getFlags() {
        return flags;
    }

    public int getCompressionSize() {
        return compressionSize;
    }

    public int getImageCount() {
        return imageCount;
    }

    public ResourceHeaderShort getOffsetTable() {
        return offsetTable;
    }

    public void setOffsetTable(final ResourceHeaderShort offsetTable) {
        this.offsetTable = offsetTable;
    }

    public ResourceHeaderShort getXmlData() {
        return xmlData;
    }

    public void setXmlData(final ResourceHeaderShort xmlData) {
        this.xmlData = xmlData;
    }

    /**
     * Writes the 208 bytes at the buffer's position; the buffer must be little endian.
     */
    public void write(final ByteBuffer buffer) {
        // Byte count: tag 8, four ints 16, GUID 16, two shorts 4, image count 4, four resource
        // headers 96, boot index 4, padding 60, giving 208, which is LENGTH.
        buffer.put(IMAGE_TAG);
        buffer.putInt(LENGTH);
        buffer.putInt(VERSION);
        buffer.putInt(flags);
        buffer.putInt(compressionSize);
        buffer.put(guid);
        buffer.putShort(partNumber);
        buffer.putShort(totalParts);
        buffer.putInt(imageCount);
        offsetTable.write(buffer);
        xmlData.write(buffer);
        bootMetadata.write(buffer);
        buffer.putInt(bootIndex);
        integrity.write(buffer);
        // 60 unused bytes
        buffer.put(new byte[60]);
    }
}
