package com.dormeto.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormeto.donga.DeviceControlActivity;
import com.dormeto.donga.R;
import com.dormeto.donga.api.HttpApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * STAND-IN for the phone's launcher: starts the app under Robolectric as Android does (the
 * application class from the manifest, then DeviceControlActivity from an intent with the extras
 * given as -Dstart.address, -Dstart.serial, -Dstart.name, -Dstart.id), against the server and band
 * stand-ins. It prints what the screen shows and each toast, then presses the views named in
 * -Dstart.press (ids such as btn_ledon, comma separated; a view that is not a button is long
 * pressed) in order. Run by the README's start command, not by the plain test run.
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
        DeviceControlActivity activity = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();

        // The profile, then the band: the start is over once the battery shows, or after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (text(activity, R.id.tv_devicebattery).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            printToasts();
            Thread.sleep(20);
        }
        print(activity);
        for (String name : System.getProperty("start.press", "").split(",")) {
            if (name.isBlank()) continue;
            View view = activity.findViewById(activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName()));
            System.out.println("> " + name.trim());
            if (view instanceof Button) {
                view.performClick();
            } else {
                view.performLongClick();
            }
            settle(30000);
            print(activity);
        }
        server.stop();
    }

    /** Runs the main looper until a new toast shows, or no dialog shows for a while. */
    private void settle(long maxMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - start < maxMillis) {
            shadowOf(Looper.getMainLooper()).idle();
            if (printToasts()) return;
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

    private static String text(DeviceControlActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int[] sample(int count, int level) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = level + (i % 6) * level / 10;
        return values;
    }
}
