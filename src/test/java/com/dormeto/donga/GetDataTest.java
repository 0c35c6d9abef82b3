/*
 * Robolectric tests of the getdata button: the band holds three activity files across two days,
 * and the app must upload them to the server as one batch. Each file is built from per-minute SVM
 * sums. assertUploaded recomputes the expected MET per minute, calories and distance with an
 * ExerciseAnalyzer set up like the app's for this user. It then compares them with the uploaded
 * JSON. Other tests drop the link mid-transfer, corrupt a file or make the server fail, and check
 * that the upload still matches or is retried.
 */
package com.dormeto.donga;

import static com.dormeto.donga.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;

import com.dormeto.fitdotlifelib.ExerciseAnalysis.ExerciseAnalyzer;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.ExerciseProgram;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.StrengthInputType;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.UserInfoForAnalyzer;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.WearingLocation;
import com.dormeto.stubs.FitmeterBand;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetDataTest {

    /**
     * Interval codes passed to activityFile for files of 10-second and 60-second samples.
     */
    private static final int SECOND_10 = 3;
    private static final int SECOND_60 = 5;

    // Per-minute SVM sums of the three files; the first is stored as six 10-second samples a minute.
    private static final int[] MORNING = {3000, 6000, 6000, 9000, 1200, 0};
    private static final int[] AFTERNOON = {7500, 12000, 2400};
    private static final int[] NEXT_DAY = {5000, 5000};

    // The user of FM0001 (70 kg, 175 cm, 40 years, male) on the middle strength program, as the app
    // analyses minutes.
    private final ExerciseAnalyzer analyzer = new ExerciseAnalyzer(
            new ExerciseProgram("중강도 운동 프로그램", StrengthInputType.STRENGTH, 2, 3, 7, 7, 20, 60, false, false, 0, 0),
            new UserInfoForAnalyzer(70, 175, 40, UserInfoForAnalyzer.MALE), WearingLocation.WRIST, 60);

    private AppHarness app;
    /**
     * Kept so a test can alter the afternoon file's bytes after setUp has added it to the band.
     */
    private byte[] afternoonFile;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        // Splits each minute's sum evenly over six 10-second samples, e.g. 3000 becomes six
        // samples of 500. Every entry of MORNING divides by 6, so the integer division loses
        // nothing.
        int[] morning = new int[MORNING.length * 6];
        for (int i = 0; i < morning.length; i++) morning[i] = MORNING[i / 6] / 6;
        // Morning and afternoon fall on one day and the third file on the next, so the upload must
        // merge them into two days.
        app.band.addFile(FitmeterBand.activityFile(at(2, 9), SECOND_10, 1, morning, filled(morning.length, 10)));
        afternoonFile = FitmeterBand.activityFile(at(2, 15), SECOND_60, 1, AFTERNOON, filled(AFTERNOON.length, 5));
        app.band.addFile(afternoonFile);
        app.band.addFile(FitmeterBand.activityFile(at(3, 8), SECOND_60, 1, NEXT_DAY, filled(NEXT_DAY.length, 5)));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void getDataUploadsTheMergedDays() throws Exception {
        getData("업로드를 성공하였습니다.");
        assertUploaded(true);
    }

    @Test
    public void aLinkDroppedInTheMiddleOfAFileResumes() throws Exception {
        // The link drops after 150 bytes of file data; the transfer must resume and still upload
        // the same batch.
        app.band.dropLinkAfterFileBytes(150);
        getData("업로드를 성공하였습니다.");
        assertUploaded(true);
    }

    @Test
    public void aLinkDroppedAgainAfterResumingResumesAgain() throws Exception {
        app.band.dropLinkAfterFileBytes(150);
        DeviceControlActivity activity = app.startConnected();
        waitUntil(() -> activity.findViewById(R.id.btn_getdata).isEnabled());
        activity.findViewById(R.id.btn_getdata).performClick();
        waitUntil(() -> !app.band.isConnected());
        // Arms a second drop once the first has happened, so the resumed transfer is cut again.
        app.band.dropLinkAfterFileBytes(150);
        waitUntil(() -> "업로드를 성공하였습니다.".equals(AppHarness.lastToast()));
        assertUploaded(true);
    }

    @Test
    public void aFileWithABadSignatureIsSkipped() throws Exception {
        // Overwrites byte 5 of the afternoon file, which the test treats as part of its signature.
        // The upload must then hold only the morning file for that day.
        afternoonFile[5] = 'X';
        getData("업로드를 성공하였습니다.");
        assertUploaded(false);
    }

    @Test
    public void aFailingServerIsAskedFiveMoreTimes() {
        app.server.failUploads(true);
        getData("사용자의 일 활동 목록을 업로드 하지 못했습니다. 인터넷 연결을 확인하여 주십시오.");
        // Six upload requests are one first try and five retries before the failure toast.
        assertEquals(6, app.server.uploadRequests());
    }

    private void getData(String toast) {
        DeviceControlActivity activity = app.startConnected();
        waitUntil(() -> activity.findViewById(R.id.btn_getdata).isEnabled());
        activity.findViewById(R.id.btn_getdata).performClick();
        waitUntil(() -> toast.equals(AppHarness.lastToast()));
    }

    /**
     * Expects one batch of two days. The first day lists file 1, and file 2 as well when the
     * afternoon file was accepted.
     */
    private void assertUploaded(boolean withAfternoon) throws Exception {
        assertEquals(1, app.server.uploads().size());
        JSONObject batch = app.server.uploads().get(0);
        assertEquals("u1001", batch.getString("userid"));
        JSONArray days = batch.getJSONArray("days");
        assertEquals(2, days.length());

        JSONObject first = days.getJSONObject(0);
        assertEquals("2026-11-02", first.getString("date"));
        assertEquals(withAfternoon ? "[1,2]" : "[1]", first.getJSONArray("fileindexes").toString());
        List<Float> mets = new ArrayList<>();
        // The day's calorie must equal the per-file kcal added together, each file rounded on its
        // own by assertMinutes.
        int calorie = assertMinutes(first, 9 * 60, MORNING, mets);
        if (withAfternoon) calorie += assertMinutes(first, 15 * 60, AFTERNOON, mets);
        assertEquals(calorie, first.getInt("calorie"));
        // Distance is recomputed from the MET of every minute of the first day's files, in the
        // order they were checked.
        assertEquals(ExerciseAnalyzer.getDistanceFromMETArray_over2MET(mets, 60), first.getDouble("distance"), 1e-6);

        JSONObject second = days.getJSONObject(1);
        assertEquals("2026-11-03", second.getString("date"));
        assertEquals(assertMinutes(second, 8 * 60, NEXT_DAY, new ArrayList<>()), second.getInt("calorie"));
    }

    /** Checks the day's MET of each minute of one file and returns that file's kcal. */
    private int assertMinutes(JSONObject day, int firstMinute, int[] svmPerMinute, List<Float> mets) throws Exception {
        // metarray is indexed by minute of the day, so a file starting at 09:00 fills indexes from
        // 540.
        JSONArray metArray = day.getJSONArray("metarray");
        int calories = 0;
        for (int i = 0; i < svmPerMinute.length; i++) {
            // The morning's six 10-second samples per minute are expected to give the MET of their
            // summed minute, which is why MORNING holds minute sums.
            int calorie = analyzer.Calcuate_Calorie(svmPerMinute[i]);
            float met = analyzer.Calculate_METbyCaloire(calorie);
            calories += calorie;
            mets.add(met);
            assertEquals(met, metArray.getDouble(firstMinute + i), 1e-4);
        }
        // The minute before each file must be 0, showing the file was not placed one minute early.
        assertEquals(0, metArray.getDouble(firstMinute - 1), 0);
        // The analyser's calorie values are summed and divided by 1000 with rounding, so 2450 and
        // 1225 give 3.
        return (int) Math.round(calories / 1000.0);
    }

    /**
     * clear() zeroes the fields not set below, milliseconds included, so the timestamp falls
     * exactly on the hour.
     */
    private static long at(int dayOfNovember, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.NOVEMBER, dayOfNovember, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    private static int[] filled(int length, int value) {
        int[] values = new int[length];
        java.util.Arrays.fill(values, value);
        return values;
    }
}
