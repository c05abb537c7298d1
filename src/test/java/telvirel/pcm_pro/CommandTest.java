/*
 * Drives the Config screen's Test, Set and Send buttons against a PRO server played on loopback.
 * Each test checks the exact 8-byte command datagram that the tap makes Packet_Set send.
 */
package telvirel.pcm_pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

import telvirel.pcm_pro.ui.config.ConfigFragment;

/* On the PRO connection, Test, Set and Send each deliver their code */
public class CommandTest extends Harness {

    /* Connect to the PRO server played here; its first frame makes the app's device type 1. */
    private void connectToProAndConfig() throws Exception {
        // This consumes the first poll, then sends one status frame so the device type becomes 1
        // before the Config screen opens.
        connectToPro();
        send(frame());
        assertTrue(runUntil(() -> Parameter.connect_devic == 1, 3000));
        navigate(R.id.navigation_config);
    }

    /* The next command datagram, past the polls, within 5 s */
    private byte[] command() throws Exception {
        // Polls keep arriving once a second, so datagrams are read until byte 4 is PRO_COMMAND.
        // Each receive may block up to 5 s, and the deadline is checked only between reads.
        long end = System.currentTimeMillis() + 5000;
        byte[] data;
        do {
            assertTrue("no command", System.currentTimeMillis() < end);
            data = receive();
        } while (data[4] != Packet_Set.PRO_COMMAND);
        return data;
    }

    @Test
    public void testSendsTheChosenTestWithItsMinutes() throws Exception {
        connectToProAndConfig();

        tap(R.id.rd_test_2);
        Spinner minutes = activity.findViewById(R.id.spinner0);
        minutes.setSelection(5);
        // The result is not asserted; the wait only gives the selection time to reach
        // ConfigFragment.test_minutes.
        runUntil(() -> ConfigFragment.test_minutes != 0, 1000);
        tap(R.id.test_btn);

        // The bytes are header, command marker, code 2, 5 minutes and capacity 0, in the order
        // pro() writes them.
        assertArrayEquals(new byte[]{'P', 'C', 'M', 'R', Packet_Set.PRO_COMMAND, 2, 5, 0}, command());
    }

    @Test
    public void theCapacityTestIsSentWithItsCapacityAndNoMinutes() throws Exception {
        connectToProAndConfig();

        tap(R.id.rd_test_3);
        Spinner capacity = activity.findViewById(R.id.spinner1);
        capacity.setSelection(3);
        runUntil(() -> ConfigFragment.test_capacity != 0, 1000);
        tap(R.id.test_btn);

        // For the capacity test the minutes byte stays 0 and the capacity byte is 30.
        assertArrayEquals(new byte[]{'P', 'C', 'M', 'R', Packet_Set.PRO_COMMAND, 3, 0, 30}, command());
    }

    @Test
    public void setSendsTheCodeOfTheSettingAndItsBox() throws Exception {
        connectToProAndConfig();

        tap(R.id.rd_set_3);
        tap(R.id.chk3_OFF);
        tap(R.id.upsset_btn);

        assertArrayEquals(new byte[]{'P', 'C', 'M', 'R', Packet_Set.PRO_COMMAND, 14, 0, 0}, command());
    }

    @Test
    public void sendSendsTheMailCode() throws Exception {
        connectToProAndConfig();

        tap(R.id.rd_pro_2);
        tap(R.id.proset_btn);

        assertArrayEquals(new byte[]{'P', 'C', 'M', 'R', Packet_Set.PRO_COMMAND, 18, 0, 0}, command());
    }
}
