/*
 * Opens the serial port named in the launching intent and gives a control screen for either a
 * relay (power) board or an LED board. The board is chosen by whether the device path,
 * upper-cased, contains "U". Without a device it runs in a test mode: no port is opened, and the
 * relay buttons only show the bytes they would send. Relay buttons build frames with RelayUtils
 * and send them through the shared SerialPortManager, and a Timer sends a heartbeat to the relay
 * board. Incoming bytes are passed to the UI thread and buffered until a whole frame is present.
 * That frame is parsed by RelayUtils.analysisCommand, and its data fills the matching form fields.
 * onDestroy cancels the timer, closes the port and clears the manager field that both the buttons
 * and the timer read.
 */
package com.garnetro.serialport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetro.serialport.util.CodeUtils;
import com.garnetro.serialport.util.LedUtils;
import com.garnetro.serialport.util.RelayUtils;
import com.garnetro.serialport.util.Timeutils;
import com.garnetro.serialportlibrary.Device;
import com.garnetro.serialportlibrary.SerialPortManager;
import com.garnetro.serialportlibrary.listener.OnOpenSerialPortListener;
import com.garnetro.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 串口操作Activity
 */
public class SerialPortActivity extends AppCompatActivity implements OnOpenSerialPortListener {

    /**
     * Log tag, derived from the class name so it follows renames.
     */
    private static final String TAG = SerialPortActivity.class.getSimpleName();
    /**
     * False only in test mode (no Device extra). The relay handlers check it to choose between a
     * real send and showSendText.
     */
    boolean isSend = true;
    /**
     * These defaults match the ones passed to getIntExtra/getCharExtra in onCreate, and onCreate
     * always overwrites them. baudRate is also shown in the success toast.
     */
    int baudRate = 19200;
    int dataBits = 8;
    int stopBits = 1;
    char parity = 'N';
    /**
     * Intent extra keys read in onCreate. A caller starting this activity must put the device and
     * port settings under these names.
     */
    public static final String DEVICE = "device";
    public static final String BAUDRATE = "baudRate";
    public static final String DATABITS = "dataBits";
    public static final String STOPBITS = "stopBits";
    public static final String PARITY = "parity";
    /**
     * Only one of the two layouts is visible at a time; onCreate picks which.
     */
    private LinearLayout powerLayout, ledLayout;
    private TextView sendTextView;
    private TextView recTextView;
    private Toast mToast;
    private SerialPortManager mSerialPortManager;
    /**
     * Set once in onCreate. It decides whether traffic is shown as plain text (LED) or through
     * str2HexStr (relay), whether received data is framed, and whether the heartbeat timer runs.
     */
    private boolean isLed = false;
    /**
     * Holds received relay text across several onDataReceived calls, because one frame can arrive
     * split over several reads. It is only touched inside runOnUiThread runnables.
     */
    private StringBuffer recStringBuffer = new StringBuffer();


