/*
 * Runs a background loop that receives UDP datagrams into one shared 512-byte buffer and turns
 * each one into unsigned ints in the shared Parameter.buffer0 array.
 * Parameter.config_connect_radioINT chooses the mode: mode 1 copies replies almost byte for byte
 * by length, while mode 2 first records which kind of device answered and then hands later replies
 * to Snmp_Connect or Snmp_Synso_Battery_Fail. All fields are static, so any instance shares the
 * same buffers, cursor and socket. The parsers need receive_length and the unsigned copy in
 * buffer1 to be set for the current packet before they run. The loop also completes the
 * config_connect_change handshake with ConfigFragment.
 */
package telvirel.pcm_pro;

import telvirel.pcm_pro.ui.config.ConfigFragment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;

public class Packet_Get extends Thread {

    /**
     * Receive buffer reused for every datagram; a datagram longer than 512 bytes is cut to 512,
     * and bytes past the current receive_length keep earlier contents.
     */
    public static byte[] buffer = new byte[512];
    /**
     * Scratch holder for one byte while it is widened to an int.
     */
    public static int info;

    /**
     * Length of the datagram now being handled; Snmp_Connect compares it with the length declared
     * inside the packet, so it must be set before that parse.
     */
    public static int receive_length;
    /**
     * Counts packets received while Parameter.config_connect_change is true; it is reset to 0
     * whenever the flag is false.
     */
    public static int countINT;
    /**
     * Unsigned copy (0 to 255) of a mode-2 packet; all SNMP offsets index into this array rather
     * than the signed buffer.
     */
    public static int[] buffer1 = new int[512];
    public static long time_packet_get;
    public static Date date;
    public static String tempST = "";
    /**
     * Length the packet declares for itself, taken from byte 2 or from bytes 2 and 3.
     */
    public static int certified_length;
    /**
     * Read cursor into buffer1 moved forward by Snmp_Connect; it holds the header size until the
     * length check, then the position of the current field.
     */
    public static int headlength;
    /**
     * Static, so the socket passed to the most recent constructor is the one every run loop reads
     * from.
     */
    public static DatagramSocket server;

    public Packet_Get(DatagramSocket server) {
        this.server = server;
    }

