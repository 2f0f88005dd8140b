/*
 * Drives SerialPortActivity against real pseudo-terminals that a socat process creates in a fresh
 * temporary directory for each test. The far end of the port is the RelayCard stub run as a Java
 * source file, a second pty the test writes to by hand, or a file that collects what the LED panel
 * gets. open() starts socat, waits for its link and launches the activity through MainActivity.
 * received() then polls the receive log while idling the main looper, since data comes in on the
 * manager's read thread. close() destroys the activity before socat, so the port is closed before
 * its far end goes away.
 */
package com.garnetro.serialport;

import static com.garnetro.serialport.SerialPortActivityTest.start;
import static com.garnetro.serialport.SerialPortActivityTest.text;
import static com.garnetro.serialport.SerialPortActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.garnetro.serialport.util.CodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Every device-mode operation, from MainActivity over a pty that socat makes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModeTest {
    /**
     * Holds this test's pty links and the LED output file.
     */
    private File dir;
    private Process socat;
    /**
     * Left null when a test has already destroyed the activity itself, so close() does not destroy
     * it twice.
     */
    private ActivityController<SerialPortActivity> controller;
    private SerialPortActivity activity;

    @Before
    public void makeDir() throws IOException {
        // an LED port's path must hold no U, which a folder named junit… has
        dir = Files.createTempDirectory("pty").toFile();
    }

    /** Starts socat with the given arguments, waits for the port it links and opens that from MainActivity. */
    private void open(File port, String... socatArguments) throws Exception {
        // inheritIO lets socat's own error messages show in the test output.
        socat = new ProcessBuilder(socatArguments).inheritIO().start();
        // Waits up to 100 × 50 ms = 5 s for socat to create the link; if it never appears, the
        // activity is started on a missing path.
        for (int i = 0; i < 100 && !port.exists(); i++) {
            Thread.sleep(50);
        }
        controller = start(port.getPath());
        activity = controller.get();
    }

    /**
     * raw and echo=0 pass bytes through unchanged and keep sent frames from being echoed back to
     * the reader.
     */
    private static String pty(File link) {
        return "pty,raw,echo=0,link=" + link;
    }

    /** The relay card stand-in behind the port. */
    private File openCard() throws Exception {
        // A path with this name gets the relay layout and baud 19200, while ttyS1 in
        // ledPanelGetsTheTypedText gets the LED layout.
        File port = new File(dir, "ttyUSB0");
        // Runs the stub with the JVM running the tests as a single source file; the relative path
        // means tests must run from the project root.
        open(port, "socat", pty(port), "EXEC:" + System.getProperty("java.home") + "/bin/java stubs/RelayCard.java");
        assertEquals("串口 [" + port + "] 波特率 [19200] 打开成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.powerlayout).getVisibility());
        return port;
    }

    /**
     * performClick runs the handler on the test thread before it returns.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits, within a bound, for the receive log to hold what is expected. */
    private void received(String expected) throws InterruptedException {
        // Tries for up to 200 × 50 ms = 10 s; idle() runs tasks queued on the main looper, so work
        // posted there from the read thread reaches the log.
        for (int i = 0; i < 200 && !text(activity, R.id.rece_text).contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // On failure the message is the whole receive log, showing what did arrive.
        assertTrue(text(activity, R.id.rece_text), text(activity, R.id.rece_text).contains(expected));
    }

    @After
    public void close() throws Exception {
        if (null != controller) {
            controller.destroy();
        }
        // Waiting for socat to exit removes the pty before the next test makes its own.
        socat.destroy();
        socat.waitFor();
    }

    @Test
    public void clockIsWrittenAndReadBack() throws Exception {
        openCard();
        // "9:07" lacks seconds, so the write is refused and nothing reaches the send log.
        type(activity, R.id.pctime_start_content, "2024-03-05 9:07");
        click(R.id.btn_power_time_write);
        assertEquals("请输入正确的时间格式,例如:2020-01-01 15:55:32", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.send_text));
        // An empty field is accepted and reads back as today's date; the typed time reads back
        // with its weekday, Tuesday for 2024-03-05.
        for (String time : new String[] {"", "2024-03-05 09:07:02"}) {
            type(activity, R.id.pctime_start_content, time);
            click(R.id.btn_power_time_write);
            received("写入管理器时间应答");
            // Clearing between steps keeps a later received() from matching text left by an
            // earlier round.
            click(R.id.btn_rec_clear);
            click(R.id.btn_power_time_read);
            received("读取管理器时间应答,内容为:" + (time.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : time + " 星期二"));
            click(R.id.btn_rec_clear);
        }
    }

    @Test
    public void heartbeatTimeoutIsWrittenAndReadBack() throws Exception {
        openCard();
        // "abc" is not a number in 1 to 999, so the write is refused.
        type(activity, R.id.overtime_start_content, "abc");
        click(R.id.btn_heart_overtime_write);
        assertEquals("心跳超时时间为1-999秒", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.overtime_start_content, "120");
        click(R.id.btn_heart_overtime_write);
        received("收到心跳超时应答");
        // Emptying the field first lets the assertion below prove the read reply refilled it.
        type(activity, R.id.overtime_start_content, "");
        click(R.id.btn_heart_overtime_read);
        received("心跳超时应答,内容为:120秒");
        assertEquals("120", text(activity, R.id.overtime_start_content));
    }

    @Test
    public void strategyPeriodIsWrittenAndReadBack() throws Exception {
        openCard();
        // Nothing is typed yet, so the start date is asked for.
        click(R.id.btn_temp_control_write);
        assertEquals("请输入开始日期,例如:2020-01-01", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.temp_control_start_content, "2024-03-01");
        type(activity, R.id.temp_control_end_content, "2024-12-31");
        click(R.id.btn_temp_control_write);
        received("收到临时策略周期应答");
        // The dates are cleared so the assertions below show the read reply wrote them back.
        type(activity, R.id.temp_control_start_content, "");
        type(activity, R.id.temp_control_end_content, "");
        click(R.id.btn_temp_control_read);
        received("开始日期:2024-03-01结束日期:2024-12-31");
        assertEquals("2024-03-01", text(activity, R.id.temp_control_start_content));
        assertEquals("2024-12-31", text(activity, R.id.temp_control_end_content));
    }

    @Test
    public void weekendIsWrittenAndReadBack() throws Exception {
        openCard();
        RadioGroup weekend = activity.findViewById(R.id.weekend_radiogroup);
        // Both choices go through, and clearCheck before each read proves the reply re-checks the
        // right button.
        for (int choice : new int[] {R.id.weekend_on, R.id.weekend_off}) {
            weekend.check(choice);
            click(R.id.btn_weekend_write);
            received("收到周末控制应答");
            weekend.clearCheck();
            click(R.id.btn_rec_clear);
            click(R.id.btn_weekend_read);
            // Only the prefix is matched here; the checked radio button carries the value.
            received("周末控制应答,内容为:");
            assertEquals(choice, weekend.getCheckedRadioButtonId());
        }
    }

    /** Writes a schedule for a channel, then reads it back. */
    private void schedule(int spinner, int position, int start, int end, int write, int read,
                          String from, String to, String expected) throws Exception {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Position 0 of either spinner gives PC power replies with on and off times, and position
        // 4 gives mainboard pulse replies.
        type(activity, start, from);
        type(activity, end, to);
        click(write);
        // Any write reply contains this word, so it only waits for the card to answer before the
        // log is cleared.
        received("应答");
        click(R.id.btn_rec_clear);
        click(read);
        received(expected);
        click(R.id.btn_rec_clear);
    }

    @Test
    public void schedulesAreWrittenAndReadBack() throws Exception {
        openCard();
        schedule(R.id.normal_spinner, 0, R.id.normal_start_content, R.id.normal_end_content, R.id.btn_normal_write,
                R.id.btn_normal_read, "1640", "1750", "常规PC电源应答,内容为:16:40开;;17:50关");
        schedule(R.id.normal_spinner, 4, R.id.normal_start_content, R.id.normal_end_content, R.id.btn_normal_write,
                R.id.btn_normal_read, "0800", "0900", "常规主板脉冲应答,内容为:08:00脉冲;;09:00脉冲");
        schedule(R.id.temp_spinner, 0, R.id.temp_start_content, R.id.temp_end_content, R.id.btn_temp_write,
                R.id.btn_temp_read, "1640", "1750", "临时PC电源应答,内容为:16:40开;;17:50关");
        schedule(R.id.temp_spinner, 4, R.id.temp_start_content, R.id.temp_end_content, R.id.btn_temp_write,
                R.id.btn_temp_read, "0800", "0900", "临时主板脉冲应答,内容为:08:00脉冲;;09:00脉冲");
    }

    @Test
    public void replyInTwoReadsIsShownWhole() throws Exception {
        // Two linked ptys with no stub: the test writes to card itself and plays the card.
        File port = new File(dir, "ttyUSB0");
        File card = new File(dir, "card");
        open(port, "socat", pty(port), pty(card));
        // The activity is waiting for a weekend reply when the bytes below arrive.
        click(R.id.btn_weekend_read);
        try (FileOutputStream out = new FileOutputStream(card)) {
            // the tail of an earlier reply comes first
            out.write("42*\r@00FA00400000000101".getBytes());
            out.flush();
            // 300 ms lets the read thread take in the first chunk; the empty log shows a stray
            // tail plus half a frame produce no output.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(activity, R.id.rece_text));
            out.write("00000142*\r".getBytes());
            // 58 is 29 characters of "@00FA0040000000" + "0101" + "0000" + "01" + "42" + "*\r",
            // two hex digits each.
            received("完整指令接收,长度为:58,内容为\n" + CodeUtils.str2HexStr("@00FA0040000000010100000142*\r"));
            received("完整指令真实内容为:\n周末控制应答,内容为:开启");
        }
    }

    @Test
    public void ledPanelGetsTheTypedText() throws Exception {
        File panel = new File(dir, "led.out");
        File port = new File(dir, "ttyS1");
        // -u sends data only from the pty into the file, which socat creates.
        open(port, "socat", "-u", pty(port), "CREATE:" + panel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ledlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.powerlayout).getVisibility());
        // With no text typed, nothing is sent.
        click(R.id.btn_send_led);
        assertEquals("", text(activity, R.id.send_text));
        type(activity, R.id.et_content, "欢迎光临 Welcome");
        click(R.id.btn_send_led);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Waits up to 5 s for the written bytes to land in the file.
        for (int i = 0; i < 100 && panel.length() == 0; i++) {
            Thread.sleep(50);
        }
        // The panel gets the text's own bytes, not their hex form.
        assertEquals("欢迎光临 Welcome", new String(Files.readAllBytes(panel.toPath())));
    }

    @Test
    public void closingTheActivityClosesThePort() throws Exception {
        File port = openCard();
        // The canonical path resolves the link to the pty device that this process's descriptors
        // point at.
        String pts = port.getCanonicalPath();
        assertTrue(openFiles().contains(pts));
        controller.destroy();
        // Nulled so close() skips a second destroy.
        controller = null;
        assertFalse(openFiles().contains(pts));
    }

    /**
     * Lists what this JVM's descriptors refer to, by reading each link under Linux's
     * /proc/self/fd.
     */
    private static List<String> openFiles() throws IOException {
        List<String> files = new ArrayList<>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                files.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException e) {
                // closed since it was listed
            }
        }
        return files;
    }
}