    /**
     * Order matters here: extras are read and views are bound (weekRadioGroup included) before the
     * port is opened, because a reply can reach the receive handler soon after opening.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_port);
        // 获取串口参数
        Device device = (Device) getIntent().getSerializableExtra(DEVICE);
        // Each missing extra falls back to the default given here, for example 19200 baud, 8 data
        // bits, 1 stop bit and parity 'N'.
        baudRate = getIntent().getIntExtra(BAUDRATE, 19200);
        dataBits = getIntent().getIntExtra(DATABITS, 8);
        stopBits = getIntent().getIntExtra(STOPBITS, 1);
        parity = getIntent().getCharExtra(PARITY, 'N');
        Log.i(TAG, "onCreate: device = " + device);

        powerLayout = findViewById(R.id.powerlayout);
        ledLayout = findViewById(R.id.ledlayout);
        sendTextView = findViewById(R.id.send_text);
        recTextView = findViewById(R.id.rece_text);
        weekRadioGroup = findViewById(R.id.weekend_radiogroup);

        // A null device means test mode. The power layout is shown so the relay frames can be
        // built and inspected without hardware.
        if (null == device) {
            showToast("测试数据");
            isSend = false;
            powerLayout.setVisibility(View.VISIBLE);
            ledLayout.setVisibility(View.GONE);
        } else {
            // The check matches any "U" anywhere in the path. For example, "/dev/ttyUSB0" selects
            // the relay layout and "/dev/ttyS1" selects the LED layout.
            if (device.getFile().getAbsolutePath().toUpperCase().contains("U")) {
                powerLayout.setVisibility(View.VISIBLE);
                ledLayout.setVisibility(View.GONE);
            } else {//LED
                isLed = true;
                powerLayout.setVisibility(View.GONE);
                ledLayout.setVisibility(View.VISIBLE);
            }
        }

        // In test mode this whole block is skipped, so mSerialPortManager and timer stay null.
        if (isSend) {

            mSerialPortManager = new SerialPortManager();
            // Both listeners are set in the same chain, before openSerialPort is called with the
            // device file and the port settings read above.
            boolean openSerialPort = mSerialPortManager.setOnOpenSerialPortListener(this)
                    .setOnSerialPortDataListener(new OnSerialPortDataListener() {
                        @Override
                        public void onDataReceived(final byte[] bytes) {
                            // Both the byte values and a default-charset string are logged,
                            // whichever board is attached.
                            Log.i(TAG, "onDataReceived [ byte[] ]: " + Arrays.toString(bytes));
                            Log.i(TAG, "onDataReceived [ String ]: " + new String(bytes));
                            // View updates and recStringBuffer access are posted to the UI thread,
                            // so they never run at the same time as the button handlers.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String timestr = Timeutils.getCurrentDateStr();
                                    String recStr = new String(bytes);
                                    if (!isLed) {
                                        // For relay traffic the text goes through str2HexStr
                                        // before buffering. The framing below searches that
                                        // converted text for the RelayUtils head and end-flag
                                        // constants.
                                        recStr = CodeUtils.str2HexStr(recStr);
                                    }
                                    recStringBuffer.append(recStr);
                                    // The trimmed copy is what gets searched; the buffer itself
                                    // keeps any whitespace.
                                    String cmd = recStringBuffer.toString().trim();
                                    boolean rece = false;
                                    if (isLed) {
                                        // LED replies are dropped after logging. rece stays false,
                                        // so nothing from the LED board reaches recTextView.
                                        recStringBuffer.delete(0, recStringBuffer.length());
                                    } else {
                                        // 指令以固定头开始、以 2A0D 结束才算完整
                                        // Bytes before the header (the tail of an earlier reply,
                                        // a stray byte) are dropped.
                                        int headIdx = cmd.indexOf(RelayUtils.HEX_POWER_COMMAND_READ_HEAD);
                                        // Only a header found past index 0 triggers the trim. With
                                        // -1 (no header yet) the buffer is kept and waits for more
                                        // data; with 0 it is already aligned.
                                        if (headIdx > 0) {
                                            recStringBuffer.delete(0, headIdx);
                                            cmd = recStringBuffer.toString().trim();
                                        }
                                        // idx must be greater than 0, so a buffer that starts with
                                        // the end flag is not treated as a frame.
                                        int idx = cmd.indexOf(RelayUtils.HEX_END_FLAG);
                                        if (cmd.startsWith(RelayUtils.HEX_POWER_COMMAND_READ_HEAD) && idx > 0) {
                                            // Example: if the flag starts at index 76 and the flag
                                            // constant is 4 characters long, endIdx is 80.
                                            // Characters 0 to 79 become cmd, and any rest stays
                                            // buffered for the next frame.
                                            int endIdx = idx + RelayUtils.HEX_END_FLAG.length();
                                            cmd = recStringBuffer.substring(0, endIdx);
                                            recStringBuffer.delete(0, endIdx);
                                            // At most one frame is taken per callback. A second
                                            // complete frame already in the buffer waits until the
                                            // next data arrives.
                                            rece = true;
                                        }
                                    }
                                    if (rece) {
                                        recTextView.append(String.format("\n%s完整指令接收,长度为:%s,内容为\n%s", timestr, cmd.length(), cmd));
                                        RelayUtils.RelayResult result = RelayUtils.analysisCommand(cmd);
                                        // Only read replies that carry data update the form. The
                                        // cast data type follows the enum: a String for WEEKEND
                                        // and HEARTBEAT_OVERTIME, and a list with at least two
                                        // entries (start, end) for CONFIG_TEMP.
                                        if (!result.isWrite() && null != result.getData()) {
                                            if (RelayUtils.RelayActionEnums.WEEKEND == result.getEnums()) {
                                                String weekend = (String) result.getData();
                                                // "on" in any case checks the on button; any other
                                                // string checks off.
                                                weekRadioGroup.check("on".equalsIgnoreCase(weekend) ? R.id.weekend_on : R.id.weekend_off);
                                            } else if (RelayUtils.RelayActionEnums.HEARTBEAT_OVERTIME == result.getEnums()) {
                                                String time = (String) result.getData();
                                                EditText et_start = findViewById(R.id.overtime_start_content);
                                                et_start.setText(time);
                                            } else if (RelayUtils.RelayActionEnums.CONFIG_TEMP == result.getEnums()) {
                                                ArrayList<String> arrayList = (ArrayList<String>) result.getData();
                                                EditText et_start = findViewById(R.id.temp_control_start_content);
                                                EditText et_end = findViewById(R.id.temp_control_end_content);
                                                et_start.setText(arrayList.get(0));
                                                et_end.setText(arrayList.get(1));
                                            }
                                        }
                                        // The parsed detail is appended for every complete frame,
                                        // both write acknowledgements and read replies.
                                        recTextView.append(String.format("\n%s完整指令真实内容为:\n%s", timestr, result.getDetail()));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDataSent(final byte[] bytes) {
                            Log.i(TAG, "onDataSent [ byte[] ]: " + Arrays.toString(bytes));
                            Log.i(TAG, "onDataSent [ String ]: " + new String(bytes));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String timestr = Timeutils.getCurrentDateStr();
                                    String sendStr = new String(bytes);
                                    if (!isLed) {
                                        sendStr = CodeUtils.str2HexStr(sendStr);
                                    }
                                    // The length shown is the raw byte count, while the content is
                                    // converted to hex for relay traffic.
                                    sendTextView.append(String.format("\n%s发送,长度为:%s,内容为\n%s", timestr, bytes.length, sendStr));
                                }
                            });
                        }
                    })
                    .openSerialPort(device.getFile(), baudRate, dataBits, stopBits, parity);
            // The result is only logged. The activity stays open and the heartbeat below is still
            // scheduled either way.
            Log.i(TAG, "onCreate: openSerialPort = " + openSerialPort);

            // The heartbeat is only sent to the relay board, first after 60 s and then every 60 s.
            // It runs on the Timer thread, which is why the manager is read once and null-checked:
            // onDestroy clears it.
            if (!isLed) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SerialPortManager serialPortManager = mSerialPortManager;
                        if (null != serialPortManager) {
                            serialPortManager.sendBytes(RelayUtils.getHeartbeatSend());
                        }
                    }
                }, 60000, 60000);
            }
        }
    }

    /**
     * Stays null unless a relay port was set up in onCreate; onDestroy checks this.
     */
    private Timer timer;

