/*
 * Unit tests for the protocol library: frame encoding and decoding with escapes and a trailing
 * byte-sum checksum, TimeInfo's calendar arithmetic, ordering and byte layout, ProtocolUtils'
 * number conversions, and fixed-offset parsing of system info, serial codes, extended headers,
 * user info and axis samples. Each test builds its input inline and asserts exact bytes or values,
 * so the tests share no state.
 */
package com.dormeto.fitdotlifelib.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormeto.fitdotlifelib.protocol.object.AxisData;
import com.dormeto.fitdotlifelib.protocol.object.ExtendHeader;
import com.dormeto.fitdotlifelib.protocol.object.SerialCode;
import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Request;
import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Response;
import com.dormeto.fitdotlifelib.protocol.object.TimeInfo;
import com.dormeto.fitdotlifelib.protocol.object.UserInfo;

import java.util.Calendar;

import org.junit.Test;

public class ProtocolTest {

    @Test
    public void bytesThatNeedEscapingSurviveTheRoundTrip() {
        byte[] data = {0x21, (byte) 0xF5, (byte) 0xFA, (byte) 0xF3, 0x10};
        byte[] encoded = Encoder.encoding(data);
        // 0xF5, 0xFA and 0xF3 each become 0xF3 followed by 0x00, 0x01 or 0x02, and 0x13 is the low
        // byte of the data's sum: 0x21+0xF5+0xFA+0xF3+0x10 = 0x313.
        assertArrayEquals(new byte[]{(byte) 0xF5, 0x21, (byte) 0xF3, 0x00, (byte) 0xF3, 0x01, (byte) 0xF3, 0x02, 0x10,
                0x13, (byte) 0xFA}, encoded);
        // Decoding removes the markers and escapes but keeps the checksum as the last byte.
        assertArrayEquals(new byte[]{0x21, (byte) 0xF5, (byte) 0xFA, (byte) 0xF3, 0x10, 0x13}, Decoder.decoding(encoded));
        assertArrayEquals(Encoder.encoding(new byte[]{0x04, 0x01}), Encoder.encoding((byte) 0x04, new byte[]{0x01}));
    }

    @Test
    public void aBadEscapeDecodesToNothing() {
        // After the 0xF3 escape only 0x00 to 0x02 are expected, so 0x07 makes the whole frame
        // decode to an empty array.
        assertArrayEquals(new byte[0], Decoder.decoding(new byte[]{(byte) 0xF5, 0x01, (byte) 0xF3, 0x07, 0x02, (byte) 0xFA}));
    }

    /**
     * The timeout turns a decode that never returns on unframed input into a failure instead of a
     * stalled run.
     */
    @Test(timeout = 5000)
    public void dataWithoutAStartOrAnEndMarkerDecodesToNothing() {
        assertArrayEquals(new byte[0], Decoder.decoding(new byte[]{0x21, 0x13}));
        assertArrayEquals(new byte[0], Decoder.decoding(new byte[]{(byte) 0xF5, 0x21, 0x13}));
    }

    @Test
    public void addSecondCarriesAcrossMonthAndYearEnds() {
        TimeInfo january = new TimeInfo("2026-01-31 23:59:50");
        // 23:59:50 plus 15 s crosses midnight to 00:00:05, and the day carries from January 31
        // into February 1.
        january.addSecond(15);
        assertEquals("2026-02-01 00:00:05", january.getTimeString());

        TimeInfo april = new TimeInfo("2026-04-30 23:59:59");
        april.addSecond(1);
        assertEquals("2026-05-01", april.getDateString());

        TimeInfo december = new TimeInfo("2026-12-31 23:59:59");
        december.addSecond(1);
        assertEquals("2027-01-01 00:00:00", december.getTimeString());
    }

    @Test
    public void timeInfoKeepsTheYearAsAnOffsetFrom2010() {
        TimeInfo time = new TimeInfo("2015-03-07 12:05:09");
        // The year byte is 2015 - 2010 = 5, followed by month, day, a zero byte, then hour, minute
        // and second.
        assertArrayEquals(new byte[]{5, 3, 7, 0, 12, 5, 9}, time.getBytes());
        assertEquals(time.getTimeString(), new TimeInfo(time.getMilliSecond()).getTimeString());
        assertEquals(true, new TimeInfo("2015-03-07").before(time));
    }

