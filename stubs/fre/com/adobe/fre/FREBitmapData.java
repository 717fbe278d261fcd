// Stand-in for the AIR runtime (com.adobe.fre), which only the AIR host provides.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An ActionScript BitmapData: 32-bit ARGB pixels, laid out in memory as B, G, R, A bytes. The bits
 * can be read only between acquire() and release().
 */
public class FREBitmapData extends FREObject {

    private final int width;
    private final int height;
    private boolean acquired;

    private FREBitmapData(int width, int height, ByteBuffer bits) {
        super(bits);
        this.width = width;
        this.height = height;
    }

    /** A bitmap of the given size, every pixel the colour argb (0xAARRGGBB). */
    public static FREBitmapData newBitmapData(int width, int height, int argb) throws FREWrongThreadException {
        ByteBuffer bits = ByteBuffer.allocate(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < width * height; i++) {
            bits.putInt(i * 4, argb);
        }
        return new FREBitmapData(width, height, bits);
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = true;
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = false;
    }

    public int getWidth() throws FREInvalidObjectException, FREWrongThreadException {
        return width;
    }

    public int getHeight() throws FREInvalidObjectException, FREWrongThreadException {
        return height;
    }

    public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException {
        if (!acquired) {
            throw new IllegalStateException("BitmapData not acquired");
        }
        return (ByteBuffer) value;
    }
}
