/*
 * Checks RelayUtils request frames character for character and its parsing of card replies. Each
 * frame ends in a two-digit XOR checksum and "*\r". Parsing depends on the last request built: the
 * same acknowledgement frame is reported as a weekend, heartbeat or clock-write reply depending on
 * which builder ran before it. That is why the parse tests call a builder first, and why their
 * order of calls matters.
 */
package com.garnetro.serialport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnetro.serialport.util.RelayUtils.RelayActionEnums;
import com.garnetro.serialport.util.RelayUtils.RelayResult;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class RelayUtilsTest {
    /**
     * 144 'F' characters fill the schedule slots left unused after the given times, in write
     * frames and in read replies.
     */
    private static final String UNUSED_SLOTS = "F".repeat(144);

    private static String frame(byte[] bytes) {
        // Frames are ASCII, so the default charset gives back the same text.
        return new String(bytes);
    }

    /** A reply as SerialPortActivity hands it on: the frame's text as hex. */
    private static RelayResult parse(String reply) {
        // Appending "*\r" and hex-encoding reproduces what analysisCommand receives from the port.
        return RelayUtils.analysisCommand(CodeUtils.str2HexStr(reply + "*\r"));
    }

    @Test
    public void framesEndInTheirXorChecksum() throws Exception {
        // Only the date fields of these parsed days go into the frame.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("@00FA000000000070171*\r", frame(RelayUtils.getPowerTimeReadCode()));
        assertEquals("@00FA000000000010182054600000379*\r", frame(RelayUtils.getHeartOvertimeReadCode()));
        assertEquals("@00FA000000000010282054600000300010002000079*\r", frame(RelayUtils.getHeartOvertimeWriteCode("120")));
        assertEquals("@00FA00000000001018205140000067B*\r", frame(RelayUtils.getTempControlReadCode()));
        assertEquals("@00FA00000000001028205140000062024000300012024001200317B*\r",
                frame(RelayUtils.getTempControlWriteCode(day.parse("2024-03-01"), day.parse("2024-12-31"))));
        assertEquals("@00FA000000000010132000000000177*\r", frame(RelayUtils.getWeekendReadCode()));
        assertEquals("@00FA00000000001023200000000010175*\r", frame(RelayUtils.getWeekendWriteCode(true)));
        assertEquals("@00FA000000000010182000000002877*\r", frame(RelayUtils.getNormalCommandReadCode(RelayActionEnums.POWER)));
        assertEquals("@00FA00000000001028200c80000280800000309000003" + UNUSED_SLOTS + "2E*\r",
                frame(RelayUtils.getNormalCommandWriteCode(RelayActionEnums.PULSE, "0800", "0900")));
        assertEquals("@00FA000000000010182047e00002821*\r", frame(RelayUtils.getTempCommandReadCode(RelayActionEnums.TEMP_LED)));
        assertEquals("@00FA00000000001023100320000010177*\r", frame(RelayUtils.getHeartbeatSend()));
    }

    @Test
    public void clockWriteSendsSundayAsZeroWhateverTheLocale() throws Exception {
        // Germany's weeks start on Monday, so this shows the weekday number does not follow the
        // default locale; finally restores the locale for the other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Tuesday 2024-03-05 goes out as weekday 02
            assertEquals("@00FA0000000000702240305090702027C*\r", frame(RelayUtils.getPowerTimeWriteCode(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 09:07:02"))));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shortHeartbeatOvertimeGoesOutAsThreeDigits() {
        // 60 goes out padded, and a 60 read back shows as 060.
        assertEquals("@00FA00000000001028205460000030000000600007C*\r", frame(RelayUtils.getHeartOvertimeWriteCode("60")));
        assertEquals("心跳超时应答,内容为:060秒", parse("@00FA00400000000101000000000006000045").getDetail());
    }

    @Test
    public void temporaryPulseChannelSendsPulseBothTimes() {
        // TEMP_PULSE marks both times as pulses, and the read reply shows "脉冲" for both.
        assertEquals("@00FA00000000001028204b00000280800000309000003" + UNUSED_SLOTS + "23*\r",
                frame(RelayUtils.getTempCommandWriteCode(RelayActionEnums.TEMP_PULSE, "0800", "0900")));
        assertEquals("临时主板脉冲应答,内容为:08:00脉冲;;09:00脉冲",
                parse("@00FA0040000000010100000800000309000003" + UNUSED_SLOTS + "42").getDetail());
    }

    @Test
    public void parsesWriteAndClockReplies() {
        // Building a weekend write makes the following bare acknowledgement parse as a
        // weekend-control reply.
        RelayUtils.getWeekendWriteCode(false);
        RelayResult ack = parse("@00FA00400000000102000040");
        assertEquals("收到周末控制应答", ack.getDetail());
        assertTrue(ack.isSucceed());
        assertFalse(ack.isWrite());
        RelayUtils.getHeartbeatSend();
        // The same frame now parses as a heartbeat reply, because getHeartbeatSend ran last.
        assertEquals("收到心跳包应答", parse("@00FA00400000000102000040").getDetail());
        // A 0702 reply is recognised from its own operation, with no builder call before it.
        assertEquals("写入管理器时间应答", parse("@00FA00400000000702000046").getDetail());
        RelayUtils.getPowerTimeWriteCode(new Date());
        assertEquals("收到写入管理器时间应答", parse("@00FA00400000000102000040").getDetail());
        // A 0701 reply becomes date, time and weekday 02, shown as 星期二, with enum TIME_READ.
        RelayResult clock = parse("@00FA004000000007010000240305090702024B");
        assertEquals("读取管理器时间应答,内容为:2024-03-05 09:07:02 星期二", clock.getDetail());
        assertEquals(RelayActionEnums.TIME_READ, clock.getEnums());
        // A two-digit input that is no frame comes back with isWrite() true.
        assertTrue(RelayUtils.analysisCommand("41").isWrite());
    }

    @Test
    public void parsesEachKindOfReadReply() {
        RelayUtils.getNormalCommandReadCode(RelayActionEnums.POWER);
        // An empty payload reads as 无数据, and the unparsable "ABC" below as 未知数据.
        assertEquals("常规PC电源应答,内容为:无数据", parse("@00FA00400000000101000043").getDetail());
        assertEquals("常规PC电源应答,内容为:16:40开;;17:50关",
                parse("@00FA0040000000010100001640000117500002" + UNUSED_SLOTS + "40").getDetail());
        assertEquals("常规PC电源应答,内容为:未知数据", parse("@00FA004000000001010000ABC03").getDetail());

        RelayUtils.getWeekendReadCode();
        // Weekend payload 01 gives data "on"; 00 shows as 关闭.
        assertEquals("on", parse("@00FA0040000000010100000142").getData());
        assertEquals("周末控制应答,内容为:关闭", parse("@00FA0040000000010100000043").getDetail());

        RelayUtils.getHeartOvertimeReadCode();
        // The heartbeat timeout comes back as the string "120".
        assertEquals("120", parse("@00FA00400000000101000000010002000040").getData());

        RelayUtils.getTempControlReadCode();
        // A period reply gives a list of the start date and the end date.
        RelayResult period = parse("@00FA00400000000101000020240003000120240012003140");
        assertEquals(Arrays.asList("2024-03-01", "2024-12-31"), period.getData());
        assertEquals("临时策略周期应答,内容为:开始日期:2024-03-01结束日期:2024-12-31", period.getDetail());
    }
}
