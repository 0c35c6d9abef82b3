package com.dormeto.donga.protocol;

import com.dormeto.donga.exception.DataParseException;
import com.dormeto.fitdotlifelib.HeaderParseException;
import com.dormeto.fitdotlifelib.protocol.ProtocolUtils;
import com.dormeto.fitdotlifelib.protocol.object.ActivityData;
import com.dormeto.fitdotlifelib.protocol.object.DataBlockHeader;
import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Response;
import com.dormeto.fitdotlifelib.protocol.object.TimeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the band's activity files. A file is laid out as:
 *   DataBlockHeader      8 bytes: two STX bytes, "FLDF", major and minor version
 *   SystemInfo_Response 33 bytes: its system info gives the wearing position and the activity
 *                                 saving interval code (ProtocolUtils.getIntervalValue)
 *   TimeInfo             7 bytes: the time of the first record
 *   records              4 bytes each, one per saving interval: the SVM and the zero-crossing
 *                                 count, two bytes each, low byte first (ProtocolUtils.convertToInt)
 * Each parsed file is collected and returned by getActivityData.
 */
public class ActivityParser {

    private static final String SIGNATURE = "FLDF";
    private static final int RECORD_LENGTH = 4;
    /**
     * 8 + 33 + 7 = 48 bytes before the first record; a 288-byte file holds (288 - 48) / 4 = 60
     * records.
     */
    private static final int HEADER_LENGTH = DataBlockHeader.Length + SystemInfo_Response.LENGTH + TimeInfo.LENGTH;

    private List<ActivityData> activityDataList = new ArrayList<>();

    public void parse(byte[] bytes, int fileIndex) throws DataParseException, HeaderParseException {
        // This keeps the three header copies inside the array. A file of exactly 48 bytes passes
        // with no records.
        if (bytes.length < HEADER_LENGTH) {
            throw new DataParseException("파일 " + fileIndex + " 의 헤더가 잘렸습니다. 길이 : " + bytes.length);
        }

        int offset = 0;
        DataBlockHeader header = new DataBlockHeader(Arrays.copyOfRange(bytes, offset, offset + DataBlockHeader.Length));
        // The constant comes first, so a null signature counts as a mismatch. This case throws
        // HeaderParseException, not DataParseException, so callers can tell the two apart.
        if (!SIGNATURE.equals(header.getFLDF())) {
            throw new HeaderParseException("파일 " + fileIndex + " 의 서명이 올바르지 않습니다. - " + header.getFLDF());
        }
        offset += DataBlockHeader.Length;

        SystemInfo_Response systemInfo = new SystemInfo_Response(Arrays.copyOfRange(bytes, offset, offset + SystemInfo_Response.LENGTH));
        offset += SystemInfo_Response.LENGTH;
        // An interval code that gives no positive value rejects the file before any record is
        // read.
        double saveInterval = ProtocolUtils.getIntervalValue(systemInfo.getSystemInfo().getActivitySavingInterval());
        if (saveInterval <= 0) {
            throw new DataParseException("파일 " + fileIndex + " 의 저장간격을 알 수 없습니다. - " + systemInfo.getSystemInfo().getActivitySavingInterval());
        }

        TimeInfo startTime = new TimeInfo(Arrays.copyOfRange(bytes, offset, offset + TimeInfo.LENGTH));
        offset += TimeInfo.LENGTH;

        // The bytes after the header must be whole records: 50 bytes leave 50 % 4 = 2 and are
        // rejected.
        if ((bytes.length - offset) % RECORD_LENGTH != 0) {
            throw new DataParseException("파일 " + fileIndex + " 의 마지막 기록이 잘렸습니다.");
        }

        List<Integer> svmList = new ArrayList<>();
        List<Integer> zeroCrossingList = new ArrayList<>();
        // Low byte first, so the pair 0x10, 0x02 reads as 0x0210 = 528.
        for (; offset < bytes.length; offset += RECORD_LENGTH) {
            svmList.add(ProtocolUtils.convertToInt(Arrays.copyOfRange(bytes, offset, offset + 2)));
            zeroCrossingList.add(ProtocolUtils.convertToInt(Arrays.copyOfRange(bytes, offset + 2, offset + 4)));
        }

        ActivityData activityData = new ActivityData();
        activityData.setStartTime(startTime);
        activityData.setSaveInterval(saveInterval);
        activityData.setSystemInfoResponse(systemInfo);
        activityData.setRawFileIndex(fileIndex);
        // The whole file is kept, header included.
        activityData.setRawData(bytes);
        activityData.setSVMList(svmList);
        activityData.setZeroCrossingList(zeroCrossingList);
        // The list is never cleared, so one parser collects every file it is given; a file parsed
        // twice appears twice.
        activityDataList.add(activityData);
    }

    /**
     * This is the live list, not a copy.
     */
    public List<ActivityData> getActivityData() {
        return activityDataList;
    }
}
