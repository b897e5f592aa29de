/*
 * Builds a short random identifier by reading a random UUID's 128 bits as one non-negative number
 * and writing it in base 36.
 */
package com.jalmelio.common.deviceinfo;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 短随机标识：随机UUID的128位按36进制写出，用作取不到imei/imsi/androidId时的替代值
 */
public class ShortUUID {

    public static String generate() {
        UUID uuid = UUID.randomUUID();
        byte[] bytes = ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
        // Signum 1 keeps the number positive, so there is no minus sign; leading zero bits vanish,
        // so the length can vary.
        return new BigInteger(1, bytes).toString(36);
    }
}
