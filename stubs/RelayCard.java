// Stand-in for the relay control card, which is not on these machines; it is not the card's firmware.
// It reads request frames on stdin and writes the card's replies on stdout, in the frame layout of
// RelayUtils. socat puts it behind a port:
//   socat pty,raw,echo=0,link=/tmp/ttyUSB0 EXEC:"java stubs/RelayCard.java"
// A request is @00FA000000000, the operation (4), then for 0101/0102 the function (2), the address (4),
// the length (6) and the payload, then the checksum (2) and *\r. A reply is @00FA0040000000, the
// operation, 0000, the payload, the XOR of every character before it (2 upper-case hex digits) and *\r.

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RelayCard {
    public static void main(String[] args) throws IOException {
        Map<String, String> memory = new HashMap<>();
        String clock = null;
        InputStream in = System.in;
        StringBuilder frame = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            frame.append((char) c);
            if (frame.indexOf("*\r") < 0) {
                continue;
            }
            // operation, fields and payload: the head, the checksum and *\r cut off
            String request = frame.substring(frame.indexOf("@") + 14, frame.length() - 4);
            frame.setLength(0);
            String operation = request.substring(0, 4);
            String payload = "";
            switch (operation) {
                case "0102": // write: keeps the payload under function and address
                    memory.put(request.substring(4, 10), request.substring(16));
                    break;
                case "0101": // read: the payload last written under function and address
                    payload = memory.getOrDefault(request.substring(4, 10), "");
                    break;
                case "0701": // read the clock: YYMMDDhhmmssww, ww 00 is Sunday
                    Calendar now = Calendar.getInstance();
                    payload = clock != null ? clock : new SimpleDateFormat("yyMMddHHmmss").format(now.getTime())
                            + String.format("%02d", now.get(Calendar.DAY_OF_WEEK) - 1);
                    break;
                case "0702": // write the clock
                    clock = request.substring(4, 18);
                    break;
                default:
                    continue;
            }
            String reply = "@00FA0040000000" + operation + "0000" + payload;
            int checksum = 0;
            for (char ch : reply.toCharArray()) {
                checksum ^= ch;
            }
            System.out.print(reply + String.format("%02X", checksum) + "*\r");
            System.out.flush();
        }
    }
}