    @Test
    public void februaryHasItsTwentyNinthInLeapYearsOnly() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.FEBRUARY, 28, 12, 0, 0);
        TimeInfo leap = new TimeInfo(calendar.getTimeInMillis());
        // 86400 s is one day, and 2024 is a leap year, so February 28 moves to February 29.
        leap.addSecond(86400);
        assertEquals("2024-02-29 12:00:00", leap.getTimeString());

        TimeInfo common = new TimeInfo("2024-12-31 23:59:59");
        common.addSecond(1);
        // The year 2025 comes from the carry above, so the leap check has to use the rolled-over
        // year: 2025-02-28 plus one day is March 1.
        common.setMonth(2);
        common.setDay(28);
        common.addSecond(86400);
        assertEquals("2025-03-01 00:00:00", common.getTimeString());
    }

    @Test
    public void timeInfoOrdersByTheLargestFieldAndCopiesItsOwnBytes() {
        TimeInfo lateEvening = new TimeInfo("2026-03-06 23:59:59");
        TimeInfo midnight = new TimeInfo("2026-03-07 00:00:00");
        // Day 6 against day 7 decides the order although 23:59:59 is later than 00:00:00.
        assertTrue(lateEvening.before(midnight));
        assertFalse(midnight.before(lateEvening));

        TimeInfo copy = midnight.copyCurrentValue();
        copy.addSecond(60);
        assertEquals("2026-03-07 00:01:00", copy.getTimeString());
        assertEquals("2026-03-07 00:00:00", midnight.getTimeString());
    }

    @Test
    public void protocolUtilsConvertNumbersAndVoltages() {
        // The two bytes are volts and hundredths: 4.05 V gives 95 percent, 5.00 V gives 100 and
        // 3.00 V gives 1.
        assertEquals(95, ProtocolUtils.calculateBatteryRatio((byte) 4, (byte) 5));
        assertEquals(100, ProtocolUtils.calculateBatteryRatio((byte) 5, (byte) 0));
        assertEquals(1, ProtocolUtils.calculateBatteryRatio((byte) 3, (byte) 0));
        assertEquals(10.0, ProtocolUtils.getIntervalValue(3), 0);
        assertEquals(0.0, ProtocolUtils.getIntervalValue(9), 0);
        // IntToByteArray and ByteArrayToInt put the high byte first, while convertToInt reads low
        // byte first: {1, 2} is 0x0102 one way and 0x0201 the other.
        assertArrayEquals(new byte[]{0, 1, 2, 3}, ProtocolUtils.IntToByteArray(0x010203));
        assertEquals(0x0102, ProtocolUtils.ByteArrayToInt(new byte[]{1, 2}));
        assertEquals(0x0201, ProtocolUtils.convertToInt(new byte[]{1, 2}));
        assertArrayEquals(new byte[]{0x02, 0x00}, ProtocolUtils.shortToByteArray(512));
    }

    @Test
    public void systemInfoAndSerialCodeSitAtTheirOffsets() {
        SystemInfo_Request request = new SystemInfo_Request();
        request.setWearingPosition(2);
        request.setActivitySavingInterval(3);
        SystemInfo_Response response = new SystemInfo_Response();
        response.setSerialCode(new SerialCode("FM0125A001".getBytes()));
        response.setSystemInfo(request);
        assertEquals(2, response.getBytes()[16]);
        assertEquals(3, response.getSystemInfo().getActivitySavingInterval());

        SerialCode serial = response.getSerialCode();
        // In "FM0125A001" the category is the first character, the manufacturing date characters 4
        // to 6 ("25A") and the order the last three ("001").
        assertEquals('F', serial.getProductType().getCategory());
        assertArrayEquals("25A".getBytes(), serial.getManufacturingDate());
        assertArrayEquals("001".getBytes(), serial.getManufacturingOrder());
        assertEquals("FM0125A001", serial.toString());
    }

    @Test
    public void extendHeaderReadsTaggedFieldsWhoseLengthCountsItsOwnByte() {
        // The 0xF2 length byte 12 counts itself, so that field spans it and the eleven bytes after
        // it, ending just before the 0xF3 tag, whose length 3 likewise gives {3, 7, 8}.
        byte[] data = {(byte) 0xF2, 12, 0, 1, 2, 70, (byte) 200, 40, 1, 0, 'k', 'i', 'm', (byte) 0xF3, 3, 7, 8};
        ExtendHeader header = new ExtendHeader(data);
        UserInfo userInfo = header.getUserInfo();
        assertEquals(70, userInfo.getWeight());
        assertEquals(200, userInfo.getHeight());
        assertEquals("kim", userInfo.getName());
        assertArrayEquals(new byte[]{3, 7, 8}, header.CorrectionValues());

        assertNull(new ExtendHeader(new byte[]{(byte) 0xF3, 9, 1}).CorrectionValues());
    }

    @Test
    public void userInfoBytesRoundTripWithAnUnsignedWeightAndHeight() {
        byte[] bytes = {0, 0, 1, 2, (byte) 150, (byte) 200, 40, 1, 0, 'k', 'i', 'm'};
        UserInfo userInfo = new UserInfo(bytes);
        // 258 is 0x0102 from bytes 2 and 3; 150 and 200 are negative as Java bytes, so reading
        // them back as 150 and 200 needs an unsigned conversion.
        assertEquals(258, userInfo.getIdentifier());
        assertEquals(150, userInfo.getWeight());
        assertEquals(200, userInfo.getHeight());
        assertArrayEquals(bytes, userInfo.getBytes());
    }

    @Test
    public void axisDataReadsSignedTwelveBitValues() {
        AxisData axis = new AxisData(new byte[]{0x0F, (byte) 0xFF, 0x01, 0x20, 0x05});
        // As twelve-bit two's complement, 0xFFF is -1 for X and 0x012 is 18 for Y; the check below
        // gives Y 0xFF0, which is -16.
        assertEquals(-1, axis.getX());
        assertEquals(18, axis.getY());
        assertEquals(5, axis.getZ());
        // The sign of Y is the top bit of its third byte.
        assertEquals(-16, new AxisData(new byte[]{0, 0, (byte) 0xFF, 0x00, 0}).getY());
    }
}