    @Override
    protected void onDestroy() {
        // Cancelling first stops future runs. A run already in progress is covered by the null
        // check inside the task.
        if (null != timer) {
            timer.cancel();
        }
        if (null != mSerialPortManager) {
            mSerialPortManager.closeSerialPort();
            // The field is nulled so that a timer task that runs later sees null and skips the
            // send.
            mSerialPortManager = null;
        }

        // The parent teardown runs last, after the timer and port are released.
        super.onDestroy();
    }

    @Override
    public void onSuccess(File device) {
        // The application context is used so the toast does not hold the activity.
        Toast.makeText(getApplicationContext(), String.format("串口 [%s] 波特率 [%s] 打开成功", device.getPath(), baudRate), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFail(File device, OnOpenSerialPortListener.Status status) {
        // Only a permission failure gets its own message; every other status shows the generic
        // one. Both dialogs end the activity.
        switch (status) {
            case NO_READ_WRITE_PERMISSION:
                showDialog(device.getPath(), "没有读写权限");
                break;
            default:
                showDialog(device.getPath(), "串口打开失败");
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user can only leave through the exit button, which
     * finishes the activity.
     */
    private void showDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void showSendText(byte[] sendBytes) {
        String timestr = Timeutils.getCurrentDateStr();
        // The bytes always go through str2HexStr here, whatever isLed is.
        String sendStr = CodeUtils.str2HexStr(new String(sendBytes));
        sendTextView.append(String.format("\n%s仅看发送内容\n%s", timestr, sendStr));
        showToast("仅看发送内容:" + CodeUtils.str2HexStr(new String(sendBytes)));
        // Logged at error level so test-mode output is easy to spot in logcat.
        Log.e("showSendText", sendStr);
    }


    /**
     * Sends the power-time read frame. In test mode it also parses a built-in sample reply, so the
     * decoder output can be checked without hardware.
     */
    public void onPowerTimeRead(View view) {
        byte[] sendbytes = RelayUtils.getPowerTimeReadCode();
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
            sendTextView.append(String.format("\n测试解析时间对时\n%s", RelayUtils.analysisCommand("4030304641303034303030303030303037303130303030313530343133313631383534303134392a0d").getDetail()));
        }
    }

    public void onPowerTimeWrite(View view) {
        // An empty field means "now". Otherwise the text must match yyyy-MM-dd HH:mm:ss.
        String time = ((EditText) (findViewById(R.id.pctime_start_content))).getText().toString().trim();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        if (time.isEmpty()) {
            date = new Date();
        } else {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range field rolls over
                // instead of failing. For example, 2020-13-01 00:00:00 becomes a January 2021
                // date.
                date = inputFormat.parse(time);
            } catch (ParseException e) {
                showToast("请输入正确的时间格式,例如:2020-01-01 15:55:32");
                return;
            }
        }
        byte[] sendbytes = RelayUtils.getPowerTimeWriteCode(date);
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }

    /**
     * Asks the board for its heartbeat timeout. The reply fills overtime_start_content through the
     * HEARTBEAT_OVERTIME branch in the receive handler.
     */
    public void onHeartOvertimeRead(View view) {
        byte[] sendbytes = RelayUtils.getHeartOvertimeReadCode();
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }

    public void onHeartOvertimeWrite(View view) {
        String txtTimeOut = ((EditText) (findViewById(R.id.overtime_start_content))).getText().toString().trim();
        try {
            // Empty or non-numeric text throws NumberFormatException, which the broad catch turns
            // into the same range toast.
            int timeOut = Integer.parseInt(txtTimeOut);
            // Only the range check runs here. RelayUtils sends the value as three digits, so 7,
            // 07 and 007 all go out as "007".
            if (timeOut < 1 || timeOut > 999) {
                showToast("心跳超时时间为1-999秒");
                return;
            }
        } catch (Exception e) {
            showToast("心跳超时时间为1-999秒");
            return;
        }

        // The trimmed text is passed on, not the parsed int.
        byte[] sendbytes = RelayUtils.getHeartOvertimeWriteCode(txtTimeOut);
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }

    public void onTempControlRead(View view) {
        // The reply fills both temp_control fields through the CONFIG_TEMP branch in the receive
        // handler.
        byte[] sendbytes = RelayUtils.getTempControlReadCode();
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }

    public void onTempControlWrite(View view) {
        EditText et_start = (findViewById(R.id.temp_control_start_content));
        EditText et_end = (findViewById(R.id.temp_control_end_content));
        // Both dates are required and are checked in order, start then end. The first failure
        // shows a toast and returns without sending.
        String timestart = et_start.getText().toString().trim();
        String timeend = et_end.getText().toString().trim();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateStart, dateEnd;
        if (timestart.isEmpty()) {
            showToast("请输入开始日期,例如:2020-01-01");
            return;
        }
        try {
            dateStart = inputFormat.parse(timestart);
            if (null == dateStart) {
                showToast("请输入正确开始日期,例如:2020-01-01");
                return;
            }
        } catch (ParseException e) {
            showToast("请输入正确开始日期,例如:2020-01-01");
            return;
        }
        if (timeend.isEmpty()) {
            showToast("请输入结束日期,例如:2020-01-01");
            return;
        }
        try {
            dateEnd = inputFormat.parse(timeend);
            if (null == dateEnd) {
                showToast("请输入正确结束日期,例如:2020-01-01");
                return;
            }
        } catch (ParseException e) {
            showToast("请输入正确结束日期,例如:2020-01-01");
            return;
        }

        // The parsed Date objects are passed, so the board receives dates in whatever form
        // RelayUtils derives from them.
        byte[] sendbytes = RelayUtils.getTempControlWriteCode(dateStart, dateEnd);
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }

    public void onWeekendRead(View view) {
        // The reply sets weekRadioGroup through the WEEKEND branch in the receive handler.
        byte[] sendbytes = RelayUtils.getWeekendReadCode();
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }

    /**
     * Bound in onCreate. It is read by onWeekendWrite and set by incoming weekend replies.
     */
    RadioGroup weekRadioGroup;

    public void onWeekendWrite(View view) {
        boolean isOn;
        // With no button checked the id is -1, which falls to the default case and sends "off".
        int weekChecked = weekRadioGroup.getCheckedRadioButtonId();
        switch (weekChecked) {
            case R.id.weekend_on:
                isOn = true;
                break;
            case R.id.weekend_off:
            default:
                isOn = false;
                break;
        }
        byte[] sendbytes = RelayUtils.getWeekendWriteCode(isOn);
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }

    /**
     * Maps spinner positions 0 to 5 to the six normal actions. Any other position, such as -1 when
     * nothing is selected, keeps POWER.
     */
    private RelayUtils.RelayActionEnums getNormalAction() {
        int position = ((Spinner) (findViewById(R.id.normal_spinner))).getSelectedItemPosition();
        RelayUtils.RelayActionEnums action = RelayUtils.RelayActionEnums.POWER;
        switch (position) {
            case 0:
                action = RelayUtils.RelayActionEnums.POWER;
                break;
            case 1:
                action = RelayUtils.RelayActionEnums.SCREEN;
                break;
            case 2:
                action = RelayUtils.RelayActionEnums.LIGHT;
                break;
            case 3:
                action = RelayUtils.RelayActionEnums.LED;
                break;
            case 4:
                action = RelayUtils.RelayActionEnums.PULSE;
                break;
            case 5:
                action = RelayUtils.RelayActionEnums.ROUTER;
                break;
        }
        return action;
    }

    public void onNormalRead(View view) {
        // In test mode, after showing the frame, a built-in sample reply is parsed to show the
        // decoded normal-control detail.
        byte[] sendbytes = RelayUtils.getNormalCommandReadCode(getNormalAction());
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
            sendTextView.append(String.format("\n测试解析PC电源的正常控制\n%s", RelayUtils.analysisCommand("40303046413030343030303030303030313031303030303136353630303031313735363030303231363536303030313137353630303032464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464634332a0d").getDetail()));
        }
    }


    public void onNormalWrite(View view) {
        EditText et_start = (findViewById(R.id.normal_start_content));
        EditText et_end = (findViewById(R.id.normal_end_content));
        String timestart = et_start.getText().toString().trim();
        String timeend = et_end.getText().toString().trim();
        // HHmm parsing only validates the input. For example, "1640" is 16:40. Being lenient,
        // "2500" rolls into the next day instead of failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat("HHmm");
        Date dateStart, dateEnd;
        if (timestart.isEmpty()) {
            showToast("请输入开始时间,例如:1640");
            return;
        }
        try {
            dateStart = inputFormat.parse(timestart);
            if (null == dateStart) {
                showToast("请输入开始时间,例如:1640");
                return;
            }
        } catch (ParseException e) {
            showToast("请输入开始时间,例如:1640");
            return;
        }
        if (timeend.isEmpty()) {
            showToast("请输入结束时间,例如:1640");
            return;
        }
        try {
            dateEnd = inputFormat.parse(timeend);
            if (null == dateEnd) {
                showToast("请输入结束时间,例如:1640");
                return;
            }
        } catch (ParseException e) {
            showToast("请输入结束时间,例如:1640");
            return;
        }

        // The raw trimmed strings are sent; the parsed Dates are discarded.
        byte[] sendbytes = RelayUtils.getNormalCommandWriteCode(getNormalAction(), timestart, timeend);

        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }


    /**
     * Same position mapping as getNormalAction, but over the temporary-control actions with
     * TEMP_POWER as the fallback.
     */
    private RelayUtils.RelayActionEnums getTempAction() {
        int position = ((Spinner) (findViewById(R.id.temp_spinner))).getSelectedItemPosition();
        RelayUtils.RelayActionEnums action = RelayUtils.RelayActionEnums.TEMP_POWER;
        switch (position) {
            case 0:
                action = RelayUtils.RelayActionEnums.TEMP_POWER;
                break;
            case 1:
                action = RelayUtils.RelayActionEnums.TEMP_SCREEN;
                break;
            case 2:
                action = RelayUtils.RelayActionEnums.TEMP_LIGHT;
                break;
            case 3:
                action = RelayUtils.RelayActionEnums.TEMP_LED;
                break;
            case 4:
                action = RelayUtils.RelayActionEnums.TEMP_PULSE;
                break;
            case 5:
                action = RelayUtils.RelayActionEnums.TEMP_ROUTER;
                break;
        }
        return action;
    }

    public void onTempRead(View view) {
        // In test mode, after showing the frame, a built-in sample reply is parsed to show the
        // decoded temporary-control detail.
        byte[] sendbytes = RelayUtils.getTempCommandReadCode(getTempAction());
        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
            sendTextView.append(String.format("\n测试解析LED的临时控制\n%s", RelayUtils.analysisCommand("40303046413030343030303030303030313031303030303136323330303031313634393030303246464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464646464634432a0d").getDetail()));
        }
    }

