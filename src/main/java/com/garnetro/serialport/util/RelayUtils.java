/*
 * Builds hex-encoded command frames for a relay control card and turns the card's hex-encoded
 * replies into readable results. Every builder except getHeartbeatSend starts from the write
 * header, appends a code from RelayActionEnums plus any flags, fixed fields and payload, then
 * hands the string to buildCommand. buildCommand appends an XOR checksum and the end flag and
 * converts the result to bytes. buildCommand and getHeartbeatSend also store the requested action
 * in the static CURRENT_ACTION, because a reply does not say which request it answers.
 * analysisCommand reads that field to label each reply and to choose how getCommandTimeStr decodes
 * it, so each reply must be parsed before the next command is built.
 */
package com.garnetro.serialport.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RelayUtils {
    /**
     * Every frame built through buildCommand starts with this header, and buildCommand's XOR
     * checksum covers the header bytes as well.
     */
    public static final String HEX_POWER_COMMAND_WRITE_HEAD = "4030304641303030303030303030";//指令头
    /**
     * analysisCommand parses only input that starts with this prefix as a reply; any other input
     * is reported as a write-side result.
     */
    public static final String HEX_POWER_COMMAND_READ_HEAD = "403030464130303430303030303030";//应答头
    /**
     * buildCommand appends this after the checksum; HEX_HEARTBEAT_SEND_COMMAND already ends with
     * the same four characters because it is sent without buildCommand.
     */
    public static final String HEX_END_FLAG = "2A0D";//结束标志

    /**
     * The read and write flags follow the header; analysisCommand spots register-read replies by
     * the read flag, and the shared acknowledgement frame carries the write flag.
     */
    private static final String HEX_POWER_COMMAND_READ_FLAG="30313031";//读电源
    private static final String HEX_POWER_COMMAND_WRITE_FLAG="30313032";//写电源
    private static final String HEX_POWER_COMMAND_TIME_WRITE_FLAG="30373032";//写入系统时间
    private static final String HEX_POWER_COMMAND_TIME_READ_FLAG="30373031";//读出系统时间

    /**
     * Addresses of the normal schedule registers, one per channel, which reach the builders
     * through RelayActionEnums.getAction().
     */
    private static final String HEX_ADDRESS_POWER_COMMAND="30303030";//通道电源
    private static final String HEX_ADDRESS_SCREEN_COMMAND="30303332";//通道屏显
    private static final String HEX_ADDRESS_LIGHT_COMMAND="30303634";//通道灯带
    private static final String HEX_ADDRESS_LED_COMMAND="30303936";//通道LED
    private static final String HEX_ADDRESS_PULSE_COMMAND="30306338";//通道脉冲
    private static final String HEX_ADDRESS_ROUTER_COMMAND="30306661";//通道路由器

    /**
     * Addresses of the temporary schedule registers; getTempCommandWriteCode writes the same slot
     * layout to these that the normal writer writes to the normal addresses.
     */
    private static final String HEX_ADDRESS_POWER_COMMAND_TEMP="30336538";//通道临时电源
    private static final String HEX_ADDRESS_SCREEN_COMMAND_TEMP="30343161";//通道临时屏显
    private static final String HEX_ADDRESS_LIGHT_COMMAND_TEMP="30343463";//通道临时灯带
    private static final String HEX_ADDRESS_LED_COMMAND_TEMP = "30343765";//通道临时LED
    private static final String HEX_ADDRESS_PULSE_COMMAND_TEMP="30346230";//通道临时脉冲
    private static final String HEX_ADDRESS_ROUTER_COMMAND_TEMP="30346532";//通道临时路由器

    /**
     * Action codes that follow each time in a schedule entry; getCommandTimeStr compares their
     * decoded forms with the tail of each 8-character slot to label it on, off or pulse.
     */
    private static final String HEX_ACTION_ON_FLAG="30303031";
    private static final String HEX_ACTION_OFF_FLAG="30303032";
    private static final String HEX_ACTION_PULSE_FLAG="30303033";

    private static final String HEX_ADDRESS_HEARTBEAT_COMMAND="30353738";
    /**
     * A complete frame with checksum and end flag, used as the action of
     * RelayActionEnums.HEARTBEAT_SEND and sent unchanged.
     */
    private static final String HEX_HEARTBEAT_SEND_COMMAND = "403030464130303030303030303030313032333130303332303030303031303137372A0D";//心跳包
    /**
     * Fills the unused schedule slots in write commands; when a schedule reply is rendered, slots
     * equal to its decoded form are skipped.
     */
    private static final String HEX_INACTIVITY_CONTROL_FLAG = "4646464646464646";//失效位
    /**
     * Holds the action of the last command built; it is static, so all callers in the JVM share
     * it. Replies carry no request identifier and are attributed to whatever is stored here, so
     * build, send and parse in that order before building the next command.
     */
    public static RelayActionEnums CURRENT_ACTION=null;

    /**
     * After this, acknowledgements other than a heartbeat and register-read replies throw
     * NullPointerException in analysisCommand, because they call getName on this field, until
     * another command is built.
     */
    public static void clearFlag(){
        CURRENT_ACTION=null;
    }

    /**
     * 空指令(用作心跳包)
     * */
    public static byte[] getHeartbeatSend() {
        // Marks the heartbeat as pending so that analysisCommand reports the shared
        // acknowledgement frame as a heartbeat reply, not a write reply; the stored frame is
        // already complete, so buildCommand is not used.
        CURRENT_ACTION=RelayActionEnums.HEARTBEAT_SEND;
        return CodeUtils.hexStringToBytes(RelayActionEnums.HEARTBEAT_SEND.getAction());
    }

    /**
     * 读取系统时间
     *
     * @return --
     */
    public static byte[] getPowerTimeReadCode() {
        // The header is followed directly by the time-read code, with no read flag or payload;
        // analysisCommand matches the reply by this same code.
        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD);
        stringBuffer.append(RelayActionEnums.TIME_READ.getAction());
        return buildCommand(stringBuffer.toString(),RelayActionEnums.TIME_READ);
    }

    /**
     * 写入系统时间
     *
     * @return --
     */
    public static byte[] getPowerTimeWriteCode(Date date) {
        // Calendar.getInstance uses the default time zone, so the fields sent are the local
        // wall-clock values of the given Date.
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);

        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD);
        stringBuffer.append(RelayActionEnums.TIME_WRITE.getAction());
        // Each field becomes two decimal digits before hex encoding: year % 100 keeps the last two
        // digits, and Calendar.MONTH is zero-based, so March (2) is sent as 03.
        String year = String.format("%02d",calendar.get(Calendar.YEAR)%100);
        String month = String.format("%02d",calendar.get(Calendar.MONTH)+1);
        String day = String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
        String hour = String.format("%02d",calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d",calendar.get(Calendar.MINUTE));
        String second = String.format("%02d",calendar.get(Calendar.SECOND));

        // Converts Calendar.DAY_OF_WEEK (Sunday=1 … Saturday=7, whatever the locale's first day
        // of the week) to the card's 00-06 numbering, where Sunday is 00: Wednesday (4) becomes 03.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String weekStr=String.format("%02d",week);
        // The seven fields go out in the fixed order year, month, day, hour, minute, second,
        // weekday, which is the order the TIME_READ branch of analysisCommand reads them back in.
        stringBuffer.append(CodeUtils.str2HexStr(year))
                .append(CodeUtils.str2HexStr(month))
                .append(CodeUtils.str2HexStr(day))
                .append(CodeUtils.str2HexStr(hour))
                .append(CodeUtils.str2HexStr(minute))
                .append(CodeUtils.str2HexStr(second))
                .append(CodeUtils.str2HexStr(weekStr));

        return buildCommand(stringBuffer.toString(),RelayActionEnums.TIME_WRITE);
    }

    /**
     * 读取心跳超时
     */
    public static byte[] getHeartOvertimeReadCode() {
        // Uses the same layout as the other register reads: header, read flag, the fixed field
        // 3832, the register address, then the six-character field that the normal schedule writer
        // labels as the length. getCommandTimeStr decodes the reply in its 12-character branch.
        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_READ_FLAG)
                .append("3832")
                .append(RelayActionEnums.HEARTBEAT_OVERTIME.getAction()).
                        append("303030303033");
        return buildCommand(stringBuffer.toString(),RelayActionEnums.HEARTBEAT_OVERTIME);
    }

    /**
     * 写入心跳超时
     */
    public static byte[] getHeartOvertimeWriteCode(String time) {
        // Same prefix as the read frame above except for the write flag; the value follows it.
        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_WRITE_FLAG)
                .append("3832")
                .append(RelayActionEnums.HEARTBEAT_OVERTIME.getAction())
                .append("303030303033");
        // The value goes out as three digits, each padded to a four-character field "000x"; for
        // example "120" is sent as "0001","0002","0000" and "60" as "0000","0006","0000".
        String [] timeStrs=getSplitString(String.format("%03d",Integer.parseInt(time)),1);
        // The three fields hold the hundreds, tens and units characters of the padded value.
        // Integer.parseInt throws NumberFormatException on non-numeric text. Only three characters
        // are sent, so 1200 formats as 1200 and only 1, 2 and 0 reach the frame, and a negative
        // value puts its minus sign in the first field.
        stringBuffer.append(CodeUtils.str2HexStr("000"+timeStrs[0]))
                    .append(CodeUtils.str2HexStr("000"+timeStrs[1]))
                    .append(CodeUtils.str2HexStr("000"+timeStrs[2]));
        return buildCommand(stringBuffer.toString(),RelayActionEnums.HEARTBEAT_OVERTIME);
    }

    /**
     * 读取策略生效周期
     */
    public static byte[] getTempControlReadCode() {
        // getCommandTimeStr parses the reply's two dates either from the first 24 characters of a
        // 160-character payload or from a payload of exactly 24 characters.
        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_READ_FLAG)
                .append("3832")
                .append(RelayActionEnums.CONFIG_TEMP.getAction())
                .append("303030303036");
        return buildCommand(stringBuffer.toString(),RelayActionEnums.CONFIG_TEMP);
    }

    /**
     * 写入策略句生效周期
     */
    public static byte[] getTempControlWriteCode(Date start,Date end) {
        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_WRITE_FLAG)
                .append("3832")
                .append(RelayActionEnums.CONFIG_TEMP.getAction())
                .append("303030303036");
        // Year, month and day are each zero-padded to four digits, so month 3 becomes 0003 and day
        // 15 becomes 0015. Each date therefore fills 12 decoded characters as YYYY00MM00DD, the
        // layout getCommandTimeStr reads back.
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(start);
        stringBuffer.append(CodeUtils.str2HexStr(String.format("%04d", calendar.get(Calendar.YEAR))))
                .append(CodeUtils.str2HexStr(String.format("%04d", calendar.get(Calendar.MONTH)+1)))
                .append(CodeUtils.str2HexStr(String.format("%04d", calendar.get(Calendar.DAY_OF_MONTH))));
        // The same Calendar is reused for the end date; setTime replaces every field, so nothing
        // from the start date carries over.
        calendar.setTime(end);
        stringBuffer.append(CodeUtils.str2HexStr(String.format("%04d", calendar.get(Calendar.YEAR))))
                .append(CodeUtils.str2HexStr(String.format("%04d", calendar.get(Calendar.MONTH)+1)))
                .append(CodeUtils.str2HexStr(String.format("%04d", calendar.get(Calendar.DAY_OF_MONTH))));
        return buildCommand(stringBuffer.toString(),RelayActionEnums.CONFIG_TEMP);
    }

    /**
     * The full acknowledgement frame. analysisCommand compares the whole incoming data with it,
     * ignoring case, and this one frame answers both writes and heartbeats.
     */
    private static final String HEX_NORMAL_WRITE_COMMAND = "403030464130303430303030303030303130323030303034302A0D";//写入应答
    /**
     * 读取周末定时控制配置
     */
    public static byte[] getWeekendReadCode() {
            // getCommandTimeStr decodes the reply to this weekend-switch read in its two-character
            // branch.
            StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_READ_FLAG)
                .append("3332")
                .append(RelayActionEnums.WEEKEND.getAction())
                .append("3030")
                .append(HEX_ACTION_ON_FLAG);
            return buildCommand(stringBuffer.toString(),RelayActionEnums.WEEKEND);
    }

    /**
     * 写入周末定时控制配置
     */
    public static byte[] getWeekendWriteCode(boolean isOn) {
            // Same prefix as the read frame, then one value: the first code when isOn is true, the
            // second otherwise; getCommandTimeStr maps a reply of 01 to on and anything else to
            // off.
            StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_WRITE_FLAG)
                .append("3332")
                .append(RelayActionEnums. WEEKEND.getAction())
                .append("3030")
                .append(HEX_ACTION_ON_FLAG)
                .append(isOn?"3031":"3030");
            return buildCommand(stringBuffer.toString(),RelayActionEnums.WEEKEND);
    }






    /**
     * 读取常规命令
     * @param relayActionEnums 通道
     * @return --
     */
    public static byte[] getNormalCommandReadCode(RelayActionEnums relayActionEnums) {

        // The enum's action is inserted as the register address as it is. getCommandTimeStr
        // renders the reply in its 160-character branch as a list of times and actions.
        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_READ_FLAG)
                .append("3832")
                .append(relayActionEnums.getAction())
                .append("303030303238");
        return buildCommand(stringBuffer.toString(),relayActionEnums);
    }

    /**
     * 写入常规命令
     * @param relayActionEnums 通道
     * @param timeStartCode -- 起始时间字符串（格式如0230,代表2:30）
     * @param timeEndCode -- 结束时间字符串（格式如0310,代表3:10）
     * @return --
     */
    public static byte[] getNormalCommandWriteCode(RelayActionEnums relayActionEnums,String timeStartCode,String timeEndCode) {
        // The payload is 20 slots: the start time and its action, the end time and its action,
        // then 18 filler slots; the reply parser splits a 160-character decoded payload into 20
        // slots of 8 characters.
        StringBuffer stringBuffer = new StringBuffer();
        //指令头
        stringBuffer.append(HEX_POWER_COMMAND_WRITE_HEAD);
        //写入操作标志
        stringBuffer.append(HEX_POWER_COMMAND_WRITE_FLAG);
        // This fixed field sits between the operation flag and the address in the register frames;
        // the weekend frames use 3332 in its place.
        stringBuffer.append("3832");
        //通道地址
        stringBuffer.append(relayActionEnums.getAction());
        //长度标志
        stringBuffer.append("303030303238");
        // The parser shows the first two characters as hours and the next two as minutes, so 0230
        // reads back as 02:30.
        stringBuffer.append(CodeUtils.str2HexStr(timeStartCode));
        // Only PULSE puts the pulse code on both entries; every other enum, TEMP_PULSE included,
        // gets on at the start time and off at the end time.
        if(RelayActionEnums.PULSE==relayActionEnums){
            stringBuffer.append(HEX_ACTION_PULSE_FLAG);
        }else{
            stringBuffer.append(HEX_ACTION_ON_FLAG);
        }
        stringBuffer.append(CodeUtils.str2HexStr(timeEndCode));

        if(RelayActionEnums.PULSE==relayActionEnums){
            stringBuffer.append(HEX_ACTION_PULSE_FLAG);
        }else{
            stringBuffer.append(HEX_ACTION_OFF_FLAG);
        }
        // The 18 filler slots plus the two timed entries make the 20 slots that the reply parser
        // splits its 160 characters into.
        for(int i=0;i<18;i++){
            stringBuffer.append(HEX_INACTIVITY_CONTROL_FLAG);
        }
        return buildCommand(stringBuffer.toString(),relayActionEnums);
    }


    /**
     * 读取临时命令
     * @param relayActionEnums --
     * @return --
     */
    public static byte[] getTempCommandReadCode(RelayActionEnums relayActionEnums) {
        // Builds the same frame as getNormalCommandReadCode; which schedule is read depends only
        // on the address the enum carries.
        StringBuffer stringBuffer = new StringBuffer(HEX_POWER_COMMAND_WRITE_HEAD)
                .append(HEX_POWER_COMMAND_READ_FLAG)
                .append("3832")
                .append(relayActionEnums.getAction())
                .append("303030303238");
        return buildCommand(stringBuffer.toString(),relayActionEnums);
    }



    /**
     * 写入临时命令
     * @param relayActionEnums 通道
     * @param timeStartCode -- 起始时间字符串（格式如0230,代表2:30）
     * @param timeEndCode -- 结束时间字符串（格式如0310,代表3:10）
     * @return --
     */
    public static byte[] getTempCommandWriteCode(RelayActionEnums relayActionEnums,String timeStartCode,String timeEndCode) {
        // Same layout as getNormalCommandWriteCode; only the pulse test differs, because it checks
        // TEMP_PULSE instead of PULSE.
        StringBuffer stringBuffer = new StringBuffer();
        //指令头
        stringBuffer.append(HEX_POWER_COMMAND_WRITE_HEAD);
        //写入操作标志
        stringBuffer.append(HEX_POWER_COMMAND_WRITE_FLAG);
        stringBuffer.append("3832");
        //通道地址
        stringBuffer.append(relayActionEnums.getAction());
        //长度标志
        stringBuffer.append("303030303238");

        stringBuffer.append(CodeUtils.str2HexStr(timeStartCode));
        if(RelayActionEnums.TEMP_PULSE==relayActionEnums){
            stringBuffer.append(HEX_ACTION_PULSE_FLAG);
        }else{
            stringBuffer.append(HEX_ACTION_ON_FLAG);
        }
        stringBuffer.append(CodeUtils.str2HexStr(timeEndCode));

        if(RelayActionEnums.TEMP_PULSE==relayActionEnums){
            stringBuffer.append(HEX_ACTION_PULSE_FLAG);
        }else{
            stringBuffer.append(HEX_ACTION_OFF_FLAG);
        }
        for(int i=0;i<18;i++){
            stringBuffer.append(HEX_INACTIVITY_CONTROL_FLAG);
        }
        return buildCommand(stringBuffer.toString(),relayActionEnums);
    }








    /**
     * 解析中继控制卡命令
     *
     * @param data --
     * @return --
     */
    public static RelayResult analysisCommand(String data) {
        // data is the received frame as a hex string and must not be null. Checks run in this
        // order: the exact acknowledgement frame, a time-read reply, a time-write reply, a
        // register-read reply, and any other reply with the header, which counts as failure. Input
        // without the reply header counts as a successful write-side result.
        StringBuffer receiveStringBuilder=new StringBuffer();
        RelayResult relayResult=new RelayResult();
        if(data.startsWith(HEX_POWER_COMMAND_READ_HEAD)){//应答数据
            // replace removes every occurrence of the header, not only the leading one; what
            // remains starts with the operation flag or a time code.
            String realData=data.replace(HEX_POWER_COMMAND_READ_HEAD,"");
            // Compares the whole input, not realData, and ignores case; because one frame answers
            // both heartbeats and writes, CURRENT_ACTION decides which this one is.
            if(HEX_NORMAL_WRITE_COMMAND.equalsIgnoreCase(data)){//写入或心跳包回复
                if(CURRENT_ACTION==RelayActionEnums.HEARTBEAT_SEND) {
                    receiveStringBuilder.append("收到心跳包应答");
                    relayResult.setEnums(RelayActionEnums.HEARTBEAT_SEND);
                    relayResult.setSucceed(true);
                } else {
                    receiveStringBuilder.append("收到");
                    if(realData.startsWith(HEX_POWER_COMMAND_WRITE_FLAG)){
                        // CURRENT_ACTION must be non-null here; after clearFlag this line throws
                        // NullPointerException.
                        receiveStringBuilder.append(CURRENT_ACTION.getName()).append("应答");
                        relayResult.setEnums(CURRENT_ACTION);
                        relayResult.setSucceed(true);
                    }else{
                        relayResult.setEnums(CURRENT_ACTION);
                        relayResult.setSucceed(false);
                    }
                }
                relayResult.setDetail(receiveStringBuilder.toString());
            }else if(realData.startsWith(RelayActionEnums.TIME_READ.getAction())) {
                receiveStringBuilder.append(RelayActionEnums.TIME_READ.getName());
                receiveStringBuilder.append("应答,内容为:");
                StringBuffer stringBuffer=new StringBuffer();
                try {
                    // Skips the 8-character code plus 8 more hex characters after it, and drops
                    // the trailing 8 characters (checksum and end flag). A parse failure marks the
                    // result as failed.
                    String str = CodeUtils.hexStr2Str(realData.substring(RelayActionEnums.TIME_READ.getAction().length() + 8, realData.length() - 8));
                    // Splits into seven two-character fields: year, month, day, hour, minute,
                    // second and weekday, and a year field YY is shown as 20YY. With fewer than
                    // seven fields an index throws, and the catch turns that into a failed result.
                    String [] strs=getSplitString(str,2);
                    stringBuffer.append("20").append(strs[0]).append("-").append(strs[1]).append("-").append(strs[2])
                            .append(" ").append(strs[3]).append(":").append(strs[4]).append(":").append(strs[5]);
                    receiveStringBuilder.append(stringBuffer).append(" ").append("星期");
                    // 00 is Sunday, matching the numbering getPowerTimeWriteCode sends; any other
                    // value leaves the weekday name blank.
                    switch (strs[6]){
                        case "00":
                            receiveStringBuilder.append("天");
                            break;
                        case "01":
                            receiveStringBuilder.append("一");
                            break;
                        case "02":
                            receiveStringBuilder.append("二");
                            break;
                        case "03":
                            receiveStringBuilder.append("三");
                            break;
                        case "04":
                            receiveStringBuilder.append("四");
                            break;
                        case "05":
                            receiveStringBuilder.append("五");
                            break;
                        case "06":
                            receiveStringBuilder.append("六");
                            break;
                        default:
                            break;
                    }
                    // isSucceed defaults to false, so an exception skips this line, and data and
                    // detail keep only what was built before the exception.
                    relayResult.setSucceed(true);
                } catch (Exception e) {
                }
                relayResult.setData(stringBuffer.toString());
                relayResult.setDetail(receiveStringBuilder.toString());
                relayResult.setEnums(RelayActionEnums.TIME_READ);
            } else if(realData.startsWith(RelayActionEnums.TIME_WRITE.getAction())) {
                // A time-write reply needs no payload parsing; the code match alone is reported as
                // success.
                receiveStringBuilder.append(RelayActionEnums.TIME_WRITE.getName()).append("应答");
                relayResult.setDetail(receiveStringBuilder.toString());
                relayResult.setEnums(RelayActionEnums.TIME_WRITE);
                relayResult.setSucceed(true);
            }else if(realData.startsWith(HEX_POWER_COMMAND_READ_FLAG)){
                // Labels the reply with CURRENT_ACTION, which must be non-null, because the reply
                // frame does not name the register it came from.
                receiveStringBuilder.append(CURRENT_ACTION.getName());
                receiveStringBuilder.append("应答,内容为:");
                // Drops the read flag and the 8 characters after it, and the last 8 characters as
                // in the time-read branch; if realData is shorter than 16 characters, substring
                // throws here, outside the try.
                String commandContent=realData.substring(HEX_POWER_COMMAND_READ_FLAG.length() + 8, realData.length() - 8);
                if(commandContent.length()==0){
                    relayResult.setDetail(receiveStringBuilder.append("无数据").toString());
                    relayResult.setEnums(CURRENT_ACTION);
                    relayResult.setSucceed(true);
                }else{
                    try {
                        // Only the detail and data of the parsed result are used; this method sets
                        // the success flag itself and does not read it from getCommandTimeStr.
                        RelayResult valueRelayResult=getCommandTimeStr(commandContent);
                        receiveStringBuilder.append(valueRelayResult.getDetail());

                        relayResult.setData(valueRelayResult.getData());
                        relayResult.setDetail(receiveStringBuilder.toString());
                        relayResult.setEnums(CURRENT_ACTION);
                        relayResult.setSucceed(true);
                    }catch (Exception e){
                        relayResult.setDetail(receiveStringBuilder.toString());
                        relayResult.setEnums(CURRENT_ACTION);
                        relayResult.setSucceed(false);
                    }
                }
            }else{
                // A reply that has the header but an unrecognised code is reported as a failure of
                // the pending action.
                relayResult.setDetail(receiveStringBuilder.toString());
                relayResult.setEnums(CURRENT_ACTION);
                relayResult.setSucceed(false);
            }
        }else{
            // Input without the reply header gets empty detail and success, and only on this path
            // is isWrite set to true.
            relayResult.setDetail(receiveStringBuilder.toString());
            relayResult.setEnums(CURRENT_ACTION);
            relayResult.setSucceed(true);
            relayResult.setWrite(true);
        }
        return relayResult;
    }

    /**
     * 将十六进制处理后的字符串转化成时间字符串
     */
    private static RelayResult getCommandTimeStr(String commandTimeHex) {
        // The length of the decoded payload selects the format: 160 for a schedule register or the
        // temporary period (CURRENT_ACTION chooses which), 2 for the weekend switch, 12 for the
        // heartbeat timeout and 24 for a start and end date. Any other length gives 未知数据 with
        // isSucceed false.
        StringBuilder stringBuffer=new StringBuilder();
        RelayResult relayResult=new RelayResult();
        String commandTimeStr =CodeUtils.hexStr2Str(commandTimeHex);
        StringBuffer valueBuffer = new StringBuffer();
        if(commandTimeStr.length()==160) {//常规/临时命令或策略生效周期
            if(CURRENT_ACTION == RelayActionEnums.CONFIG_TEMP){
                // Only the first 24 characters carry the two dates. Each 12-character date has the
                // layout YYYY00MM00DD, and the padding characters at 4-5 and 8-9 are skipped, so
                // it becomes YYYY-MM-DD.
                String[] startAndEndDates = getSplitString(commandTimeStr.substring(0,24), 12);
                stringBuffer.append("开始日期:");
                String startDate = startAndEndDates[0];
                String endDate = startAndEndDates[1];
                List<String> listDate = new ArrayList<>();
                valueBuffer = new StringBuffer();
                valueBuffer.append(startDate.substring(0, 4));
                valueBuffer.append("-");
                valueBuffer.append(startDate.substring(6, 8));
                valueBuffer.append("-");
                valueBuffer.append(startDate.substring(10));
                listDate.add(valueBuffer.toString());
                stringBuffer.append(valueBuffer).append("结束日期:");
                valueBuffer = new StringBuffer();
                valueBuffer.append(endDate.substring(0, 4));
                valueBuffer.append("-");
                valueBuffer.append(endDate.substring(6, 8));
                valueBuffer.append("-");
                valueBuffer.append(endDate.substring(10));
                listDate.add(valueBuffer.toString());
                stringBuffer.append(valueBuffer);
                relayResult.setDetail(stringBuffer.toString());
                relayResult.setSucceed(true);
                relayResult.setData(listDate);
            }else {
                // Each 8-character slot holds four time digits followed by an action code. Filler
                // slots are skipped, and any slot past the first is preceded by ;;, so two entries
                // render as 02:30开;;03:10关. This branch sets neither isSucceed nor data.
                String[] timeStr = getSplitString(commandTimeStr, 8);
                for (int index = 0; index < timeStr.length; index++) {
                    if (CodeUtils.hexStr2Str(HEX_INACTIVITY_CONTROL_FLAG).equalsIgnoreCase(timeStr[index])) {
                        continue;
                    }
                    if (index != 0) {
                        stringBuffer.append(";;");
                    }
                    stringBuffer.append(timeStr[index].substring(0, 2));
                    stringBuffer.append(":");
                    stringBuffer.append(timeStr[index].substring(2, 4));
                    String action = timeStr[index].substring(4);
                    // An action that matches none of the three codes adds no label after the time.
                    if (CodeUtils.hexStr2Str(HEX_ACTION_PULSE_FLAG).equalsIgnoreCase(action)) {
                        stringBuffer.append("脉冲");
                    } else if (CodeUtils.hexStr2Str(HEX_ACTION_OFF_FLAG).equalsIgnoreCase(action)) {
                        stringBuffer.append("关");
                    } else if (CodeUtils.hexStr2Str(HEX_ACTION_ON_FLAG).equalsIgnoreCase(action)) {
                        stringBuffer.append("开");
                    }
                }
            }
        }
        else if(commandTimeStr.length()==2){//读取周末定时控制
            // Only 01 counts as on; any other two characters are reported as off.
            if(commandTimeStr.equalsIgnoreCase("01")){
                stringBuffer.append("开启");
                relayResult.setData("on");
            }else{
                stringBuffer.append("关闭");
                relayResult.setData("off");
            }
            relayResult.setSucceed(true);
        }else if(commandTimeStr.length()==12){//心跳超时(12位)
            // This is the inverse of getHeartOvertimeWriteCode: the last character of each
            // 4-character field is kept, so 0001, 0002, 0000 give 120 and the detail 120秒, and a
            // value written as 60 reads back as 060.
            String[] strs=getSplitString(commandTimeStr,4);
            valueBuffer.append(strs[0].substring(3))
                    .append(strs[1].substring(3))
                    .append(strs[2].substring(3));
            relayResult.setSucceed(true);
            relayResult.setData(valueBuffer.toString());
            stringBuffer.append(valueBuffer);
            stringBuffer.append("秒");
        }else if(commandTimeStr.length()==24){//开始与结束日期
            // Uses the same date layout as the period branch above, for a reply that holds only
            // the two dates; data is a list of two YYYY-MM-DD strings.
            String[] startAndEndDates=getSplitString(commandTimeStr,12);
            stringBuffer.append("开始日期:");
            String startDate = startAndEndDates[0];
            String endDate = startAndEndDates[1];
            List<String> listDate = new ArrayList<>();
            valueBuffer = new StringBuffer();
            valueBuffer.append(startDate.substring(0,4));
            valueBuffer.append("-");
            valueBuffer.append(startDate.substring(6,8));
            valueBuffer.append("-");
            valueBuffer.append(startDate.substring(10));
            listDate.add(valueBuffer.toString());
            stringBuffer.append(valueBuffer).append("结束日期:");
            valueBuffer = new StringBuffer();
            valueBuffer.append(endDate.substring(0,4));
            valueBuffer.append("-");
            valueBuffer.append(endDate.substring(6,8));
            valueBuffer.append("-");
            valueBuffer.append(endDate.substring(10));
            listDate.add(valueBuffer.toString());
            stringBuffer.append(valueBuffer);
            relayResult.setSucceed(true);
            relayResult.setData(listDate);
        }else{
            stringBuffer.append("未知数据");
            relayResult.setSucceed(false);
        }
        relayResult.setDetail(stringBuffer.toString());
        return relayResult;
    }

    /**
     * 字符串分割成divideLength长度的字符串数组
     *
     * @param str 原始字符串
     * @param divideLength 分割长度
     * @return 分割后数组
     */
    private static String[] getSplitString(String str, int divideLength) {
        // Returns the ceiling of length / divideLength pieces, with a shorter last piece when the
        // length is not a multiple: 12345 split by 2 gives 12, 34 and 5. An empty string gives an
        // empty array, and a divideLength of 0 throws ArithmeticException.
        int num = str.length() / divideLength;
        if ((str.length() % divideLength) != 0) {
            num++;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            int startLocal = i * divideLength;
            int endLocal = (i + 1) * divideLength;
            String strResult = substring(str, startLocal, endLocal);
            if (strResult != null) {
                list.add(strResult);
            }
        }
        // 列表转化为数组
        String[] strResult = new String[list.size()];
        list.toArray(strResult);
        return strResult;
    }

    /**
     * 字符串截取 0 <= startLocal end >= 0
     *
     * @param str 原始字符串
     * @param startLocal 起始位置
     * @param endLocal 结束位置
     * @return 截取后的字符串
     */
    private static String substring(String str, int startLocal, int endLocal) {
        // 起始位置大于字符串长度
        if (startLocal > str.length()) {
            // A start beyond the end returns null; a start equal to the length falls through and
            // returns an empty string.
            return null;
        } else if (endLocal > str.length()) {
            // Clamps the end to the string length so the last piece from getSplitString can be
            // shorter than divideLength.
            return str.substring(startLocal, str.length());
        }
        return str.substring(startLocal, endLocal);
    }

    /**
     * 组装传输命令
     *
     * @param commandStr 命令字符串
     * @return 十六进制命令字节数组
     */
    private static byte[] buildCommand(String commandStr,RelayActionEnums relayActionEnums) {
        // Records the action before the bytes are returned, so the next reply is parsed against
        // it.
        CURRENT_ACTION=relayActionEnums;
        byte[] data = CodeUtils.hexStr2Str(commandStr).getBytes();
        // XORs every byte of the decoded command, header included, starting from the first byte;
        // getBytes uses the platform default charset, and an empty commandStr makes data[0] throw.
        // For bytes 0x41, 0x42, 0x43: 0x41^0x42 = 0x03, then 0x03^0x43 = 0x40.
        byte checksum = data[0];
        for (int i = 1; i < data.length; i++) {
            checksum ^= data[i];
        }
        // intToHex turns the checksum into hex text, which str2HexStr then encodes again, as it
        // does the payload fields, before the end flag is added.
        String result = commandStr + CodeUtils.str2HexStr(CodeUtils.intToHex(checksum)) + HEX_END_FLAG;
        return CodeUtils.hexStringToBytes(result);
    }

    /**
     * Each constant pairs a display name, used in reply text, with an action: a register address
     * or time code inserted into frames, or for HEARTBEAT_SEND the whole heartbeat frame.
     */
    public enum RelayActionEnums {
        TIME_READ("读取管理器时间",HEX_POWER_COMMAND_TIME_READ_FLAG),
        TIME_WRITE("写入管理器时间",HEX_POWER_COMMAND_TIME_WRITE_FLAG),
        POWER("常规PC电源", HEX_ADDRESS_POWER_COMMAND),
        SCREEN("常规屏显", HEX_ADDRESS_SCREEN_COMMAND),
        LIGHT("常规灯带", HEX_ADDRESS_LIGHT_COMMAND),
        LED("常规LED",HEX_ADDRESS_LED_COMMAND),
        PULSE("常规主板脉冲", HEX_ADDRESS_PULSE_COMMAND),
        ROUTER("常规3G路由器", HEX_ADDRESS_ROUTER_COMMAND),
        HEARTBEAT_OVERTIME("心跳超时","30353436"),
        HEARTBEAT_SEND("心跳",HEX_HEARTBEAT_SEND_COMMAND),

        TEMP_POWER("临时PC电源", HEX_ADDRESS_POWER_COMMAND_TEMP),
        TEMP_SCREEN("临时屏显", HEX_ADDRESS_SCREEN_COMMAND_TEMP),
        TEMP_LIGHT("临时灯带", HEX_ADDRESS_LIGHT_COMMAND_TEMP),
        TEMP_LED("临时LED", HEX_ADDRESS_LED_COMMAND_TEMP),
        TEMP_PULSE("临时主板脉冲",HEX_ADDRESS_PULSE_COMMAND_TEMP),
        TEMP_ROUTER("临时3G路由器", HEX_ADDRESS_ROUTER_COMMAND_TEMP),
        WEEKEND("周末控制","30303030"),
        CONFIG_TEMP("临时策略周期","30353134")
        ;
        private String name;
        private String action;
        public String getName() {
            return name;
        }

        /**
         * The setters change the shared constant for the whole JVM, including the codes that
         * analysisCommand matches replies against.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        RelayActionEnums(String name, String action) {
            this.name = name;
            this.action = action;
        }
    }

    /**
     * Holds what analysisCommand returns. enums is the action the reply is attributed to,
     * isSucceed defaults to false, and detail is readable text. data is a String for a time,
     * timeout or on/off value, a List of two dates for a period reply, or null otherwise.
     */
    public static class RelayResult{
        private RelayActionEnums enums;
        private boolean isSucceed;
        private String detail;
        private Object data;
        /**
         * True only for input that lacks the reply header.
         */
        private boolean isWrite;

        public RelayActionEnums getEnums() {
            return enums;
        }

        public void setEnums(RelayActionEnums enums) {
            this.enums = enums;
        }

        public boolean isSucceed() {
            return isSucceed;
        }

        public void setSucceed(boolean succeed) {
            isSucceed = succeed;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public boolean isWrite() {
            return isWrite;
        }

        public void setWrite(boolean write) {
            isWrite = write;
        }
    }
}
