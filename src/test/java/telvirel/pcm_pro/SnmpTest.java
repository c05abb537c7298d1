/*
 * Tests the SNMP path two ways. End to end, the app sends real BER requests to a loopback socket
 * on port 161, and the test answers with messages built from Packet_Set's own helpers. Directly,
 * parse() hands an answer to Packet_Get.Snmp_Connect, and the test reads Parameter.buffer0.
 * Because the answer builders reuse Packet_Set's encoders, a change there alters both requests and
 * answers.
 */
package telvirel.pcm_pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/* The SNMP link, and Set and Status over it: the device answers on 127.0.0.1:161 */
public class SnmpTest extends Harness {

    /* ===== answers as a device sends them ===== */

    static byte[] number(int value) {
        // Values under 128 take one byte and larger ones take two, high then low. So 500 gives 02
        // 02 01 F4, and 230 gives 02 02 00 E6, where the leading zero keeps it positive.
        return value < 128 ? Packet_Set.integer(value) : Packet_Set.tlv(0x02, new byte[]{(byte) (value >> 8), (byte) value});
    }

    static byte[] response(byte[]... varbinds) {
        // The layout matches Packet_Set.message, but with tag 0xA2, the GetResponse PDU, and
        // request-id 1.
        return Packet_Set.tlv(0x30, Packet_Set.integer(0), Packet_Set.tlv(0x04, "public".getBytes()),
                Packet_Set.tlv(0xA2, Packet_Set.integer(1), Packet_Set.integer(0), Packet_Set.integer(0),
                        Packet_Set.tlv(0x30, varbinds)));
    }

    static byte[] identification(String sysObjectId) {
        // The answer holds one varbind naming SYS_OBJECT_ID, whose value is the given OID.
        return response(Packet_Set.tlv(0x30, Packet_Set.oid(Packet_Set.SYS_OBJECT_ID), Packet_Set.oid(sysObjectId)));
    }

    /* The UPS-MIB answer: manufacturer, capacity, temperature, input Hz x10, input V, output source,
       input lines, output V, load, battery status, s on battery, minutes left, battery V x10 */
    static byte[] upsAnswer(String manufacturer, int... values) {
        // values needs 12 entries, one per UPS_STATUS object after the first, which is always sent
        // as an OCTET STRING.
        byte[][] varbinds = new byte[Packet_Set.UPS_STATUS.length][];
        for (int i = 0; i < varbinds.length; i++) {
            byte[] value = i == 0 ? Packet_Set.tlv(0x04, manufacturer.getBytes()) : number(values[i - 1]);
            varbinds[i] = Packet_Set.tlv(0x30, Packet_Set.oid(Packet_Set.UPS_MIB + Packet_Set.UPS_STATUS[i]), value);
        }
        return response(varbinds);
    }

    /**
     * In upsAnswer order: 87 capacity, 31 temperature, 500 for 50.0 Hz, 230 V in, source 3, 1
     * line, 229 V out, 41 load, status 0, 0 s, 90 minutes and 272 for 27.2 V.
     */
    static final int[] NORMAL = {87, 31, 500, 230, 3, 1, 229, 41, 0, 0, 90, 272};

    static int[] with(int index, int value) {
        // The clone keeps one test's change from altering NORMAL, which every test shares.
        int[] values = NORMAL.clone();
        values[index] = value;
        return values;
    }

    /* Packet_Get.Snmp_Connect on an answer as Packet_Get received it */
    static void parse(byte[] answer) {
        // This fills what Snmp_Connect reads: the raw bytes, an unsigned int copy of each byte,
        // and receive_length.
        System.arraycopy(answer, 0, Packet_Get.buffer, 0, answer.length);
        int[] buffer1 = new int[512];
        for (int i = 0; i < answer.length; i++) {
            buffer1[i] = answer[i] & 0xFF;
        }
        Packet_Get.receive_length = answer.length;
        Packet_Get.Snmp_Connect(buffer1);
    }

    /* ===== through the app ===== */

