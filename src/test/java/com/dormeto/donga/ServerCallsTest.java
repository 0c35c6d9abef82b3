/*
 * Robolectric tests of the server calls made around the device control screen: the user lookup by
 * serial, the behaviour when that lookup fails, and sending the app's log. The server lookup and
 * the band connection are expected to proceed independently. An unknown serial or a stopped server
 * hides the user rows, while the band still connects and its battery is read.
 */
package com.dormeto.donga;

import static com.dormeto.donga.AppHarness.text;
import static com.dormeto.donga.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dormeto.donga.log.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void knownSerialShowsNameAndEmail() {
        DeviceControlActivity activity = app.startConnected();
        waitUntil(() -> activity.findViewById(R.id.btn_getdata).isEnabled());
        assertEquals("김철수", text(activity, R.id.username));
        assertEquals("chulsoo@example.com", text(activity, R.id.userid));
    }

    /**
     * An unknown serial must toast, hide both user rows and keep getdata disabled even after the
     * band is read.
     */
    @Test
    public void unknownSerialHidesTheUserRowsAndKeepsGetDataOff() {
        DeviceControlActivity unknown = app.start("FM9999");
        waitUntil(() -> "사용자 정보가 없습니다.".equals(AppHarness.lastToast()));
        assertEquals(View.GONE, unknown.findViewById(R.id.ll_username).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.ll_userid).getVisibility());
        waitUntil(() -> !text(unknown, R.id.tv_devicebattery).isEmpty());
        assertFalse(unknown.findViewById(R.id.btn_getdata).isEnabled());
    }

    @Test
    public void serverDownToastsAndTheBandStillConnects() {
        // Stopping the server before the start makes the user lookup fail; the band must still
        // connect.
        app.server.stop();
        DeviceControlActivity activity = app.start(AppHarness.KNOWN_SERIAL);
        waitUntil(() -> "서비로부터 데이터를 가져오지 못했습니다. 인터넷을 확인해 주십시오.".equals(AppHarness.lastToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_username).getVisibility());
        waitUntil(() -> !text(activity, R.id.tv_devicebattery).isEmpty());
        assertEquals(activity.getString(R.string.connected), text(activity, R.id.connection_state));
        assertTrue(app.band.isConnected());
    }

    @Test
    public void longPressOnTheTitleSendsTheAppsLog() throws Exception {
        DeviceControlActivity activity = app.startConnected();
        // The log is captured before the long click, so the sent attachment must begin with
        // everything logged up to then, including the user lookup's result code.
        String log = Log.getLog();
        activity.findViewById(R.id.tv_activity_control_action_bar_title).performLongClick();
        waitUntil(() -> "로그를 전송하였습니다.".equals(AppHarness.lastToast()));

        assertEquals(1, app.server.logs().size());
        JSONObject sent = app.server.logs().get(0);
        assertTrue(sent.getString("attachment").startsWith(log));
        assertTrue(log.contains("getUserInfo() resultCode => [200]"));
        assertEquals("1.1.5", sent.getString("appversion"));
        assertEquals("Cohort_HealthCenter_1.1.5", sent.getString("tagnum"));
    }
}
