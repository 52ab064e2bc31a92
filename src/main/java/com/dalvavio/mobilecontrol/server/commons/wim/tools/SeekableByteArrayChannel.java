package com.dalvavio.mobilecontrol.server.commons.wim.tools;

import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;
import java.util.Arrays;

/**
 * A growing in-memory byte channel. Besides sequential writes it hands out buffers on a region of
 * the underlying array (map), whose position counts from the start of the channel.
 */
public class SeekableByteArrayChannel implements SeekableByteChannel {

    private byte[] data;

    private int size;

    private int position;

    private boolean open = true;

    public SeekableByteArrayChannel() {
        // Initial capacity only; size starts at 0.
        this.data = new byte[4096];
    }

    @Override
    public int read(final ByteBuffer dst) throws ClosedChannelException {
        ensureOpen();
        final int available = size - position;
        if (available <= 0) {
            // Also returns -1 when the position was set beyond size.
            return -1;
        }
        final int n = Math.min(available, dst.remaining());
        dst.put(data, position, n);
        position += n;
        return n;
    }

    @Override
    public int write(final ByteBuffer src) throws ClosedChannelException {
        ensureOpen();
        final int n = src.remaining();
        // After a seek past size, the gap up to position is counted in size with whatever the
        // array holds there.
        ensureCapacity(position + n);
        src.get(data, position, n);
        position += n;
        size = Math.max(size, position);
        return n;
    }

    @Override
    public long position() throws ClosedChannelException {
        ensureOpen();
        return position;
    }

    @Override
    public SeekableByteArrayChannel position(final long newPosition) throws ClosedChannelException {
        ensureOpen();
        // Positions are array indexes, so they are limited to the int range.
        if (newPosition < 0 || newPosition > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("invalid position " + newPosition);
        }
        this.position = (int) newPosition;
        return this;
    }

    @Override
    public long size() throws ClosedChannelException {
        ensureOpen();
        return size;
    }

    @Override
    public SeekableByteArrayChannel truncate(final long newSize) throws ClosedChannelException {
        ensureOpen();
        // Never grows the channel and leaves the cut bytes in the array.
        if (newSize < size) {
            size = (int) newSize;
        }
        if (position > size) {
            position = size;
        }
        return this;
    }

    /**
     * Returns a buffer on the bytes [pos, pos + length) of the channel, growing it as needed. The
     * buffer's position starts at pos, so after writing, position() is an offset in the channel.
     * Writes through the buffer land in the channel until the channel grows again.
     */
    public ByteBuffer map(final int pos, final int length) throws ClosedChannelException {
        ensureOpen();
        // Mapping alone extends size, even if nothing is written into the buffer.
        ensureCapacity(pos + length);
        size = Math.max(size, pos + length);
        // The buffer has position pos, limit pos + length and shares the current array.
        return ByteBuffer.wrap(data, pos, length);
    }

    /**
     * Returns a copy of the channel's content (size bytes).
     */
    public byte[] getUnderlyingBytes() {
        // A copy, so later writes do not change the result.
        return Arrays.copyOf(data, size);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() {
        open = false;
    }

    private void ensureOpen() throws ClosedChannelException {
        if (!open) {
            throw new ClosedChannelException();
        }
    }

    private void ensureCapacity(final int required) {
        if (required > data.length) {
            // Doubles at least. From 4096: required 5000 gives 8192, required 10000 gives 10000.
            data = Arrays.copyOf(data, Math.max(required, data.length * 2));
        }
    }
}