    /**
     * receive blocks until a datagram arrives, so net_run is checked again only after a packet
     * comes in; any exception, such as a closed socket, is logged and ends the thread for good.
     */
    public void run() {
        try {
            // One DatagramPacket wraps the static buffer for every loop turn, so each receive
            // overwrites the previous packet's bytes.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            while (Parameter.net_run) {
                server.receive(packet);

                receive_length = packet.getLength();

                System.out.println("===> Packet_Get : " + receive_length + " : " + Parameter.connect_devic + " : " + Parameter.config_connect_radioINT);
                // Mode 1 sorts replies by length alone: 30 bytes marks device type 1, 9 bytes is
                // copied without changing the device type, and any other length is copied raw.
                if (Parameter.config_connect_radioINT == 1) {

                    if (receive_length == 30) {

                        Parameter.connect_devic = 1;
                        for (int i = 0; i < receive_length; i++) {

                            // Java bytes are signed, so values above 127 arrive negative and
                            // adding 256 restores them, e.g. byte -126 becomes 256 - 126 = 130.
                            info = buffer[i];
                            if (info < 0) {
                                info = 256 + info;
                            }
                            Parameter.buffer0[i] = info;
                        }
                    } else if (receive_length == 9) {

                        for (int i = 0; i < receive_length; i++) {
                            info = buffer[i];
                            if (info < 0) {
                                info = 256 + info;
                            }
                            Parameter.buffer0[i] = info;
                        }
                    } else {

                        // No unsigned conversion here: bytes of 128 and up land in buffer0 as
                        // negative numbers and are appended to tempST as characters.
                        for (int i = 0; i < receive_length; i++) {
                            info = buffer[i];
                            Parameter.buffer0[i] = info;
                            tempST += (char) info;
                        }
                    }
                } else if (Parameter.config_connect_radioINT == 2) {

                    // While Packet_Set.runINT1 is at most 1000, the next reply is taken as a probe
                    // answer: 48 bytes means device type 2, any other length type 3. Setting
                    // runINT1 to 1001 sends later replies to the data branch below.
                    if (Packet_Set.runINT1 <= 1000) {

                        if (receive_length == 48) {

                            Parameter.connect_devic = 2;
                            Packet_Set.runINT1 = 1001;
                        } else {

                            Parameter.connect_devic = 3;
                            Packet_Set.runINT1 = 1001;
                        }
                    } else {
                        // Device type 2 replies whose byte 1 is 130 go to the full parse; other
                        // replies are checked for the battery-fail form or the 54-byte character
                        // form.
                        if (Parameter.connect_devic == 2) {

                            for (int i = 0; i < receive_length; i++) {
                                info = buffer[i];
                                if (info < 0) {
                                    info = 256 + info;
                                }
                                buffer1[i] = info;
                            }

                            if (buffer1[1] != 130) {

                                if (buffer[1] == 44) {

                                    Snmp_Synso_Battery_Fail(buffer1);
                                } else if (receive_length == 54) {

                                    for (int i = 0; i < receive_length; i++) {

                                        info = buffer[i];
                                        tempST += (char) info;
                                    }
                                    tempST = tempST.substring((receive_length - 6));
                                    tempST = "";
                                }
                            } else try {
                                Snmp_Connect(buffer1);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                System.err.println("Class Error : Packet_Get : malformed SNMP response : " + e);
                            }
                        } else if (Parameter.connect_devic == 3) {

                            // Device type 3 replies all go to the full parse, whatever byte 1
                            // holds.
                            for (int i = 0; i < receive_length; i++) {
                                info = buffer[i];
                                if (info < 0) {
                                    info = 256 + info;
                                }
                                buffer1[i] = info;
                            }
                            try {
                                Snmp_Connect(buffer1);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                System.err.println("Class Error : Packet_Get : malformed SNMP response : " + e);
                            }
                        }
                    }
                }

                // The flag is cleared on the second packet received after it is set: the first
                // packet raises countINT from 0 to 1, the second sees 1, clears the flag and sets
                // ConfigFragment.switch_connectBO, and the next packet with the flag off resets
                // the count to 0.
                if (Parameter.config_connect_change) {
                    if (countINT == 1) {
                        Parameter.config_connect_change = false;
                        ConfigFragment.switch_connectBO = true;
                    }
                    countINT++;
                } else {
                    countINT = 0;
                }
            }

        } catch (Exception e) {
            System.err.println("Class Error : Packet_Get : " + e);
        }
    }

    /**
     * Sets buffer0[22] to 1 when byte 45 of the unsigned packet is 4, else to 0. Snmp_Connect
     * reads buffer0[22] to hold back buffer0[23], so this packet affects only status parses that
     * come after it.
     */
    public static void Snmp_Synso_Battery_Fail(int[] buffer) {

        if (buffer[45] == 4) {
            Parameter.buffer0[22] = 1;
        } else {
            Parameter.buffer0[22] = 0;
        }
    }

    /**
     * Fills buffer0 from one reply in buffer1 by walking a cursor over length-prefixed fields.
     * Each step skips a fixed number of bytes, lengthened by 1 or 2 when the byte at the cursor is
     * 129 or 130, then reads a one- or two-byte value as the size byte there says. If any skip or
     * size differs from what the walk expects, every later field is read from the wrong offset.
     */
    public static void Snmp_Connect(int[] buffer1) {

        // The header slots and buffer0[24] are written before the length check, so even a rejected
        // packet sets them while the data slots keep their earlier values.
        Parameter.buffer0[0] = 'P';
        Parameter.buffer0[1] = 'C';
        Parameter.buffer0[2] = 'M';
        Parameter.buffer0[3] = 'R';
        Parameter.buffer0[4] = 1;
        Parameter.buffer0[24] = 0;
        certified_length = 0;
        headlength = 0;
        // Example: byte 1 of 129 with byte 2 of 47 gives a declared length of 47 and a 3-byte
        // header, accepted only when receive_length is 50; byte 1 of 130 with bytes 1 and 4 gives
        // 260 and a 4-byte header, needing 264 bytes. Any other byte 1 leaves both at 0, which
        // passes only for an empty packet.
        if (buffer1[1] == 129) {

            certified_length = buffer1[2];
            headlength = 3;
        } else if (buffer1[1] == 130) {
            certified_length = buffer1[2] * 256 + buffer1[3];
            if (certified_length < 0) {
                certified_length = 256 + certified_length;
            }
            headlength = 4;
        }

        if (certified_length == (receive_length - headlength)) {

            // Skips a fixed 4 bytes past the header, then the length-prefixed field at the cursor:
            // e.g. cursor 7 with buffer1[7] = 6 moves to 14.
            headlength += 4;

            headlength += 1 + buffer1[headlength];

            // The rest of the walk runs only when the byte after that field is 162; otherwise
            // nothing past the header slots is written.
            if (buffer1[headlength] == 162) {

                headlength += 1;

                if (buffer1[headlength] == 129) {
                    headlength += 12;
                } else if (buffer1[headlength] == 130) {
                    headlength += 13;
                }

                if (buffer1[headlength] == 129) {
                    headlength += 3;
                } else if (buffer1[headlength] == 130) {
                    headlength += 4;
                }

                if (buffer1[headlength] == 129) {
                    headlength += 1;
                } else if (buffer1[headlength] == 130) {
                    headlength += 2;
                }

                // Skips a fixed 14 bytes, then another length-prefixed field, then one more byte
                // to reach the next marker.
                headlength += 14;

                headlength += 1 + buffer1[headlength];

                headlength += 1;

                // From here on each value is found the same way: a marker of 129 or 130 adds one
                // or two bytes to a fixed skip, and after the value is read the cursor moves on by
                // 2 to the next marker.
                if (buffer1[headlength] == 129) {
                    headlength += 16;
                } else if (buffer1[headlength] == 130) {
                    headlength += 17;
                } else {
                    headlength += 15;
                }

                Parameter.buffer0[12] = buffer1[headlength];

                headlength += 2;

                if (buffer1[headlength] == 129) {
                    headlength += 16;
                } else if (buffer1[headlength] == 130) {
                    headlength += 17;
                } else {
                    headlength += 15;
                }

                Parameter.buffer0[15] = buffer1[headlength];//input
                headlength += 2;
                if (buffer1[headlength] == 129) {

                    headlength += 17;
                } else if (buffer1[headlength] == 130) {

                    headlength += 18;
                } else {
                    headlength += 16;
                }

                // The byte at the cursor gives the value's size: 1 means one byte, 2 means two
                // bytes high byte first. The result is divided by 10 with integer division, e.g.
                // bytes 9 and 6 give (9 * 256 + 6) / 10 = 231.
                if (buffer1[headlength] == 1) {
                    Parameter.buffer0[13] = buffer1[headlength + 1] / 10;
                    headlength += 1;
                } else if (buffer1[headlength] == 2) {
                    Parameter.buffer0[13] = (buffer1[headlength + 1] * 256 + buffer1[headlength + 2]) / 10;                             	// output volt
                    headlength += 2;
                }
                headlength += 2;
                if (buffer1[headlength] == 129) {
                    headlength += 17;
                } else if (buffer1[headlength] == 130) {
                    headlength += 18;
                } else {
                    headlength += 16;
                }

                // The value is stored split, high byte in buffer0[5] and low byte in buffer0[6]; a
                // one-byte value puts 0 in the high slot.
                if (buffer1[headlength] == 1) {
                    Parameter.buffer0[5] = 0;
                    Parameter.buffer0[6] = buffer1[headlength + 1];
                    headlength += 1;
                } else if (buffer1[headlength] == 2) {
                    Parameter.buffer0[5] = buffer1[headlength + 1];
                    Parameter.buffer0[6] = buffer1[headlength + 2];
                    headlength += 2;
                }

                headlength += 2;

                if (buffer1[headlength] == 129) {
                    headlength += 16;
                } else if (buffer1[headlength] == 130) {
                    headlength += 17;
                } else {
                    headlength += 15;
                }

                // Maps the code here onto 1, 2, 3 or 0 in buffer0[17]; code 4, stored as 1, later
                // also holds back buffer0[23].
                if (buffer1[headlength] == 4) {
                    Parameter.buffer0[17] = 1;
                } else if (buffer1[headlength] == 6) {
                    Parameter.buffer0[17] = 2;
                } else if (buffer1[headlength] == 7) {
                    Parameter.buffer0[17] = 3;
                } else {
                    Parameter.buffer0[17] = 0;
                }

                headlength += 2;

                if (buffer1[headlength] == 129) {
                    headlength += 15;
                } else if (buffer1[headlength] == 130) {
                    headlength += 16;
                } else {
                    headlength += 14;
                }

                // This value is only skipped; buffer0[14] is always set to 0 instead.
                if (buffer1[headlength] == 1) {
                    headlength += 1;
                } else if (buffer1[headlength] == 2) {
                    headlength += 2;
                }

                Parameter.buffer0[14] = 0;		// Input Phase From Status

                headlength += 2;

                if (buffer1[headlength] == 129) {
                    headlength += 17;
                } else if (buffer1[headlength] == 130) {
                    headlength += 18;
                } else {
                    headlength += 16;
                }

                // Same split as buffer0[5] and [6]: high byte to buffer0[7], low byte to
                // buffer0[8].
                if (buffer1[headlength] == 1) {

                    Parameter.buffer0[7] = 0;
                    Parameter.buffer0[8] = buffer1[headlength + 1];
                    headlength += 1;
                } else if (buffer1[headlength] == 2) {
                    Parameter.buffer0[7] = buffer1[headlength + 1];
                    Parameter.buffer0[8] = buffer1[headlength + 2];
                    headlength += 2;
                }

                headlength += 2;

                if (buffer1[headlength] == 129) {
                    headlength += 17;
                } else if (buffer1[headlength] == 130) {
                    headlength += 18;
                } else {
                    headlength += 16;
                }

                // Unlike the split fields, a two-byte value here is combined into one number in
                // buffer0[11].
                if (buffer1[headlength] == 1) {
                    Parameter.buffer0[11] = buffer1[headlength + 1];
                    headlength += 1;
                } else if (buffer1[headlength] == 2) {
                    Parameter.buffer0[11] = buffer1[headlength + 1] * 256 + buffer1[headlength + 2];
                    headlength += 2;
                }

                headlength += 2;

                if (buffer1[headlength] == 129) {
                    headlength += 16;
                } else if (buffer1[headlength] == 130) {
                    headlength += 17;
                } else {
                    headlength += 15;
                }

                // The status code is read per device type, with type 3 codes one lower than type
                // 2. Flags in buffer0[18], [19] and [23] are set here and cleared only by the
                // lowest code, so they stay on across packets until that code arrives; buffer0[23]
                // is not raised while buffer0[17] or buffer0[22] is 1.
                if (Parameter.connect_devic == 2) {
                    if (buffer1[headlength] == 2) {
                        if ((Parameter.buffer0[17] == 1) || (Parameter.buffer0[22] == 1)) {
                        } else {
                            Parameter.buffer0[23] = 1;
                        }
                    } else if (buffer1[headlength] == 3) {
                        Parameter.buffer0[18] = 1;
                    } else if (buffer1[headlength] == 4) {
                        Parameter.buffer0[19] = 1;
                    } else if (buffer1[headlength] == 5) {
                    } else if (buffer1[headlength] <= 1) {
                        Parameter.buffer0[18] = 0;
                        Parameter.buffer0[19] = 0;
                        Parameter.buffer0[23] = 0;
                    }
                } else if (Parameter.connect_devic == 3) {
                    if (buffer1[headlength] == 1) {
                        if ((Parameter.buffer0[17] == 1) || (Parameter.buffer0[22] == 1)) {
                        } else {
                            Parameter.buffer0[23] = 1;
                        }
                    } else if (buffer1[headlength] == 2) {
                        // Type 3 raises buffer0[18] only while Parameter.Input_Voltage is 20 or
                        // less.
                        if (Parameter.Input_Voltage <= 20) {
                            Parameter.buffer0[18] = 1;
                        }
                    } else if (buffer1[headlength] == 3) {
                        Parameter.buffer0[19] = 1;
                    } else if (buffer1[headlength] == 4) {
                    } else if (buffer1[headlength] == 0) {
                        Parameter.buffer0[18] = 0;
                        Parameter.buffer0[19] = 0;
                        Parameter.buffer0[23] = 0;
                    }
                }

                headlength += 2;

                if (buffer1[headlength] == 129) {
                    headlength += 15;

                } else if (buffer1[headlength] == 130) {
                    headlength += 16;

                } else {
                    headlength += 14;

                }

                // Another value that is only skipped, not stored.
                if (buffer1[headlength] == 1) {
                    headlength += 1;
                } else if (buffer1[headlength] == 2) {
                    headlength += 2;
                }

                headlength += 2;

                // This field uses its own markers: 130 means a size byte follows, while 15 and 16
                // carry a one- or two-byte value right after a 15-byte skip. Each byte is
                // multiplied by 60 on its own, e.g. marker 16 with bytes 1 and 44 stores 60 in
                // buffer0[9] and 2640 in buffer0[10].
                if (buffer1[headlength] == 130) {
                    headlength += 16;

                    if (buffer1[headlength] == 1) {
                        Parameter.buffer0[9] = 0;
                        Parameter.buffer0[10] = buffer1[headlength + 1] * 60;
                        headlength += 1;
                    } else if (buffer1[headlength] == 2) {
                        Parameter.buffer0[9] = buffer1[headlength + 1] * 60;
                        Parameter.buffer0[10] = buffer1[headlength + 2] * 60;
                        headlength += 2;
                    }
                } else if (buffer1[headlength] == 15) {
                    headlength += 15;
                    Parameter.buffer0[9] = 0;
                    Parameter.buffer0[10] = buffer1[headlength] * 60;
                } else if (buffer1[headlength] == 16) {
                    headlength += 15;
                    Parameter.buffer0[9] = buffer1[headlength] * 60;
                    Parameter.buffer0[10] = buffer1[headlength + 1] * 60;
                }

                headlength += 2;

                // Markers 129 and 130 only log and leave buffer0[25] as it was; 15 reads one byte,
                // 16 and 48 read two bytes high byte first, all divided by 10, e.g. bytes 1 and 14
                // give 270 / 10 = 27.
                if (buffer1[headlength] == 129) {
                    System.out.println("===> Bat volt : 129");
                } else if (buffer1[headlength] == 130) {
                    System.out.println("===> Bat volt : 130");
                } else if (buffer1[headlength] == 15) {
                    headlength += 15;
                    Parameter.buffer0[25] = buffer1[headlength] / 10;
                } else if (buffer1[headlength] == 16) {
                    headlength += 15;
                    Parameter.buffer0[25] = (buffer1[headlength] * 256 + buffer1[headlength + 1]) / 10;
                } else if (buffer1[headlength] == 48) {
                    headlength += 16;
                    Parameter.buffer0[25] = (buffer1[headlength] * 256 + buffer1[headlength + 1]) / 10;
                }
            }
        }
    }
}
