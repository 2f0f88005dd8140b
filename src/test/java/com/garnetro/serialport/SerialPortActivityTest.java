/*
 * Runs SerialPortActivity offline, in the test mode an empty path gives, and with paths that are
 * no port. Each activity is launched the way the app does it, through MainActivity's button.
 * start, type and text are shared with DeviceModeTest. sent() isolates what one button adds to the
 * send log, so each check sees only that button's frame.
 */
package com.garnetro.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnetro.serialport.util.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Offline test mode and a failed open, started from MainActivity as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortActivityTest {

    /** Types the path on MainActivity, presses its button and starts what it asked for. */
    static ActivityController<SerialPortActivity> start(String path) {
        // setup() takes MainActivity through create, start and resume, so its views and click
        // handler exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_path)).setText(path);
        // Robolectric records the Intent instead of launching it; getNextStartedActivity returns
        // it, so SerialPortActivity gets the same extras, or none.
        main.findViewById(R.id.btn_open).performClick();
        return Robolectric.buildActivity(SerialPortActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the button and returns what it added to the send log. */
    private static String sent(Activity activity, int button) {
        // Measuring the length first means text logged by earlier clicks is left out of the
        // result.
        int before = text(activity, R.id.send_text).length();
        activity.findViewById(button).performClick();
        return text(activity, R.id.send_text).substring(before);
    }

    private static String hex(String frame) {
        return CodeUtils.str2HexStr(frame);
    }

    @Test
    public void emptyPathStartsTestMode() {
        // No Device extra, so the test-mode toast and the relay layout appear.
        SerialPortActivity activity = start("").get();
        assertEquals("测试数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.powerlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ledlayout).getVisibility());
    }

    @Test
    public void readButtonsShowTheirFramesAndSamples() {
        SerialPortActivity activity = start("").get();
        // In test mode a read button logs its frame as hex after "仅看发送内容" together with a sample
        // reply, such as the 2015-04-13 clock.
        String time = sent(activity, R.id.btn_power_time_read);
        assertTrue(time.contains("仅看发送内容\n" + hex("@00FA000000000070171*\r")));
        assertTrue(time.contains("2015-04-13 16:18:54 星期一"));
        assertTrue(sent(activity, R.id.btn_heart_overtime_read).contains(hex("@00FA000000000010182054600000379*\r")));
        assertTrue(sent(activity, R.id.btn_temp_control_read).contains(hex("@00FA00000000001018205140000067B*\r")));
        assertTrue(sent(activity, R.id.btn_weekend_read).contains(hex("@00FA000000000010132000000000177*\r")));
        String normal = sent(activity, R.id.btn_normal_read);
        assertTrue(normal.contains(hex("@00FA000000000010182000000002877*\r")));
        assertTrue(normal.contains("常规PC电源应答,内容为:16:56开;;17:56关;;16:56开;;17:56关"));
        String temp = sent(activity, R.id.btn_temp_read);
        assertTrue(temp.contains(hex("@00FA00000000001018203e800002829*\r")));
        assertTrue(temp.contains("临时PC电源应答,内容为:16:23开;;16:49关"));
    }

    @Test
    public void writeButtonsCheckTheirFields() {
        SerialPortActivity activity = start("").get();
        // Without seconds the time is refused and the send log gains nothing.
        type(activity, R.id.pctime_start_content, "2024-03-05 09:07");
        assertEquals("", sent(activity, R.id.btn_power_time_write));
        assertEquals("请输入正确的时间格式,例如:2020-01-01 15:55:32", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.pctime_start_content, "2024-03-05 09:07:02");
        assertTrue(sent(activity, R.id.btn_power_time_write).contains(hex("@00FA0000000000702240305090702027C*\r")));

        // 0 is below the 1 to 999 range.
        type(activity, R.id.overtime_start_content, "0");
        assertEquals("", sent(activity, R.id.btn_heart_overtime_write));
        assertEquals("心跳超时时间为1-999秒", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.overtime_start_content, "120");
        assertTrue(sent(activity, R.id.btn_heart_overtime_write).contains(hex("@00FA000000000010282054600000300010002000079*\r")));

        // Both dates are still empty, so the start date is asked for first.
        assertEquals("", sent(activity, R.id.btn_temp_control_write));
        assertEquals("请输入开始日期,例如:2020-01-01", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.temp_control_start_content, "2024-03-01");
        type(activity, R.id.temp_control_end_content, "2024-12-31");
        assertTrue(sent(activity, R.id.btn_temp_control_write).contains(hex("@00FA00000000001028205140000062024000300012024001200317B*\r")));

        // Clicking the radio button checks it, which selects the weekend-on frame.
        activity.findViewById(R.id.weekend_on).performClick();
        assertTrue(sent(activity, R.id.btn_weekend_write).contains(hex("@00FA00000000001023200000000010175*\r")));

        // Only the start time is filled, so the end time is asked for.
        type(activity, R.id.normal_start_content, "1640");
        assertEquals("", sent(activity, R.id.btn_normal_write));
        assertEquals("请输入结束时间,例如:1640", ShadowToast.getTextOfLatestToast());
        // HHmm is lenient: 2460 passes and goes out as typed
        type(activity, R.id.normal_end_content, "2460");
        // Both times appear back to back in the frame, in the order typed.
        assertTrue(sent(activity, R.id.btn_normal_write).contains(hex("16400001" + "24600002")));

        // "ab" is not HHmm, so the start time is asked for again.
        type(activity, R.id.temp_start_content, "ab");
        assertEquals("", sent(activity, R.id.btn_temp_write));
        assertEquals("请输入开始时间,例如:1640", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.temp_start_content, "0800");
        type(activity, R.id.temp_end_content, "0900");
        // Only the frame's head and the two times are matched, not the tail.
        assertTrue(sent(activity, R.id.btn_temp_write).contains(hex("@00FA00000000001028203e80000280800000109000002")));
    }

    @Test
    public void clearButtonsEmptyTheirLogs() {
        SerialPortActivity activity = start("").get();
        // Both logs hold text before the clears, so the empty results come from the buttons.
        activity.findViewById(R.id.btn_power_time_read).performClick();
        ((TextView) activity.findViewById(R.id.rece_text)).setText("完整指令接收");
        activity.findViewById(R.id.btn_send_clear).performClick();
        assertEquals("", text(activity, R.id.send_text));
        activity.findViewById(R.id.btn_rec_clear).performClick();
        assertEquals("", text(activity, R.id.rece_text));
    }

    @Test
    public void pathThatIsNoPortShowsTheFailureDialog() throws Exception {
        // A plain file and a path that does not exist both end in the failure dialog; deleteOnExit
        // removes the file afterwards.
        File plain = File.createTempFile("plain", ".txt");
        plain.deleteOnExit();
        for (String path : new String[] {plain.getPath(), plain.getPath() + ".missing"}) {
            SerialPortActivity activity = start(path).get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("串口打开失败", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The activity stays open while the dialog shows and finishes only once OK is pressed
            // and idle() runs the pending main-looper work.
            assertFalse(activity.isFinishing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }
}
