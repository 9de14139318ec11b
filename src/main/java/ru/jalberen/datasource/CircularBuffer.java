/*
 * Base for byte FIFO buffers: each public operation delegates to a subclass do method, wrapped in
 * synchronized on lock when safe mode is on. Subclasses supply storage, size and capacity.
 */
package ru.jalberen.datasource;

public abstract class CircularBuffer {

    protected abstract int getSize();

    protected abstract void doClear();
    protected abstract void doWrite(byte[] buffer, int offset, int length);
    protected abstract int doRead(byte[] buffer, int maxLength);

    protected Object lock = null;

    public abstract int capacity();

    public void clear() {
        if (lock != null) {
            synchronized (lock) {
                this.doClear();
            }
        } else {
            this.doClear();
        }
    }

    public int size() {
        if (lock != null) {
            synchronized (lock) {
                return this.getSize();
            }
        } else {
            return this.getSize();
        }
    }

    /**
     * Returns how many bytes were copied to the start of buffer, at most maxLength.
     */
    public int read(byte[] buffer, int maxLength) {
        if (lock != null) {
            synchronized (lock) {
                return this.doRead(buffer, maxLength);
            }
        } else {
            return this.doRead(buffer, maxLength);
        }
    }

    public void write(byte[] buffer, int offset, int length) {
        if (lock != null) {
            synchronized (lock) {
                this.doWrite(buffer, offset, length);
            }
        } else {
            this.doWrite(buffer, offset, length);
        }
    }

    public void write(byte[] buffer, int length) {
        this.write(buffer, 0, length);
    }

    public void setSafe(boolean safe) {
        // Each call with true creates a fresh monitor object; false makes every operation run
        // unsynchronized.
        lock = safe ? new Object() : null;
    }
}
