/*
 * Compresses one frame of indexed-color bytes with GIF variable-width LZW. encodeStart writes the
 * minimum code size byte, resets the read cursor, runs encode and ends with a zero-length block.
 * encode walks the pixels through an open-addressed hash of (prefix code, next byte) pairs and
 * passes codes to output. output packs them least-significant bit first into accumBuf, which
 * addByte and flushBuffer emit as length-prefixed sub-blocks. Code width, table and bit
 * accumulator are instance fields these methods share.
 */
package com.torrerio.services.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class: LZWEncoder Description: 将每一帧图片压缩成 GIF 格式
 *
 */
class LZWEncoder {

    /**
     * Codes never exceed 12 bits; maxMaxCode, 4096, caps the number of table entries.
     */
    static final int maxBits = 12;
    static final int hashSize = 5003;
    /** int 型 EOF **/
    private static final  int eof = -1;
    private int width;
    private int height;
    private byte[] pixels;
    private int colorDepth;

    int initBits = maxBits;
    int maxMaxCode = 1 << maxBits;

    /**
     * hashKeys holds each slot's packed key, or -1 when empty; codeTable holds the code assigned
     * in that slot.
     */
    int[] hashKeys = new int[hashSize];
    int[] codeTable = new int[hashSize];

    int tableSize = hashSize;
    int freeEnt = 0;
    boolean clearFlag = false;
    int initCodeSize;
    int codeSize;
    int maxCode;
    int clearCode;
    int endCode;
    int curAccum = 0;
    int bitCount = 0;

    /**
     * masks[n] keeps the low n bits; output uses it to drop bits already written out.
     */
    int masks[] = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

    int bufCount;
    byte[] accumBuf = new byte[256];

    /** 剩余下次未读的像素数 **/
    private int remaining;
    /** 下次读取像素的位置 **/
    private int byteOffset;

    LZWEncoder(int width, int height, byte[] pixels, int colorDepth) {
        this.width = width;
        this.height = height;
        this.pixels = pixels.clone();
        // GIF requires a minimum code size of at least 2, so a depth of 1 is raised to 2.
        this.colorDepth = Math.max(2, colorDepth);
    }

    void addByte(byte b, java.io.OutputStream outs) throws IOException {
        accumBuf[bufCount++] = b;
        // Flushing at 254 keeps each sub-block within what its one-byte length prefix can express.
        if (bufCount >= 254) {
            flushBuffer(outs);
        }
    }

    /**
     * Called when the table is full: it emits a clear code and restarts code assignment, and
     * clearFlag makes the next output call reset codeSize.
     */
    void flushClear(OutputStream outs) throws IOException {
        clearHash(tableSize);
        freeEnt = clearCode + 2;
        clearFlag = true;
        output(clearCode, outs);
    }

    void clearHash(int hsize) {
        for (int i = 0; i < hsize; ++i) {
            hashKeys[i] = -1;
        }
    }

    void encode(int initCodeSize, OutputStream os) throws IOException {
        int shakeCount = 0;
        int ent;
        clearFlag = false;
        this.initCodeSize = initCodeSize;
        codeSize = this.initCodeSize;
        maxCode = maxCodeFor(codeSize);
        // Example with colorDepth 8: initCodeSize 9, clearCode 256, endCode 257, first new code
        // 258, maxCode 511.
        clearCode = 1 << (initCodeSize - 1);
        endCode = clearCode + 1;
        freeEnt = clearCode + 2;
        bufCount = 0;
        ent = readPixel();
        // With tableSize 5003 the loop runs four times (5003, 10006, 20012, 40024), giving
        // shakeCount 4, so (pixel << 4) ^ ent stays below 4096 for 8-bit pixels and 12-bit codes.
        for (int fcode_temp = tableSize; fcode_temp < 65536; fcode_temp *= 2) {
            ++shakeCount;
        }
        shakeCount = 8 - shakeCount;
        int complement = tableSize;
        clearHash(complement);
        output(clearCode, os);
        int fcode, index, pixel;
        outer_loop: while ((pixel = readPixel()) != eof) {
            // The pixel is placed above the 12-bit prefix, so each (prefix, pixel) pair gets a
            // distinct key.
            fcode = (int) ((pixel << initBits) + ent);
            index = (pixel << shakeCount) ^ ent;
            if (hashKeys[index] == fcode) {
                ent = codeTable[index];
                continue;
            } else if (hashKeys[index] >= 0) {
                // On a collision the probe steps backward by disp, wrapping around. It stops on a
                // match or on an empty slot, and an empty slot is where the new entry is stored.
                int disp = complement - index;
                if (index == 0) {
                    disp = 1;
                }
                do {
                    if ((index -= disp) < 0) {
                        index += complement;
                    }
                    if (hashKeys[index] == fcode) {
                        ent = codeTable[index];
                        continue outer_loop;
                    }
                } while (hashKeys[index] >= 0);
            }
            // With no match, the current prefix is emitted and a new string starts with this
            // pixel.
            output(ent, os);
            ent = pixel;
            if (freeEnt < maxMaxCode) {
                codeTable[index] = freeEnt++;
                hashKeys[index] = fcode;
            } else {
                flushClear(os);
            }
        }
        // Put out the final code.
        output(ent, os);
        output(endCode, os);
    }

    void encodeStart(java.io.OutputStream os) throws IOException {
        os.write(colorDepth);
        // pixels must hold at least width * height bytes.
        remaining = width * height;
        byteOffset = 0;
        encode(colorDepth + 1, os);
        os.write(0);
    }

    void flushBuffer(java.io.OutputStream outs) throws IOException {
        if (bufCount > 0) {
            outs.write(bufCount);
            outs.write(accumBuf, 0, bufCount);
            bufCount = 0;
        }
    }

    final int maxCodeFor(int n_bits) {
        return (1 << n_bits) - 1;
    }

    private int readPixel() {
        if (remaining == 0) {
            return eof;
        }
        --remaining;
        return pixels[byteOffset++] & 0xff;
    }

    void output(int code, OutputStream outs) throws IOException {
        // New code bits are ORed above the pending bitCount bits, and whole bytes leave from the
        // low end.
        curAccum &= masks[bitCount];
        if (bitCount > 0) {
            curAccum |= (code << bitCount);
        } else {
            curAccum = code;
        }
        bitCount += codeSize;
        while (bitCount >= 8) {
            addByte((byte) (curAccum & 0xff), outs);
            curAccum >>= 8;
            bitCount -= 8;
        }
        // The width grows only after a code is written, once freeEnt passes maxCode; at 12 bits
        // maxCode becomes 4096, so no further growth happens until a clear.
        if (freeEnt > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = maxCodeFor(codeSize = initCodeSize);
                clearFlag = false;
            } else {
                ++codeSize;
                if (codeSize == initBits) {
                    maxCode = maxMaxCode;
                } else {
                    maxCode = maxCodeFor(codeSize);
                }
            }
        }
        // After the end code, any partial byte is written out and the buffer is flushed.
        if (code == endCode) {
            while (bitCount > 0) {
                addByte((byte) (curAccum & 0xff), outs);
                curAccum >>= 8;
                bitCount -= 8;
            }
            flushBuffer(outs);
        }
    }
}
