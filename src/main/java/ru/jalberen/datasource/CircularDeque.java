/*
 * FIFO byte buffer backed by an ArrayDeque of boxed bytes, following the same read and write
 * contract as CircularBuffer.
 */
package ru.jalberen.datasource;

import java.util.ArrayDeque;

public class CircularDeque extends CircularBuffer {

    private final int capacity;
    private final ArrayDeque<Byte> buffer;

    public CircularDeque() {
        this(10);
    }

    public CircularDeque(int size) {
        this.capacity = size;
        // ArrayDeque treats size only as an initial allocation hint, and capacity() returns it
        // unchanged.
        this.buffer = new ArrayDeque<>(size);
    }

    @Override
    public int capacity() {
        return this.capacity;
    }

    @Override
    protected void doClear() {
        this.buffer.clear();
    }

    @Override
    protected void doWrite(byte[] data, int offset, int length) {
        if (length > 0) {
            for (int i = offset; i < offset + length; i++) {
                // Bytes are appended at the tail in order and read later from the head.
                this.buffer.add(data[i]);
            }
        }
    }

    @Override
    protected int doRead(byte[] buffer, int maxLength) {
        // A read is bounded by maxLength, the array length and the stored count: with 5 bytes
        // stored, maxLength 8 and an array of 3, it reads 3.
        int nMaxLength = Math.min(maxLength, buffer.length);
        int nReadedData = Math.min(this.buffer.size(), nMaxLength);

        if (nReadedData > 0) {
            // Читаем первую часть
            for (int i = 0; i < nReadedData; i++) {
                if (this.buffer.isEmpty()) {
                    return i;
                } else {
                    buffer[i] = this.buffer.pollFirst();
                }
            }
        }

        return nReadedData;
    }

    @Override
    protected int getSize() {
        return this.buffer.size();
    }
}
