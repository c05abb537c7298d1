/*
 * Exercises the Config screen. Connect with a full address stores one row and sends a PRO poll,
 * while an empty field stores nothing. Reopening shows the last saved address and type, the
 * address fields move focus, and the Info choices show toasts and open a PDF viewer.
 */
package telvirel.pcm_pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/* Connect, and Info */
public class ConfigTest extends Harness {

    @Test
    public void connectSavesTheAddressAndTypeShowsStatusAndTheSenderPollsThatAddress() throws Exception {
        // The device socket is bound before the app starts, so the first poll after Connect is not
        // lost.
        device(Packet_Set.PRO_PORT);
        start();

        connect(R.id.radio_connect0, "127", "0", "0", "1");

        Cursor rows = MainActivity.db.query("upsmon_pro_table", new String[]{"ip0", "ip1", "ip2", "ip3", "connect"},
                null, null, null, null, null);
        // The table holds exactly one row with the four parts and the type; radio_connect0 saves
        // type 1.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("127 0 0 1 1", rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2) + " "
                + rows.getString(3) + " " + rows.getString(4));
        rows.close();
        assertTrue(runUntil(() -> shown(R.id.Title01_Txt), 2000));

        // receive() throws after 5 s if nothing arrives, and the first datagram must be the bare
        // 5-byte poll.
        byte[] poll = receive();
        assertArrayEquals(new byte[]{'P', 'C', 'M', 'R', Packet_Set.PRO_POLL}, poll);
    }

    @Test
    public void anEmptyFieldSavesNothing() {
        start();

        // With the last field empty, no row is written and Config stays on screen, as connect_btn
        // is still shown.
        connect(R.id.radio_connect0, "127", "0", "0", "");

        Cursor rows = MainActivity.db.query("upsmon_pro_table", null, null, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertTrue(shown(R.id.connect_btn));
    }

    @Test
    public void configReopenedShowsTheLastSavedAddressAndType() throws Exception {
        start();
        // There are two Connects, the second with radio_connect1, so only the second address and
        // type may show.
        connect(R.id.radio_connect0, "10", "1", "2", "3");
        runUntil(() -> shown(R.id.Title01_Txt), 2000);
        connect(R.id.radio_connect1, "127", "0", "0", "1");
        runUntil(() -> shown(R.id.Title01_Txt), 2000);

        navigate(R.id.navigation_config);

        int[] fields = {R.id.IP_0, R.id.IP_1, R.id.IP_2, R.id.IP_3};
        String[] shownAddress = new String[4];
        for (int i = 0; i < 4; i++) {
            shownAddress[i] = text(fields[i]);
        }
        assertEquals("[127, 0, 0, 1]", Arrays.toString(shownAddress));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_connect1)).isChecked());
        // Here radio_connect1 corresponds to type 2.
        assertEquals(2, Parameter.config_connect_radioINT);
    }

    @Test
    public void focusMovesOnAtThreeDigitsBelow256Only() {
        start();
        navigate(R.id.navigation_config);
        EditText first = activity.findViewById(R.id.IP_0);

        first.requestFocus();
        // 300 has three digits but is above 255, so focus stays; 192 passes and focus moves to
        // IP_1.
        first.setText("300");
        assertTrue(first.hasFocus());

        first.setText("192");
        assertTrue(activity.findViewById(R.id.IP_1).hasFocus());
    }

    @Test
    public void infoShowsTwoToastsAndHandsTheReadmePdfToAViewer() {
        start();
        navigate(R.id.navigation_config);

        tap(R.id.rd_about_2);
        assertEquals("UPSMON Pro : " + activity.getString(R.string.Info_5), ShadowToast.getTextOfLatestToast());
        tap(R.id.rd_about_3);
        assertEquals("UPSMON Pro : " + activity.getString(R.string.Info_6), ShadowToast.getTextOfLatestToast());
        // This choice starts an ACTION_VIEW intent typed application/pdf, read back from
        // Robolectric's record of started activities.
        tap(R.id.rd_about_4);

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }
}