    public void onTempWrite(View view) {
        EditText et_start = (findViewById(R.id.temp_start_content));
        EditText et_end = (findViewById(R.id.temp_end_content));
        String timestart = et_start.getText().toString().trim();
        String timeend = et_end.getText().toString().trim();
        // Same lenient HHmm check as onNormalWrite: it validates the text only and sends the text
        // itself.
        SimpleDateFormat inputFormat = new SimpleDateFormat("HHmm");
        Date dateStart, dateEnd;
        if (timestart.isEmpty()) {
            showToast("请输入开始时间,例如:1640");
            return;
        }
        try {
            dateStart = inputFormat.parse(timestart);
            if (null == dateStart) {
                showToast("请输入开始时间,例如:1640");
                return;
            }
        } catch (ParseException e) {
            showToast("请输入开始时间,例如:1640");
            return;
        }
        if (timeend.isEmpty()) {
            showToast("请输入结束时间,例如:1640");
            return;
        }
        try {
            dateEnd = inputFormat.parse(timeend);
            if (null == dateEnd) {
                showToast("请输入结束时间,例如:1640");
                return;
            }
        } catch (ParseException e) {
            showToast("请输入结束时间,例如:1640");
            return;
        }

        // getTempAction is read again at send time, so the spinner's current selection is used.
        byte[] sendbytes = RelayUtils.getTempCommandWriteCode(getTempAction(), timestart, timeend);

        if (isSend) {
            mSerialPortManager.sendBytes(sendbytes);
        } else {
            showSendText(sendbytes);
        }
    }


