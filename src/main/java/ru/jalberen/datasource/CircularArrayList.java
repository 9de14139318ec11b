/*
 * Fixed-size byte ring buffer that keeps the newest bytes, overwriting the oldest when a write
 * overflows. nStartPos and nEndPos are the inclusive indexes of the oldest and newest stored byte,
 * both -1 when empty, and getSize derives the count from them. doWrite and doRead each copy in up
 * to two parts, split at the array end.
 */
package ru.jalberen.datasource;

public class CircularArrayList extends CircularBuffer {

    private byte[] vData;
    private int nStartPos;
    private int nEndPos;

    public CircularArrayList() {
        this(10);
    }

    public CircularArrayList(int size) {
        this.vData = new byte[size];
        this.nEndPos = this.nStartPos = -1;
    }

    @Override
    public int capacity() {
        return this.vData.length;
    }

    @Override
    protected void doClear() {
        this.nEndPos = this.nStartPos = -1;
    }

    @Override
    protected void doWrite(byte[] buffer, int offset, int length) {
        int nMaxLength = this.vData.length;
        int nOldSize = this.getSize();
        int nBuffLength = Math.min(length, nMaxLength);
        int nDelta = 0;

        if (length > nMaxLength) {
            // Only the last capacity bytes of an oversized write are kept; nDelta skips the
            // leading ones.
            nDelta = length - nMaxLength;
        }

        // First free slot after the newest byte; an empty buffer's -1 gives slot 0.
        int nNewEndPos = (this.nEndPos + 1) % nMaxLength;
        int nPart1 = Math.min(nMaxLength - nNewEndPos, nBuffLength);
        int nPart2 = Math.max(0, nBuffLength - nPart1);

        if (nPart1 > 0) {
            // Заполняем первую часть
            for (int i = 0; i < nPart1; i++) {
                this.vData[nNewEndPos + i] = buffer[offset + nDelta + i];
            }
        }

        if (nPart2 > 0) {
            // Заполняем вторую часть
            for (int i = 0; i < nPart2; i++) {
                this.vData[i] = buffer[offset + nDelta + nPart1 + i];
            }
        }

        // Перемещаем указатели
        this.nEndPos = (this.nEndPos + nBuffLength) % nMaxLength;

        // Example with capacity 10 holding 4 bytes in slots 0..3, then writing 8: slots 4..9 and
        // 0..1 are filled, nEndPos becomes 1, and since 4+8 exceeds 10, nStartPos moves to 2,
        // giving size 10.
        if (nOldSize + length > nMaxLength) {
            // Перезаписываем данные в кольцевом буффере
            this.nStartPos = (this.nEndPos + 1) % nMaxLength;
        }

        // The first write into an empty buffer starts reading at slot 0; a zero-length write
        // leaves both indexes at -1.
        if (this.nStartPos < 0 && nBuffLength > 0) {
            // Записали что-то у кольцевой буфер
            this.nStartPos = 0;
        }
    }

    @Override
    protected int doRead(byte[] buffer, int maxLength) {
        int nMaxLength = this.vData.length;
        int nDataLength = this.size();
        int nBuffLength = Math.min(nDataLength, maxLength);

        if (nBuffLength == 0) {
            return 0;
        }

        // nStartPos is at least 0 here, because a non-empty buffer always has both indexes set.
        int nPart1 = Math.min(nBuffLength, nMaxLength - this.nStartPos);
        int nPart2 = Math.max(0, nBuffLength - nPart1);

        if (nPart1 > 0) {
            // Читаем первую часть
            for (int i = 0; i < nPart1; i++) {
                buffer[i] = this.vData[this.nStartPos + i];
            }
        }

        if (nPart2 > 0) {
            // Читаем вторую часть
            for (int i = 0; i < nPart2; i++) {
                buffer[nPart1 + i] = this.vData[i];
            }
        }

        // Перемещаем  указатель начала чтения
        this.nStartPos = (this.nStartPos + nBuffLength) % nMaxLength;

        int nReadedData = nPart1 + nPart2;

        // Resetting to -1 is needed because after a full read nStartPos sits one past nEndPos,
        // which getSize would count as a full buffer; clear re-enters the same lock in safe mode.
        if (nDataLength == nBuffLength) {
            // Все данные прочитаны, очищаем буффер
            this.clear();
        }

        return nReadedData;
    }

    @Override
    protected int getSize() {
        int nMaxLength = this.vData.length;
        int nPos1 = this.nEndPos;
        int nPos2 = this.nStartPos;

        if (nPos1 < 0 || nPos2 < 0) {
            // Нет данных для чтения
            return 0;
        }

        // The data wraps past the array end, so nEndPos is unrolled by one capacity: start 8 and
        // end 1 in 10 slots gives 11-8+1=4.
        if (nPos1 < nPos2) {
            // Переходим на новый круг
            nPos1 = this.nEndPos + nMaxLength;
        }

        return nPos1 - nPos2 + 1;
    }
}
