/*
 * UPS stand-in: a plain stand-in for the UPS and for the PC's PRO server, which can't be had here.
 * It is neither: one small program, written from Packet_Set's and Packet_Get's formats, that keeps
 * a UPS state (readings, events, outlets) and answers each poll from it, on this machine
 * (127.0.0.1):
 *   UDP 3046 (the PRO server): a poll gets the 30-byte status frame, a command changes the state;
 *   UDP 161 (an SNMP v1 agent): sysObjectID.0, sized for device type 2 or 3, the UPS-MIB objects
 *     that the app asks for, type 2's battery condition, and a SET of a command code.
 * Lines typed on standard input change readings, raise or clear events and send a 9-byte notice:
 * type "help". Every command the app sends is printed.
 *
 * Start: java stubs/UpsStandIn.java [2|3]   (the SNMP device type, 3 if not given; port 161 needs root)
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UpsStandIn {

    static final int PRO_PORT = 3046;
    static final int SNMP_PORT = 161;
    static final String UPS_MIB = "1.3.6.1.2.1.33.1.";
    static final String SYS_OBJECT_ID = "1.3.6.1.2.1.1.2.0";
    static final String BATTERY_FAIL = "1.3.6.1.4.1.32473.1.1.2.5.0";
    static final String COMMAND = "1.3.6.1.4.1.32473.1.1.3.1.0";

    /* ===== the UPS state ===== */
    static int type = 3;
    static int input = 230, output = 230, load = 35, capacity = 100, temperature = 30, batteryVolts = 272;
    static boolean powerFail, batteryLow, batteryFail, overload, upsFail, linkLost;
    static boolean bypass, heMode, outlet1 = true, outlet2 = true, powerOn = true;
    static long testUntil, rebootUntil, quietUntil, onBatterySince;
    static int testDownTo = -1;
    static SocketAddress proClient;
    static DatagramSocket pro;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            type = Integer.parseInt(args[0]);
        }
        InetAddress local = InetAddress.getLoopbackAddress();
        pro = new DatagramSocket(new InetSocketAddress(local, PRO_PORT));
        DatagramSocket snmp = new DatagramSocket(new InetSocketAddress(local, SNMP_PORT));
        System.out.println("UPS stand-in: PRO server on " + local.getHostAddress() + ":" + PRO_PORT
                + ", SNMP device type " + type + " on " + local.getHostAddress() + ":" + SNMP_PORT + "; type help");

        daemon(() -> serve(pro, false));
        daemon(() -> serve(snmp, true));
        daemon(UpsStandIn::tick);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                System.out.println(type(line.trim().split("\\s+")));
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage() + " (type help)");
            }
        }
    }

    static void daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
    }

    static void serve(DatagramSocket socket, boolean isSnmp) {
        byte[] buffer = new byte[1500];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] request = java.util.Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] answer;
                synchronized (UpsStandIn.class) {
                    answer = isSnmp ? snmp(request) : pro(request, packet.getSocketAddress());
                }
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                System.out.println("bad request: " + e);
            }
        }
    }

    /* Once a second: the battery drains on battery and charges on line; a test ends. */
    static void tick() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (UpsStandIn.class) {
                long now = System.currentTimeMillis();
                if (testing() && testDownTo >= 0 && capacity <= testDownTo) {
                    testUntil = 0;
                    System.out.println("battery test ended at " + capacity + " %");
                }
                if (powerFail || testing()) {
                    capacity = Math.max(0, capacity - 1);
                } else if (capacity < 100 && now % 2000 < 1000) {
                    capacity++;
                }
            }
        }
    }

    /* ===== readings as the device reports them ===== */

    static boolean testing() {
        return System.currentTimeMillis() < testUntil;
    }

    static int inputVolts() {
        return powerFail ? 0 : input;
    }

    static int outputVolts() {
        boolean on = powerOn && System.currentTimeMillis() >= rebootUntil;
        return !on ? 0 : bypass ? inputVolts() : output;
    }

    static boolean boost() {
        return !powerFail && input < 200;
    }

    static boolean buck() {
        return !powerFail && input > 250;
    }

    static int backupMinutes() {
        return capacity * 40 / (load + 10);
    }

    /* bypass 1, boost 2, buck 3 */
    static int mode() {
        return bypass ? 1 : boost() ? 2 : buck() ? 3 : 0;
    }

    /* 1 both on, 2 only outlet 1 on, 3 only outlet 2 on, 4 both off */
    static int outlets() {
        return outlet1 ? (outlet2 ? 1 : 2) : (outlet2 ? 3 : 4);
    }

    /* ===== PRO server ===== */

    static byte[] frame() {
        int seconds = backupMinutes() * 60;
        int[] f = {'P', 'C', 'M', 'R', 1, inputVolts() >> 8, inputVolts(), outputVolts() >> 8, outputVolts(),
                seconds >> 8, seconds, load, capacity, 0, 0, temperature, 0, mode(), bit(powerFail),
                bit(batteryLow), bit(overload), bit(upsFail), bit(batteryFail), bit(testing()), bit(linkLost),
                batteryVolts / 10, outlets(), 0, 0, 0};
        byte[] bytes = new byte[f.length];
        for (int i = 0; i < f.length; i++) {
            bytes[i] = (byte) f[i];
        }
        return bytes;
    }

    static int bit(boolean b) {
        return b ? 1 : 0;
    }

    static byte[] pro(byte[] request, SocketAddress from) {
        if (request.length < 5 || request[0] != 'P' || request[1] != 'C' || request[2] != 'M' || request[3] != 'R') {
            return null;
        }
        proClient = from;
        if (request[4] == 0x02 && request.length >= 8) {
            System.out.println(command(request[5], request[6], request[7]));
        }
        return System.currentTimeMillis() < quietUntil ? null : frame();
    }

    /* Each code as ConfigFragment's comments name it. */
    static String command(int code, int minutes, int downTo) {
        long now = System.currentTimeMillis();
        testDownTo = -1;
        switch (code) {
            case 1: testUntil = now + 30_000; return "command 1: battery test, 30 s";
            case 2: testUntil = now + minutes * 60_000L; return "command 2: battery test for " + minutes + " min";
            case 3: testUntil = now + 600_000; testDownTo = downTo; return "command 3: battery test down to " + downTo + " %";
            case 4: testUntil = now + 30_000; return "command 4: weekly battery test scheduled; the first one runs now, 30 s";
            case 5: testUntil = now + 10_000; return "command 5: quick battery test, 10 s";
            case 8: bypass = true; return "command 8: bypass on";
            case 9: bypass = false; return "command 9: bypass off";
            case 11: heMode = true; return "command 11: HE mode on";
            case 12: heMode = false; return "command 12: HE mode off";
            case 13: outlet1 = true; return "command 13: outlet 1 on";
            case 14: outlet1 = false; return "command 14: outlet 1 off";
            case 15: outlet2 = true; return "command 15: outlet 2 on";
            case 16: outlet2 = false; return "command 16: outlet 2 off";
            case 17: case 18: case 19: case 20:
                return "command " + code + ": mail " + new String[]{"setting information", "blackout", "generator",
                        "status"}[code - 17] + " acknowledged";
            case 23: rebootUntil = now + 10_000; return "command 23: UPS reboots, output off for 10 s";
            case 24: powerOn = false; return "command 24: power switch off";
            case 26: powerOn = true; return "command 26: power switch on";
            default: return "command " + code + ": unknown, ignored";
        }
    }

    /* ===== SNMP v1 agent ===== */

    static byte[] snmp(byte[] request) {
        // The version and community are echoed back unchecked, so any community is answered,
        // unlike an SNMP v1 agent, which discards a request whose community it does not accept.
        Ber message = new Ber(request, 0);
        Ber version = message.next();
        Ber community = message.next();
        Ber pdu = message.next();
        Ber requestId = pdu.next();
        pdu.next();
        pdu.next();
        List<byte[]> varbinds = new ArrayList<>();
        int error = 0, index = 0;
        for (Ber list = pdu.next(); list.more(); ) {
            Ber varbind = list.next();
            Ber oid = varbind.next();
            Ber value = varbind.next();
            // Every PDU but SetRequest (0xA3) is answered as a GetRequest, so a GetNextRequest
            // gets the object it names, unlike an SNMP agent, which answers with the next object
            // after it. A SET also acts at once even when a later varbind fails, while in SNMP v1
            // a SET with any error changes nothing.
            byte[] answer = pdu.tag() == 0xA3 ? set(oid.oid(), value) : get(oid.oid());
            if (answer == null && error == 0) {
                error = 2;                                  // noSuchName
                index = varbinds.size() + 1;
            }
            // On an error the other varbinds still carry the values looked up for them, unlike an
            // SNMP v1 agent, whose error response repeats the request's varbinds unchanged.
            varbinds.add(tlv(0x30, oid.whole(), answer == null ? value.whole() : answer));
        }
        return tlv(0x30, version.whole(), community.whole(),
                tlv(0xA2, requestId.whole(), integer(error), integer(index), tlv(0x30, varbinds.toArray(new byte[0][]))));
    }

    static byte[] get(String oid) {
        if (oid.equals(SYS_OBJECT_ID)) {
            return oid(type == 2 ? "1.3.6.1.4.1.32473" : "1.3.6.1.4.1.32473.3");
        }
        if (oid.equals(BATTERY_FAIL)) {
            return integer(batteryFail ? 4 : 2);
        }
        if (!oid.startsWith(UPS_MIB)) {
            return null;
        }
        switch (oid.substring(UPS_MIB.length())) {
            case "1.1.0": return tlv(0x04, "UPS stand-in".getBytes(StandardCharsets.US_ASCII));
            case "2.1.0": return integer(batteryStatus());
            case "2.2.0": return integer(powerFail ? (int) ((System.currentTimeMillis() - onBatterySince) / 1000) : 0);
            case "2.3.0": return integer(backupMinutes());
            case "2.4.0": return integer(capacity);
            case "2.5.0": return integer(batteryVolts);
            case "2.7.0": return integer(temperature);
            case "3.2.0": return integer(1);
            case "3.3.1.2.1": return integer(powerFail ? 0 : 500);
            case "3.3.1.3.1": return integer(inputVolts());
            case "4.1.0": return integer(outputVolts() == 0 ? 2 : bypass ? 4 : powerFail ? 5 : boost() ? 6 : buck() ? 7 : 3);
            case "4.4.1.2.1": return integer(outputVolts());
            case "4.4.1.5.1": return integer(load);
            default: return null;
        }
    }

    /* upsBatteryStatus in each device type's own values, as Packet_Get.Snmp_Connect reads them */
    static int batteryStatus() {
        if (type == 2) {
            return batteryLow ? 4 : powerFail ? 3 : testing() ? 2 : 1;
        }
        return batteryLow ? 3 : powerFail ? 2 : testing() ? 1 : 0;
    }

    static byte[] set(String oid, Ber value) {
        if (!oid.equals(COMMAND) || value.tag() != 0x02) {
            return null;
        }
        System.out.println(command(value.integer(), 0, -1));
        return value.whole();
    }

    /* ===== BER ===== */

    static byte[] integer(int value) {
        byte[] bytes = value < 0x80 ? new byte[]{(byte) value}
                : value < 0x8000 ? new byte[]{(byte) (value >> 8), (byte) value}
                : new byte[]{(byte) (value >> 16), (byte) (value >> 8), (byte) value};
        return tlv(0x02, bytes);
    }

    static byte[] oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(40 * Integer.parseInt(arcs[0]) + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            int arc = Integer.parseInt(arcs[i]);
            for (int shift = 28; shift > 0; shift -= 7) {
                if (arc >= 1 << shift) {
                    out.write(0x80 | (arc >> shift) & 0x7F);
                }
            }
            out.write(arc & 0x7F);
        }
        return tlv(0x06, out.toByteArray());
    }

    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length >= 256) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 128) {
            out.write(0x81);
        }
        out.write(length);
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }

    /* One BER element at a position of the data, and a cursor over the elements it holds. */
    static class Ber {
        final byte[] data;
        final int start;
        int contentStart, end, cursor;

        Ber(byte[] data, int start) {
            this.data = data;
            this.start = start;
            int length = data[start + 1] & 0xFF;
            contentStart = start + 2;
            if (length > 0x7F) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = length << 8 | data[contentStart++] & 0xFF;
                }
            }
            end = contentStart + length;
            cursor = contentStart;
        }

        int tag() {
            return data[start] & 0xFF;
        }

        boolean more() {
            return cursor < end;
        }

        Ber next() {
            Ber element = new Ber(data, cursor);
            cursor = element.end;
            return element;
        }

        byte[] whole() {
            return java.util.Arrays.copyOfRange(data, start, end);
        }

        int integer() {
            int value = 0;
            for (int i = contentStart; i < end; i++) {
                value = value << 8 | data[i] & 0xFF;
            }
            return value;
        }

        String oid() {
            StringBuilder text = new StringBuilder();
            text.append(data[contentStart] / 40).append('.').append(data[contentStart] % 40);
            int arc = 0;
            for (int i = contentStart + 1; i < end; i++) {
                arc = arc << 7 | data[i] & 0x7F;
                if ((data[i] & 0x80) == 0) {
                    text.append('.').append(arc);
                    arc = 0;
                }
            }
            return text.toString();
        }
    }

    /* ===== standard input ===== */

    static final String HELP = String.join("\n",
            "  input V | output V | load % | capacity % | temp C | battery V   change a reading",
            "  powerfail|batterylow|batteryfail|overload|upsfail|linklost on|off   raise or clear an event",
            "  notice shutdown|reboot|hibernate|upsreboot   send the PRO notice (then the PC is quiet for 10 s)",
            "  status   show the state");

    static synchronized String type(String[] words) {
        switch (words[0]) {
            case "help": return HELP;
            case "status": return state();
            case "input": input = Integer.parseInt(words[1]); break;
            case "output": output = Integer.parseInt(words[1]); break;
            case "load": load = Integer.parseInt(words[1]); break;
            case "capacity": capacity = Integer.parseInt(words[1]); break;
            case "temp": temperature = Integer.parseInt(words[1]); break;
            case "battery": batteryVolts = (int) Math.round(Double.parseDouble(words[1]) * 10); break;
            case "notice": return notice(words[1]);
            default: event(words[0], words.length > 1 && words[1].equals("on"));
        }
        return state();
    }

    static void event(String name, boolean on) {
        switch (name) {
            case "powerfail":
                if (on && !powerFail) {
                    onBatterySince = System.currentTimeMillis();
                }
                powerFail = on;
                break;
            case "batterylow": batteryLow = on; break;
            case "batteryfail": batteryFail = on; break;
            case "overload": overload = on; break;
            case "upsfail": upsFail = on; break;
            case "linklost": linkLost = on; break;
            default: throw new IllegalArgumentException("unknown line");
        }
    }

    /* The first 9 bytes of the status frame, with the notice in byte 4 and 1 in byte 5. */
    static String notice(String name) {
        int code = switch (name) {
            case "shutdown" -> 0x04;
            case "reboot" -> 0x03;
            case "hibernate" -> 0x0B;
            case "upsreboot" -> 0x05;
            default -> throw new IllegalArgumentException("unknown notice");
        };
        if (proClient == null) {
            return "no app has polled the PRO server yet";
        }
        byte[] notice = java.util.Arrays.copyOf(frame(), 9);
        notice[4] = (byte) code;
        notice[5] = 1;
        try {
            pro.send(new DatagramPacket(notice, notice.length, proClient));
        } catch (java.io.IOException e) {
            return "notice not sent: " + e;
        }
        quietUntil = System.currentTimeMillis() + 10_000;
        return "notice " + name + " sent to " + proClient;
    }

    static String state() {
        return "input " + inputVolts() + " V, output " + outputVolts() + " V, load " + load + " %, capacity "
                + capacity + " %, temp " + temperature + " C, battery " + batteryVolts / 10.0 + " V, backup "
                + backupMinutes() + " min | power fail " + powerFail + ", battery low " + batteryLow
                + ", battery fail " + batteryFail + ", overload " + overload + ", UPS fail " + upsFail
                + ", link lost " + linkLost + " | bypass " + bypass + ", boost " + boost() + ", buck " + buck()
                + ", HE mode " + heMode + ", test " + testing() + ", power " + powerOn + ", outlet 1 " + outlet1
                + ", outlet 2 " + outlet2;
    }
}
