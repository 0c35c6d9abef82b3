/*
 * Builds a frame from a start marker, each content byte escaped so that no marker or escape byte
 * appears inside, a one-byte additive checksum of the unescaped bytes, and an end marker. The
 * two-argument form puts a command byte before the data, and the one-byte form sends the command
 * as the whole content; Decoder reverses the escaping.
 */
package com.dormeto.fitdotlifelib.protocol;

import com.dormeto.fitdotlifelib.protocol.type.CodeConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Encoder {
    public static byte[] encoding(byte command, byte[] data){

        ByteArrayOutputStream baos = null;

        try {

            // The checksum is the byte-wide sum of the raw bytes, wrapping on overflow: command
            // 0x10 with data {0xF5, 0x02} sums to 0x107, kept as 0x07.
            byte checksum = 0;
            baos = new ByteArrayOutputStream();

            baos.write(CodeConstants.PC_COMM_START);
            // write(byte[]) is declared by OutputStream to throw IOException, which is why the
            // body sits in a try block.
            baos.write(escape(command));

            checksum += command;

            for(int index = 0; index < data.length; index++){
                checksum += data[index];
                baos.write(escape(data[index]));
            }

            // The checksum is escaped as well, because its value can equal a marker or the escape
            // byte.
            baos.write(escape(checksum));

            baos.write(CodeConstants.PC_COMM_END);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return baos.toByteArray();
    }

    public static byte[] encoding(byte command){
        // Treats the command as one-byte data, so the checksum equals the command byte.
        return encoding(new byte[]{command});
    }

    public static byte[] encoding(byte[] data){

        ByteArrayOutputStream baos = null;
        byte checksum = 0;

        try {

            baos = new ByteArrayOutputStream();
            baos.write(CodeConstants.PC_COMM_START);

            for(int index = 0; index < data.length; index++){
                checksum += data[index];
                baos.write(escape(data[index]));
            }

            baos.write(escape(checksum));

            baos.write(CodeConstants.PC_COMM_END);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return baos.toByteArray();
    }

    /**
     * Maps each of the three special bytes to the escape byte followed by a code for it; any other
     * byte passes through alone.
     */
    private static byte[] escape(byte data){

        if(data == CodeConstants.PC_COMM_START){
            return new byte[]{CodeConstants.PC_COMM_EXCEPTION,CodeConstants.PC_COMM_EXP_START};
        }else if(data == CodeConstants.PC_COMM_END){
            return new byte[]{CodeConstants.PC_COMM_EXCEPTION,CodeConstants.PC_COMM_EXP_END};
        }else if(data == CodeConstants.PC_COMM_EXCEPTION){
            return new byte[]{CodeConstants.PC_COMM_EXCEPTION,CodeConstants.PC_COMM_EXP_EXP};
        }else{
            return new byte[]{data};
        }

    }
}
