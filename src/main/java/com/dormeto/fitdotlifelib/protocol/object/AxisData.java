/*
 * Unpacks three 12-bit two's-complement axis readings packed into five bytes: x from the low
 * nibble of byte 0 and all of byte 1, y from byte 2 and the high nibble of byte 3, z from the low
 * nibble of byte 3 and all of byte 4.
 */
package com.dormeto.fitdotlifelib.protocol.object;

public class AxisData {

    public static final int LENGTH = 5;

    private short xAxis;
    private short yAxis;
    private short zAxis;

    public AxisData(byte[] data) {

        // Bit 11 of the 12-bit value is the sign; subtracting 4096 maps 0xFFF to -1 and 0x800 to
        // -2048.
        int sign = (data[0] & 0x08) > 0 ? 1 : 0;
        int part1 = ((data[0] & 0x0F) << 8);
        int part2 = (data[1] & 0xFF);

        if (sign == 1) {
            xAxis = (short) (part1 + part2 - 4096);
        } else {
            xAxis = (short) (part1 + part2);
        }

        sign = (data[2] & 0x80) > 0 ? 1 : 0;
        // For y, byte 2 holds the top eight bits, so its highest bit is the sign.
        part1 = ((data[2] & 0xFF) << 4);
        part2 = (data[3] & 0xF0) >> 4;
        if (sign == 1) {
            yAxis = (short) (part1 + part2 - 4096);
        } else {
            yAxis = (short) (part1 + part2);
        }

        sign = (data[3] & 0x08) > 0 ? 1 : 0;
        part1 = ((data[3] & 0x0F) << 8);
        part2 = (data[4] & 0xFF);
        if (sign == 1) {
            zAxis = (short) (part1 + part2 - 4096);
        } else {
            zAxis = (short) (part1 + part2);
        }
    }

    public short getX() {
        return xAxis;
    }

    public short getY() {
        return yAxis;
    }

    public short getZ() {
        return zAxis;
    }
}
