package com.dormeto.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormeto.donga.DeviceControlActivity;
import com.dormeto.donga.FirmwareUpdateActivity;
import com.dormeto.donga.R;
import com.dormeto.donga.api.HttpApi;
import com.dormeto.donga.firmware.DfuService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * STAND-IN for the phone's launcher: starts the app under Robolectric as Android does (the
 * application class from the manifest, then DeviceControlActivity from an intent with the extras
 * given as -Dstart.address, -Dstart.serial, -Dstart.name, -Dstart.id), against the server and band
 * stand-ins. It prints what the screen shows and each toast, then presses the views named in
 * -Dstart.press (ids such as btn_ledon, comma separated; a view that is not a button is long
 * pressed, a disabled one is not pressed, "back" is the phone's back button) in order, printing
 * the LED colours that the band switched to. When a press starts the firmware screen, it goes on
 * there. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private int toastsShown = 0;

    @Test
    public void start() throws Exception {
        String address = System.getProperty("start.address", "C0:FF:EE:00:00:01");
        AppServer server = new AppServer();
        HttpApi.setServerUrl(server.url());
        FitmeterBand band = FitmeterBand.attach(address);
        long now = System.currentTimeMillis();
        band.addFile(FitmeterBand.activityFile(now - 3 * 3600000L, 3, 1, sample(180, 900), sample(180, 40)));
        band.addFile(FitmeterBand.activityFile(now - 3600000L, 3, 1, sample(120, 1500), sample(120, 60)));

        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.dormeto.donga", DeviceControlActivity.class.getName())
                .putExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS, address)
                .putExtra(DeviceControlActivity.EXTRAS_DEVICE_SERIAL_NUMBER, System.getProperty("start.serial", "FM0001"))
                .putExtra(DeviceControlActivity.EXTRAS_USERINFO_NAME, System.getProperty("start.name", ""))
                .putExtra(DeviceControlActivity.EXTRAS_USERINFO_ID, System.getProperty("start.id", ""));
        ActivityController<DeviceControlActivity> controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        DeviceControlActivity activity = controller.get();

        // The profile, then the band: the start is over once the battery shows, or after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (text(activity, R.id.tv_devicebattery).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            printToasts();
            Thread.sleep(20);
        }
        print(activity);
        int ledsShown = 0;
        for (String press : System.getProperty("start.press", "").split(",")) {
            String name = press.trim();
            if (name.isEmpty()) continue;
            System.out.println("> " + name);
            if (name.equals("back")) {
                activity.onBackPressed();
            } else {
                View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                if (!view.isEnabled()) {
                    System.out.println("  (disabled, not pressed)");
                    continue;
                }
                if (view instanceof Button) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
            }
            settle(activity, 30000);
            List<Integer> leds = band.ledHistory();
            if (leds.size() > ledsShown) {
                StringBuilder colours = new StringBuilder();
                for (int colour : leds.subList(ledsShown, leds.size())) colours.append(String.format(" 0x%02X", colour));
                System.out.println("band LED      :" + colours);
                ledsShown = leds.size();
            }
            if (activity.isFinishing()) {
                System.out.println("(screen closed)");
                controller.pause().stop().destroy();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && FirmwareUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                    updateFirmware(next);
                }
                break;
            }
            print(activity);
        }
        server.stop();
    }

    /**
     * Goes on in the firmware screen as Android would: builds it from the started intent, lets its
     * ten-second scan run on the main looper's clock while the band advertises, prints what it shows
     * and runs the DfuService that it starts until a toast ends it.
     */
    private void updateFirmware(Intent intent) throws InterruptedException {
        FirmwareUpdateActivity firmware = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            printToasts();
            Thread.sleep(20);
        }
        System.out.println("firmware update");
        System.out.println("device name   : " + text(firmware, R.id.tv_dfu_devicename));
        System.out.println("device address: " + text(firmware, R.id.tv_dfu_deviceaddress));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(DfuService.class, service).create().startCommand(0, 1);
            settle(firmware, 60000);
        }
    }

    /** Runs the main looper until a new toast shows, the screen closes, or no dialog shows for a while. */
    private void settle(Activity activity, long maxMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - start < maxMillis) {
            shadowOf(Looper.getMainLooper()).idle();
            if (printToasts() || activity.isFinishing()) return;
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > 3000) return;
            Thread.sleep(20);
        }
    }

    private boolean printToasts() {
        if (ShadowToast.shownToastCount() == toastsShown) return false;
        toastsShown = ShadowToast.shownToastCount();
        System.out.println("toast         : " + ShadowToast.getTextOfLatestToast());
        return true;
    }

    private static void print(DeviceControlActivity activity) {
        System.out.println("serial number : " + text(activity, R.id.device_serialnumber));
        if (activity.findViewById(R.id.ll_username).getVisibility() == View.VISIBLE) {
            System.out.println("user name     : " + text(activity, R.id.username));
            System.out.println("user e-mail   : " + text(activity, R.id.userid));
        }
        System.out.println("connection    : " + text(activity, R.id.connection_state));
        System.out.println("device time   : " + text(activity, R.id.tv_devicetime));
        System.out.println("battery       : " + text(activity, R.id.tv_devicebattery));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int[] sample(int count, int level) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = level + (i % 6) * level / 10;
        return values;
    }
}