    // /////////////////////////////////////////////////////////// LED控制
    // ///////////////////////////////////////////////////////////////////

    public void onSendLed(View v) {
        // The text is turned into a hex string by LedUtils.getLedCode, then into bytes by
        // CodeUtils.hexStringToBytes, and sent without the isSend check the relay handlers use.
        EditText editText = findViewById(R.id.et_content);

        // Returns quietly if the current layout has no et_content view.
        if (editText == null) {
            return;
        }
        String content = editText.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input counts as empty and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            Log.i(TAG, "onSend: LED内容为 null");
            return;
        }
        // 十六进制转字节数组
        byte[] sendBytes = CodeUtils.hexStringToBytes(LedUtils.getLedCode(content));
        boolean isSent = mSerialPortManager.sendBytes(sendBytes);
        Log.i(TAG, "onSend: sendBytes = " + isSent);
        // The toast reflects the boolean from sendBytes, not any reply from the board.
        showToast(isSent ? "发送成功" : "发送失败");
    }

    public void onSendClear(View v) {
        // Clears only the on-screen log; nothing buffered or sent is affected.
        sendTextView.setText("");
    }

    public void onRecClear(View v) {
        // Clears only the view. recStringBuffer keeps any partial frame.
        recTextView.setText("");
    }

    /**
     * One Toast is created lazily from the application context and reused, so a new message
     * replaces the one showing instead of queueing behind it.
     */
    private void showToast(String msg) {
        if (null == mToast) {
            mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.show();
    }
}
