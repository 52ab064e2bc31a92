package com.dalvavio.mobilecontrol.server.commons.wim.elements;

import com.dalvavio.mobilecontrol.server.commons.wim.tools.WindowsFileTime;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * A directory entry of the image metadata (DIRENTRY). Fixed part of 102 bytes, then the UTF-16LE
 * file name with a 2-byte terminator; the entry is padded to its length.
 */
public class DirEntry {

    /**
     * Compared bitwise against the attribute field.
     */
    public static final int FILE_ATTRIBUTE_DIRECTORY = 0x10;

    private final boolean directory;

    private final byte[] fileData;

    private int offset;

    private long length;

    private int attribute;

    private int securityId;

    private long childrenOffset;

    private long creationTime;

    private long lastAccessTime;

    private long lastWriteTime;

    private byte[] hash = new byte[20];

    private byte[] fileName = new byte[0];

    /**
     * @param directory true for a directory, which has no data
     * @param fileData  the content of a file, null for a directory
     */
    public DirEntry(final boolean directory, final byte[] fileData) {
        this.directory = directory;
        this.fileData = fileData;
    }

    /**
     * No security descriptor; all three times are now.
     */
    public void init() {
        // -1 stands for no security descriptor, matching the empty SecurityBlock. Length, offset
        // and name stay unset and must be filled in before write.
        securityId = -1;
        final long now = WindowsFileTime.fromJavaTime(System.currentTimeMillis());
        creationTime = now;
        lastAccessTime = now;
        lastWriteTime = now;
    }

    public boolean isDirectory() {
        return directory;
    }

    public ByteBuffer getFileData() {
        // Wraps the same array on each call, so writes through the buffer change this entry's
        // data.
        return fileData == null ? null : ByteBuffer.wrap(fileData);
    }

    public long getFileLength() {
        // A directory (null data) counts as zero bytes.
        return fileData == null ? 0L : fileData.length;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * @param offset position of this entry in the metadata resource
     */
    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public int getLength() {
        // The length is only set through the int setter, so the cast loses nothing.
        return (int) length;
    }

    public void setLength(final int length) {
        this.length = length;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(final int attribute) {
        this.attribute = attribute;
    }

    public long getChildrenOffset() {
        return childrenOffset;
    }

    public void setChildrenOffset(final long childrenOffset) {
        this.childrenOffset = childrenOffset;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(final byte[] hash) {
        this.hash = hash;
    }

    public void setFileName(final String name) throws UnsupportedEncodingException {
        this.fileName = name.getBytes("UTF-16LE");
    }

    /**
     * @return the length of the UTF-16LE file name in bytes, without terminator
     */
    public int getFileNameLength() {
        return fileName.length;
    }

    /**
     * Writes the entry at its offset in the (little endian) metadata buffer.
     */
    public void write(final ByteBuffer buffer) {
        // Absolute positioning lets entries be written in any order. Byte order comes from the
        // buffer.
        buffer.position(offset);
        buffer.putLong(length);
        buffer.putInt(attribute);
        buffer.putInt(securityId);
        buffer.putLong(childrenOffset);
        // two unused 8-byte fields
        buffer.putLong(0L);
        buffer.putLong(0L);
        buffer.putLong(creationTime);
        buffer.putLong(lastAccessTime);
        buffer.putLong(lastWriteTime);
        // The hash must hold at least 20 bytes, otherwise put throws.
        buffer.put(hash, 0, 20);
        // reparse tag / unknown, then hard link group id
        buffer.putInt(0);
        buffer.putLong(0L);
        // number of alternate streams, short name length, file name length
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        // The cast keeps the low 16 bits, so names must stay below 32768 bytes.
        buffer.putShort((short) fileName.length);
        // An empty name (root) gets no terminator. For "ab": 102 + 4 + 2 = 108 bytes before
        // padding.
        if (fileName.length > 0) {
            buffer.put(fileName);
            buffer.putShort((short) 0);
        }
        // padding up to the entry length
        while (buffer.position() < offset + length) {
            buffer.put((byte) 0);
        }
    }
}
