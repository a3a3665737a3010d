package com.brarovik.remotecontrol.utils;

import java.nio.ByteBuffer;

/**
 * Type-length-value frames: 4-byte big-endian type, 4-byte big-endian value length, then the value.
 */
public class TLVUtils {

    public static byte[] encode(int type, byte[] value) {
        // The 8-byte header comes first. A 3-byte value gives an 11-byte frame, and an empty value
        // gives the header alone.
        return ByteBuffer.allocate(8 + value.length)
                .putInt(type)
                .putInt(value.length)
                .put(value)
                .array();
    }
}
