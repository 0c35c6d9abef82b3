/*
 * Strips one framed packet back to its content: bytes before the start marker are skipped, bytes
 * up to the end marker are copied, and each two-byte escape sequence is turned back into the
 * single marker or escape byte it stands for. An empty array comes back when no start marker is
 * found, when an escape is followed by an unknown byte, or when input runs out before the end
 * marker.
 */
package com.dormeto.fitdotlifelib.protocol;

import com.dormeto.fitdotlifelib.protocol.type.CodeConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Decoder {

    public static byte[] decoding(byte[] data){

        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        byte input_data = (byte)bais.read();

        // Data with no start marker decodes to nothing.
        while(input_data != CodeConstants.PC_COMM_START){
            if(bais.available() == 0){
                return baos.toByteArray();
            }
            input_data = (byte)bais.read();
        }

        // The start marker itself is consumed here and never written to the output.
        input_data = (byte)bais.read();

        while(input_data != CodeConstants.PC_COMM_END){

            if(input_data != CodeConstants.PC_COMM_EXCEPTION){

                baos.write(input_data);

            }else{

                // The byte after an escape byte chooses which special byte to restore; the pair
                // yields one output byte.
                input_data = (byte)bais.read();

                if(input_data == CodeConstants.PC_COMM_EXP_START){
                    baos.write(CodeConstants.PC_COMM_START);
                }else if(input_data == CodeConstants.PC_COMM_EXP_END){
                    baos.write(CodeConstants.PC_COMM_END);
                }else if(input_data == CodeConstants.PC_COMM_EXP_EXP){
                    baos.write(CodeConstants.PC_COMM_EXCEPTION);
                }else{

                    // An unknown follow-up byte discards everything decoded so far, so a corrupt
                    // frame yields an empty array.
                    baos.reset();
                    return baos.toByteArray();
                }
            }

            // A frame cut off before its end marker decodes to nothing.
            if(bais.available() == 0){
                baos.reset();
                return baos.toByteArray();
            }
            input_data = (byte)bais.read();
        }

        // The end marker is not written, so the result holds every unescaped byte between the
        // markers, including the trailing checksum byte that Encoder appends.
        byte[] decodingData = baos.toByteArray();

        try {
            // Closing a ByteArrayOutputStream has no effect, so the empty catch never matters.
            baos.close();
        } catch (IOException e) {

        }

        return decodingData;
    }
}