    private void connectToSnmp(String sysObjectId) throws Exception {
        // The Connect uses radio_connect1, and the first request must name sysObjectID. After the
        // answer, the test waits until runINT1 passes 1000, when status requests begin.
        device(Packet_Set.SNMP_PORT);
        start();
        connect(R.id.radio_connect1, "127", "0", "0", "1");
        assertTrue(contains(receive(), Packet_Set.oid(Packet_Set.SYS_OBJECT_ID)));
        send(identification(sysObjectId));
        assertTrue(runUntil(() -> Packet_Set.runINT1 > 1000, 3000));
    }

    private static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anIdentificationAnswerOf48BytesMeansType2AndAnyOtherType3() throws Exception {
        // The answer's size is pinned here: this OID gives 48 bytes, while the second one, one arc
        // longer, gives 49.
        assertEquals(48, identification("1.3.6.1.4.1.32473").length);

        connectToSnmp("1.3.6.1.4.1.32473");
        assertEquals(2, Parameter.connect_devic);

        // A fresh Connect starts identification over, so the next request asks for sysObjectID
        // again.
        connect(R.id.radio_connect1, "127", "0", "0", "1");
        assertTrue(contains(receive(), Packet_Set.oid(Packet_Set.SYS_OBJECT_ID)));
        send(identification("1.3.6.1.4.1.32473.3"));
        assertTrue(runUntil(() -> Packet_Set.runINT1 > 1000, 3000));
        assertEquals(3, Parameter.connect_devic);
    }

    @Test
    public void aType3DeviceIsAskedTheUpsMibObjectsInOrderAndItsAnswerIsShown() throws Exception {
        connectToSnmp("1.3.6.1.4.1.32473.3");

        // After identification the first request is the status GET, with every object paired with
        // NULL (05 00) in UPS_STATUS order.
        byte[] request = receive();
        ByteArrayOutputStream asked = new ByteArrayOutputStream();
        for (String suffix : Packet_Set.UPS_STATUS) {
            asked.writeBytes(Packet_Set.tlv(0x30, Packet_Set.oid(Packet_Set.UPS_MIB + suffix), new byte[]{5, 0}));
        }
        assertTrue(contains(request, asked.toByteArray()));
        send(upsAnswer("UPS", NORMAL));

        // Shown values end in two spaces; battery voltage 272 shows as 27, so the tenths are
        // dropped.
        assertTrue(runUntil(() -> text(R.id.Input_Voltage_Txt).equals("230  "), 7000));
        assertEquals("229  ", text(R.id.Output_Voltage_Txt));
        assertEquals("87  ", text(R.id.Battery_Capacity_Txt));
        assertEquals("41  ", text(R.id.Ups_Load_Txt));
        assertEquals("31  ", text(R.id.Ups_Temperature_Txt));
        assertEquals("27  ", text(R.id.Battery_Voltage_Txt));
        assertEquals(activity.getString(R.string.S_Battery_Status_0), text(R.id.Battery_Status_Txt));
    }

    @Test
    public void aType2DeviceIsAlsoAskedItsBatteryConditionAndBothAnswersAreShown() throws Exception {
        connectToSnmp("1.3.6.1.4.1.32473");

        byte[] request;
        // Each cycle sends the status GET before the battery GET, so requests are read until one
        // names BATTERY_FAIL.
        do {
            request = receive();
        } while (!contains(request, Packet_Set.oid(Packet_Set.BATTERY_FAIL)));
        byte[] failed = response(Packet_Set.tlv(0x30, Packet_Set.oid(Packet_Set.BATTERY_FAIL), number(4)));
        // Value 4 means failed, and the answer's length is pinned at 46 bytes, two less than a
        // type 2 identification answer.
        assertEquals(46, failed.length);
        send(failed);
        send(upsAnswer("UPS", NORMAL));

        assertTrue(runUntil(() -> text(R.id.Input_Voltage_Txt).equals("230  "), 7000));
        // Both answers must be applied: the voltage from the status answer, and the failed
        // condition shown as S_Battery_Status_3.
        assertTrue(runUntil(() -> text(R.id.Battery_Status_Txt).equals(activity.getString(R.string.S_Battery_Status_3)), 7000));
        assertEquals("87  ", text(R.id.Battery_Capacity_Txt));
    }

