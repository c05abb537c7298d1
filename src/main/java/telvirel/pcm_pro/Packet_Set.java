/*
 * Each second this loop either sends a PRO poll plus any waiting command, or runs SNMP v1 in two
 * phases. The SNMP phases are sysObjectID GETs until runINT1 passes 1000, then each cycle a
 * UPS-MIB status GET, a battery GET for type 2 and a SET for any command. Other threads reach it
 * only through the public statics: Connect raises change, a command is left in actionInt, and
 * Packet_Get moves runINT1. The static BER helpers at the end build every SNMP message as nested
 * tag-length-value blocks, and the tests reuse them to build answers.
 */
package telvirel.pcm_pro;

import telvirel.pcm_pro.ui.config.ConfigFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The sender thread. About once a second it polls the address that Connect set, by the
 * connection type chosen then, and sends the command that ConfigFragment left in actionInt. It
 * sends from the socket it shares with Packet_Get, so the answers come back to port 3045.
 */
public class Packet_Set extends Thread {

    public static int change;        /* 1 after Connect: take Parameter.Ip_st and the type afresh */
    public static int runINT1;       /* SNMP: identification requests since Connect; Packet_Get ends them */
    public static int runINT3;       /* cycles since Connect                                    */
    public static int actionInt;     /* command code waiting to be sent, 0 for none             */

    public static final int PRO_PORT = 3046;          /* the PRO server's UDP port on the PC */
    public static final int SNMP_PORT = 161;

    /* PRO datagrams: "PCMR", then a status poll, or a command with its code, minutes and capacity */
    public static final int PRO_POLL = 0x00;
    public static final int PRO_COMMAND = 0x02;

    public static final String SYS_OBJECT_ID = "1.3.6.1.2.1.1.2.0";
    /* UPS-MIB (RFC 1628) objects, in the order that Packet_Get.Snmp_Connect walks the answer */
    public static final String UPS_MIB = "1.3.6.1.2.1.33.1.";
    public static final String[] UPS_STATUS = {"1.1.0", "2.4.0", "2.7.0", "3.3.1.2.1", "3.3.1.3.1", "4.1.0",
            "3.2.0", "4.4.1.2.1", "4.4.1.5.1", "2.1.0", "2.2.0", "2.3.0", "2.5.0"};
    /* The device's own objects, under the enterprise number that RFC 5612 sets aside for examples:
       type 2's battery condition (4 = failed) and the command that a SET writes a code to. */
    public static final String BATTERY_FAIL = "1.3.6.1.4.1.32473.1.1.2.5.0";
    public static final String COMMAND = "1.3.6.1.4.1.32473.1.1.3.1.0";

    /**
     * The caller owns it; the loop ends once it is closed, and every request leaves through it.
     */
    private final DatagramSocket server;
    private InetAddress address;
    /**
     * The connection type copied at the last Connect: 1 selects pro(), 2 selects snmp(), and any
     * other value sends nothing.
     */
    private int connect;
    /**
     * The last request-id used; only message() changes it.
     */
    private int requestId;

    public Packet_Set(DatagramSocket server) {
        this.server = server;
    }

