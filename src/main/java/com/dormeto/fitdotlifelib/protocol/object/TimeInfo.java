/*
 * Holds a date and time as a seven-byte array laid out as the device protocol packs it, and
 * converts it to and from Calendar, Date, epoch milliseconds and "yyyy-MM-dd HH:mm:ss" text. The
 * setters write straight into that array, and getBytes hands it out as is. Beside the bytes sit a
 * per-instance month-length table and the length of the current month: setYear refreshes February,
 * setMonth picks the month's length, and addSecond reads that length to roll days into months.
 * Year and month should therefore be set before any day arithmetic.
 */
package com.dormeto.fitdotlifelib.protocol.object;

import com.dormeto.fitdotlifelib.HeaderParseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeInfo {

    /**
     * Bytes in the packed form, one each for year, month, day, day of week, hour, minute and
     * second.
     */
    public final static int LENGTH = 7;

    /**
     * Packed fields by index: 0 is the year minus 2010, 1 the month 1 to 12, 2 the day, 3 the day
     * of week, 4 the hour, 5 the minute and 6 the second. Each is a signed byte, so the getters
     * see values from -128 to 127 before the year offset is added.
     */
    private byte[] data;

    /**
     * Per-instance table so the February entry can be switched between 28 and 29 by updateLeapYear
     * without affecting other instances.
     */
    private short[] daysInMonth = new short[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Length of the month held in data[1], taken from daysInMonth. It is 0 until a month is set,
     * and addSecond uses it to decide when a day rolls over.
     */
    private int daysInCurrentMonth = 0;

    public TimeInfo() {
        this.data = new byte[LENGTH];
    }

    /**
     * Splits epoch milliseconds into fields in the default time zone through Calendar. Calendar
     * months start at 0, hence the plus one, and the day-of-week byte is left at 0.
     */
    public TimeInfo(long time) {

        data = new byte[LENGTH];

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        this.setSecond(calendar.get(Calendar.SECOND));
        this.setMinute(calendar.get(Calendar.MINUTE));
        this.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        this.setMonth(calendar.get(Calendar.MONTH) + 1);
        this.setYear(calendar.get(Calendar.YEAR));
        // The month's length is taken again now that the year has set February.
        this.daysInCurrentMonth = this.daysInMonth[this.getMonth() - 1];
        
    }

    /**
     * Copies the six date and time fields into a new array; the source's day-of-week byte is not
     * carried over and stays 0.
     */
    public TimeInfo(TimeInfo timeInfo) {

        data = new byte[LENGTH];

        this.setYear(timeInfo.getYear());
        this.setMonth(timeInfo.getMonth());
        this.setDay(timeInfo.getDay());
        this.setHour(timeInfo.getHour());
        this.setMinute(timeInfo.getMinute());
        this.setSecond(timeInfo.getSecond());
        this.updateLeapYear();
        this.daysInCurrentMonth = this.daysInMonth[this.getMonth() - 1];

    }

    /**
     * Reads fixed positions of text such as "2021-03-05 14:07:09": the year at 0-4, the month at
     * 5-7 and the day at 8-10. A string of 10 characters or fewer, like "2021-03-05", leaves the
     * time at 00:00:00.
     */
    public TimeInfo(String fileNameTime) {

        data = new byte[LENGTH];

        this.setYear(Integer.parseInt(fileNameTime.substring(0, 4)));
        this.setMonth(Integer.parseInt(fileNameTime.substring(5, 7)));
        this.setDay(Integer.parseInt(fileNameTime.substring(8, 10)));

        if (fileNameTime.length() > 10) {
            this.setHour(Integer.parseInt(fileNameTime.substring(11, 13)));
            this.setMinute(Integer.parseInt(fileNameTime.substring(14, 16)));
            this.setSecond(Integer.parseInt(fileNameTime.substring(17, 19)));
        }

        this.updateLeapYear();
        this.daysInCurrentMonth = this.daysInMonth[this.getMonth() - 1];

    }

    /**
     * Wraps the given array without copying it, so later writes through the setters or through the
     * caller's array show in both. February and the month length are then derived from the bytes.
     */
    public TimeInfo(byte[] timeinfo) {

        this.data = timeinfo;
        this.updateLeapYear();
        this.daysInCurrentMonth = this.daysInMonth[this.getMonth() - 1];

    }

    public byte[] getBytes() {
        return data;
    }

    public void setYear(int year) {
        // Stored as an offset so it fits in a byte, e.g. 2024 is kept as 14; offsets read back
        // signed, which covers years 1882 to 2137.
        data[0] = (byte) (year - 2010);
        // February must follow the year, since leap years give it 29 days.
        this.updateLeapYear();
    }

    public int getYear() {
        return data[0] + 2010;
    }

    public void setMonth(int month) {

        if(month <= 0 || month > 12){
            HeaderParseException e = new HeaderParseException("설정된 월 값이 이상합니다. - " + month);
        }

        data[1] = (byte) month;
        // Keeps the month length in step with data[1]; month 2 uses whatever February length the
        // last updateLeapYear set.
        this.daysInCurrentMonth = this.daysInMonth[this.getMonth() - 1];
    }

    public int getMonth() {
        return data[1];
    }

    public void setDay(int day) {

        if(day <= 0 || day > daysInCurrentMonth){
            HeaderParseException e = new HeaderParseException("설정된 일 값이 이상합니다. - " + day);
        }

        data[2] = (byte) day;
    }

    public int getDay() {
        return data[2];
    }

    public void setDayOfTheWeek(int dayOfTheWeek) {
        // Stored as given; setTime fills it from Calendar.DAY_OF_WEEK, where Sunday is 1 and
        // Saturday is 7.
        data[3] = (byte) dayOfTheWeek;
    }

    public int getDayOfTheWeek() {
        return data[3];
    }

    public void setHour(int hour) {
        data[4] = (byte) hour;
    }

    public int getHour() {

        return data[4];
    }

    public void setMinute(int minute) {
        data[5] = (byte) minute;
    }

    public int getMinute() {
        return data[5];
    }

    public void setSecond(int second) {
        data[6] = (byte) second;
    }

    public int getSecond() {
        return data[6];
    }

    /**
     * Builds the instant in the default time zone, so the same bytes give different instants on
     * machines set to different zones.
     */
    public Date getTime() {

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one; milliseconds are set to 0.
        calendar.set(this.getYear(), this.getMonth() - 1, this.getDay(), this.getHour(), this.getMinute(), this.getSecond());
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * The year is set first so that February's length is known when the month is set. Apart from
     * setDayOfTheWeek itself, this is the only method here that fills the day-of-week byte.
     */
    public void setTime(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        this.setYear(calendar.get(Calendar.YEAR));
        this.setMonth(calendar.get(Calendar.MONTH) + 1);
        this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        this.setDayOfTheWeek(calendar.get(Calendar.DAY_OF_WEEK));
        this.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        this.setMinute(calendar.get(Calendar.MINUTE));
        this.setSecond(calendar.get(Calendar.SECOND));
    }

    /**
     * The year is not padded and the other fields get two digits, e.g. 2021-03-05 14:07:09;
     * getLocalMillisecond parses this exact layout.
     */
    public String getTimeString() {

        String timeString = this.getYear() + "-" +
                String.format("%02d", this.getMonth()) + "-" +
                String.format("%02d", this.getDay()) + " " +
                String.format("%02d", this.getHour()) + ":" +
                String.format("%02d", this.getMinute()) + ":" +
                String.format("%02d", this.getSecond());

        return timeString;
    }

    public String getDateString() {
        String dateString = this.getYear() + "-" +
                String.format("%02d", this.getMonth()) + "-" +
                String.format("%02d", this.getDay());
        return dateString;
    }

    /**
     * Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400, is a leap year.
     * So 2000 and 2024 give February 29 days, while 1900 and 2023 give it 28.
     */
    private void updateLeapYear() {

        int year = this.getYear();
        if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
            this.daysInMonth[1] = 29;
        } else {
            this.daysInMonth[1] = 28;
        }

    }

    /**
     * Adds seconds by carrying through minute, hour, day, month and year in turn, and touches a
     * level only when the level below it overflows. For example, 31 December 23:59:50 plus 15
     * gives second 65, which carries 1 minute. Minute 60 then carries 1 hour, hour 24 carries 1
     * day, day 32 carries 1 month and month 13 carries 1 year. The result is 1 January 00:00:05 of
     * the next year.
     */
    public void addSecond(int second) {

        int tempInt = 0;
        int tempMinute = 0;
        int tempHour = 0;
        int tempDay = 0;
        int tempMonth = 0;

        tempInt = this.getSecond() + second;
        tempMinute = tempInt / 60;

        //초 설정
        if (tempMinute > 0) {
            this.setSecond(tempInt % 60);

            tempInt = this.getMinute() + tempMinute;
            tempHour = tempInt / 60;

            //분 설정
            if (tempHour > 0) {
                this.setMinute(tempInt % 60);

                tempInt = this.getHour() + tempHour;
                tempDay = tempInt / 24;


                //시간 설정
                if (tempDay > 0) {

                    this.setHour(tempInt % 24);

                    tempInt = this.getDay() + tempDay;
                    // A carry happens once the day passes the month length, e.g. day 32 in a
                    // 31-day month gives 32 / 32 = 1.
                    tempMonth = tempInt / (daysInCurrentMonth + 1);

                    //날 설정
                    if (tempMonth > 0) {

                        // Day 32 in a 31-day month becomes (32 + 1) % 32 = 1.
                        this.setDay((tempInt + 1) % (daysInCurrentMonth + 1));

                        tempInt = this.getMonth() + tempMonth;
                        tempMonth = tempInt / 13;

                        //월 설정
                        if (tempMonth > 0) {

                            // Month 13 becomes (13 + 1) % 13 = 1, that is January.
                            this.setMonth((tempInt + 1) % 13);
                            daysInCurrentMonth = daysInMonth[this.getMonth() - 1];
                            this.setYear(this.getYear() + tempMonth);
                            this.updateLeapYear();

                        } else {
                            this.setMonth(tempInt);
                        }

                    } else {
                        this.setDay(tempInt);
                    }

                } else {
                    this.setHour(tempInt);
                }

            } else {
                this.setMinute(tempInt);
            }
        } else {
            this.setSecond(tempInt);
        }

    }


    /**
     * Returns true only when this time is strictly earlier than the argument; equal times give
     * false. Between 2021-03-05 and 2021-03-06 the day term differs by 1 << 17 = 131072, which
     * outweighs the largest hour, minute and second sum of 97983.
     */
    public boolean before(TimeInfo objTimeInfo) {

        // Each field is packed into its own bits above the smaller ones (second and minute 6 bits,
        // hour and day 5, month 4), so the sums order chronologically.
        long currentTime = ((long)this.getYear() << 26) + (this.getMonth() << 22) + (this.getDay() << 17) + (this.getHour() << 12) + (this.getMinute() << 6) + this.getSecond();
        long compareTime = ((long)objTimeInfo.getYear() << 26) + (objTimeInfo.getMonth() << 22) + (objTimeInfo.getDay() << 17) + (objTimeInfo.getHour() << 12) + (objTimeInfo.getMinute() << 6) + objTimeInfo.getSecond();

        if (compareTime > currentTime) {
            return true;
        } else {
            return false;
        }
    }

    public TimeInfo copyCurrentValue(){
        // The copy gets its own array, so changing it leaves this instance as it is.
        return new TimeInfo(this.data.clone());
    }

    /**
     * Like getTime but returns epoch milliseconds. The Calendar takes the Korean locale, but its
     * time zone still comes from the machine's default.
     */
    public long getMilliSecond(){

        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        calendar.set(this.getYear(), this.getMonth() - 1, this.getDay(), this.getHour(), this.getMinute(), this.getSecond());
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Reads the fields as UTC wall-clock time by formatting and reparsing them, so 2020-01-01
     * 00:00:00 gives 1577836800000 whatever the machine's zone.
     */
    public long getLocalMillisecond(){

        String timeString = getTimeString();

        //시간 설정
        Date convertedDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            convertedDate = dateFormat.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate.getTime();
    }
}
