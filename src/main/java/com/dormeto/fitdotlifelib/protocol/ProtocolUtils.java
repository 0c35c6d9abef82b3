/*
 * Static protocol helpers: a piecewise-linear battery percentage from a voltage split into whole
 * volts and hundredths, a lookup from interval codes to seconds, and conversions between ints and
 * byte arrays in little- or big-endian order.
 */
package com.dormeto.fitdotlifelib.protocol;

import com.dormeto.fitdotlifelib.protocol.type.IntervalType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProtocolUtils {

    public static int calculateBatteryRatio(byte dVoltage, byte dPoint){

        // dPoint counts hundredths of a volt, so dVoltage 3 and dPoint 85 give 3.85.
        float fVoltage = dVoltage + (dPoint * 0.01f);

        if(fVoltage >= 5){
            return 100;
        }else{

            // Percentages at 4.1 V down to 3.0 V in 0.1 V steps; entry i belongs to 4.1 - 0.1*i.
            int[] arrPattern = new int[]{99, 91, 79, 65, 44, 15, 8, 5, 4, 3, 2, 1};

            if(fVoltage > 4.1f)
            {
                return arrPattern[0];
            }
            else if (fVoltage <= 3f)
            {
                return 1;
            }
            else
            {
                // Finds the first step voltage below the reading and interpolates toward the entry
                // above it: 3.85 V first exceeds 3.8 V at i=3, giving 65 + (79-65)*0.5 = 72.
                for (int i = 1; i < 12; i++)
                {
                    float fVoltageV = 4.1f - (0.1f * i);

                    if (fVoltage > fVoltageV)
                    {
                        return Math.round(arrPattern[i] + ((arrPattern[i-1] - arrPattern[i]) * (fVoltage - fVoltageV) / 0.1f));
                    }
                }
            }
        }

        return 1;
    }

    /**
     * Unknown codes return 0.0; the exception in the default branch is caught at once, so callers
     * see no error.
     */
    public static double getIntervalValue(int iInterval){
        double value = 0.0;
        switch(iInterval) {
            case IntervalType.HERTZ_32:
                // HERTZ_32 is one thirty-second of a second.
                value = 0.03125;
                break;
            case IntervalType.SECOND_1:
                value = 1.0;
                break;
            case IntervalType.SECOND_5:
                value = 5.0;
                break;
            case IntervalType.SECOND_10:
                value = 10.0;
                break;
            case IntervalType.SECOND_30:
                value = 30.0;
                break;
            case IntervalType.SECOND_60:
                value = 60.0;
                break;
            default:
                try {
                    throw new Exception("unsupported input");
                } catch (Exception ex) {

                }
                break;
        }
        return value;
    }

    public static int convertToInt(byte[] data){
        // Little-endian: data[0] is the low byte, so {0x34, 0x12} gives 0x1234; only the first two
        // bytes are read.
        return ((data[1] & 0xFF) << 8) + (data[0] & 0xFF);
    }

    /**
     * Writes the low 16 bits high byte first: 0x1234 gives {0x12, 0x34}; higher bits are dropped.
     */
    public static byte[] shortToByteArray(int value){
        byte[] byteArray = new byte[2];
        byteArray[1] = (byte) value;
        byteArray[0] = (byte) (value >> 8);

        return byteArray;
    }

    public static byte[] IntToByteArray(int value){

        // putInt uses the buffer's default big-endian order, so 1 becomes {0, 0, 0, 1}.
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.putInt(value);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.array();
    }

    /**
     * Right-aligns the bytes in a four-byte array, padding zeros on the left, then reads it
     * big-endian: {0x01, 0x02} gives 0x0102; with more than four bytes only the last four count.
     */
    public static int ByteArrayToInt(byte[] bytes) {

        ByteBuffer bb = ByteBuffer.allocate(4);

        byte[] fixByte = new byte[4];
        for(int i = 0; i < 4; i++){
            if(bytes.length + i < 4){
                fixByte[i] = 0x00;
            }else{
                fixByte[i] = bytes[bytes.length + i - 4];
            }

        }
        bb = ByteBuffer.wrap(fixByte);
        bb.order(ByteOrder.BIG_ENDIAN);

        return bb.getInt();

    }

    /**
     * Same right-aligned padding, but read in the given order; with LITTLE_ENDIAN, {0x01, 0x02}
     * pads to {0, 0, 1, 2} and reads as 0x02010000.
     */
    public static int ByteArrayToInt(byte[] bytes, ByteOrder order) {

        ByteBuffer bb = ByteBuffer.allocate(4);

        byte[] fixByte = new byte[4];
        for(int i = 0; i < 4; i++){
            if(bytes.length + i < 4){
                fixByte[i] = 0x00;
            }else{
                fixByte[i] = bytes[bytes.length + i - 4];
            }

        }
        bb = ByteBuffer.wrap(fixByte);
        bb.order(order);

        return bb.getInt();

    }

}