    public void run() {
        try {
            while (Parameter.net_run && !server.isClosed()) {
                try {
                    // change is cleared and address nulled before the lookup, so if getByName
                    // throws, address stays null and nothing is sent until the next Connect raises
                    // change again.
                    if (change == 1) {
                        change = 0;
                        connect = Parameter.config_connect_radioINT;
                        address = null;
                        if (Parameter.Ip_st != null) {
                            address = InetAddress.getByName(Parameter.Ip_st);
                        }
                    }

                    // With no address, either before any Connect or after a null Ip_st, a cycle
                    // only counts and sleeps.
                    if (address != null) {
                        if (connect == 1) {
                            pro();
                        } else if (connect == 2) {
                            snmp();
                        }
                    }
                } catch (IOException e) {
                    // A failed lookup or send is logged and the loop goes on to the next cycle;
                    // only the loop condition or an interrupt ends the thread.
                    System.err.println("Class Error : Packet_Set : " + e);
                }

                // This counts every cycle, whether or not anything was sent.
                runINT3++;
                // An interrupt during this sleep leaves through the outer catch, which is how the
                // thread is stopped without waiting out the second.
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            System.out.println("===> Packet_Set : interrupted");
        }
    }

    private void pro() throws IOException {
        // The poll goes out every cycle, before any command.
        send(new byte[]{'P', 'C', 'M', 'R', PRO_POLL}, PRO_PORT);

        if (actionInt != 0) {
            // Minutes and capacity are cast to bytes, so only their low 8 bits travel; code 2 with
            // 5 minutes and capacity 0 gives PCMR, 2, 2, 5, 0.
            send(new byte[]{'P', 'C', 'M', 'R', PRO_COMMAND, (byte) actionInt,
                    (byte) ConfigFragment.test_minutes, (byte) ConfigFragment.test_capacity}, PRO_PORT);
            // Clearing actionInt here sends each command once; if the send throws, sent() is
            // skipped and the command goes out again next cycle.
            sent();
        }
    }

    private void snmp() throws IOException {
        // Counting alone ends identification after 1001 requests, about 1000 seconds, unless
        // runINT1 is moved past 1000 sooner.
        if (runINT1 <= 1000) {
            send(get(SYS_OBJECT_ID), SNMP_PORT);
            runINT1++;
            return;
        }

        // The status GET asks for all UPS_STATUS objects in one PDU, each prefixed with UPS_MIB,
        // in array order.
        String[] oids = new String[UPS_STATUS.length];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = UPS_MIB + UPS_STATUS[i];
        }
        send(get(oids), SNMP_PORT);

        // A type 2 device gets its battery condition as a separate GET, sent after the status GET
        // each cycle.
        if (Parameter.connect_devic == 2) {
            send(get(BATTERY_FAIL), SNMP_PORT);
        }

        if (actionInt != 0) {
            // This is a SetRequest (0xA3) whose single varbind writes actionInt to COMMAND as an
            // INTEGER; integer() holds one byte, so codes lie in 0..127.
            send(message(0xA3, tlv(0x30, oid(COMMAND), integer(actionInt))), SNMP_PORT);
            sent();
        }
    }

    /* The power switch's codes: StatusFragment tells once that the output went off (24) or on (26). */
    private void sent() {
        System.out.println("===> Packet_Set : command " + actionInt);
        if (actionInt == 24) {
            Parameter.ups_offBO = true;
        } else if (actionInt == 26) {
            Parameter.ups_onBO = true;
        }
        actionInt = 0;
    }

    private void send(byte[] data, int port) throws IOException {
        // Every datagram goes to the resolved address; only the port tells PRO from SNMP.
        server.send(new DatagramPacket(data, data.length, address, port));
    }

    /* ===== SNMP v1, BER ===== */

    private byte[] get(String... oids) {
        // Each varbind pairs an OID with a BER NULL (05 00), since a GET carries no values.
        byte[][] varbinds = new byte[oids.length][];
        for (int i = 0; i < oids.length; i++) {
            varbinds[i] = tlv(0x30, oid(oids[i]), new byte[]{0x05, 0x00});
        }
        return message(0xA0, varbinds);
    }

    /* community public; the request-id stays in one byte, as Snmp_Connect counts it */
    private byte[] message(int pdu, byte[]... varbinds) {
        // The id runs 1, 2, … 127 and then wraps to 0, so it always fits one positive BER byte.
        requestId = (requestId + 1) & 0x7F;
        // The layout is SNMP v1: version 0, the community, then the PDU with request-id,
        // error-status 0, error-index 0 and the varbind list. The list comes last, so a SET ends
        // with its varbind.
        return tlv(0x30, integer(0), tlv(0x04, "public".getBytes()),
                tlv(pdu, integer(requestId), integer(0), integer(0), tlv(0x30, varbinds)));
    }

    /* values from 0 to 127 */
    static byte[] integer(int value) {
        // Only the low byte is written; for 0..127 that is a positive one-byte INTEGER, so 24
        // gives 02 01 18.
        return tlv(0x02, new byte[]{(byte) value});
    }

    static byte[] oid(String dotted) {
        // The string needs at least two arcs.
        String[] arcs = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one byte: 1.3 gives 40*1+3 = 43 (0x2B).
        out.write(40 * Integer.parseInt(arcs[0]) + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            int arc = Integer.parseInt(arcs[i]);
            // Each later arc is written base 128, high groups first with the top bit set, and
            // leading zero groups are skipped. So 32473 gives 0x81, 0xFD, 0x59 (1*16384 + 125*128
            // + 89).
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
        // A length under 128 takes one byte, 128..255 takes 81 nn, and 256 or more takes 82 hh ll;
        // 300 gives 82 01 2C.
        if (length >= 256) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 128) {
            out.write(0x81);
        }
        // write(int) keeps only the low 8 bits, so in every form this is the low length byte.
        out.write(length);
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }
}