    @Test
    public void setOnAType3DeviceSendsThePowerSwitchCodeAsAnSnmpSet() throws Exception {
        connectToSnmp("1.3.6.1.4.1.32473.3");
        navigate(R.id.navigation_config);

        // Set item 5 with its OFF box gives code 24, which sent() also turns into ups_offBO.
        tap(R.id.rd_set_5);
        tap(R.id.chk5_OFF);
        tap(R.id.upsset_btn);

        byte[] set;
        do {
            set = receive();
        } while (!contains(set, Packet_Set.oid(Packet_Set.COMMAND)));
        byte[] varbind = Packet_Set.tlv(0x30, Packet_Set.oid(Packet_Set.COMMAND), Packet_Set.integer(24));
        // The varbind list ends the message, so the SET's last bytes must equal this varbind
        // exactly.
        assertArrayEquals(varbind, Arrays.copyOfRange(set, set.length - varbind.length, set.length));
        assertTrue(contains(set, new byte[]{(byte) 0xA3}));
        assertTrue(runUntil(() -> Parameter.ups_offBO, 1000));
    }

    /* ===== the rules that Snmp_Connect walks an answer by ===== */

    @Test
    public void valuesOfOneAndTwoBytesAreBothRead() {
        Parameter.connect_devic = 3;

        // Index 3 of the values is the input voltage: 110 fits one byte and is stored in
        // buffer0[5..6] as 0*256+110. Battery voltage 272 still gives 27 at buffer0[25].
        parse(upsAnswer("UPS", with(3, 110)));
        assertEquals(110, Parameter.buffer0[5] * 256 + Parameter.buffer0[6]);
        assertEquals(27, Parameter.buffer0[25]);

        // Minutes left becomes 200, a two-byte number placed before battery voltage in the answer.
        // The later values still read right, so the walk follows each value's own length.
        parse(upsAnswer("UPS", with(10, 200)));
        assertEquals(230, Parameter.buffer0[5] * 256 + Parameter.buffer0[6]);
        assertEquals(27, Parameter.buffer0[25]);
        assertEquals(41, Parameter.buffer0[11]);
    }

    @Test
    public void aLongAnswerWhoseLengthEndsInAHighByteIsRead() {
        Parameter.connect_devic = 3;
        byte[] answer = upsAnswer("x".repeat(125), NORMAL);
        // Index 3 is a length byte only in the two-byte form 30 82 hh ll. So this proves the outer
        // length is at least 256 and its low byte is 128 or more.
        assertTrue((answer[3] & 0x80) != 0);

        parse(answer);

        assertEquals(87, Parameter.buffer0[12]);
        assertEquals(229, Parameter.buffer0[7] * 256 + Parameter.buffer0[8]);
    }

    @Test
    public void eachDeviceTypeHasItsOwnBatteryStatusValues() {
        // For type 2, status 3 sets buffer0[18] to 1, status 1 clears it, and status 2 sets
        // buffer0[23].
        Parameter.connect_devic = 2;
        parse(upsAnswer("UPS", with(8, 3)));
        assertEquals(1, Parameter.buffer0[18]);
        parse(upsAnswer("UPS", with(8, 1)));
        assertEquals(0, Parameter.buffer0[18]);
        parse(upsAnswer("UPS", with(8, 2)));
        assertEquals(1, Parameter.buffer0[23]);

        Parameter.connect_devic = 3;
        // For type 3, status 2 sets buffer0[18] only when Parameter.Input_Voltage is 0, so that
        // value must be set before each parse.
        Parameter.Input_Voltage = 230;
        parse(upsAnswer("UPS", with(8, 2)));
        assertEquals(0, Parameter.buffer0[18]);
        Parameter.Input_Voltage = 0;
        parse(upsAnswer("UPS", with(8, 2)));
        assertEquals(1, Parameter.buffer0[18]);
        parse(upsAnswer("UPS", with(8, 0)));
        assertEquals(0, Parameter.buffer0[18]);
    }

    @Test
    public void theOutputSourceGivesBypassBoostAndBuck() {
        Parameter.connect_devic = 3;
        int[] modes = new int[8];
        // Sources 3 to 7 give buffer0[17] the values 0, 1, 0, 2, 3; slots 0 to 2 are never filled
        // and stay 0.
        for (int source = 3; source <= 7; source++) {
            parse(upsAnswer("UPS", with(4, source)));
            modes[source] = Parameter.buffer0[17];
        }
        assertArrayEquals(new int[]{0, 0, 0, 0, 1, 0, 2, 3}, modes);
    }
}
