/*
 * Tests the Status screen by sending it frames and notices as the PRO server would, through
 * Harness's helpers (connectToPro, send, frame, text, navigate, runUntil). Each test connects,
 * sends bytes, then polls with runUntil up to a timeout, because the views change only after the
 * app's own threads have handled what arrived; a false result fails the assert. frame() gives the
 * plain frame whose readings the first test lists. The other numbers passed to frame come in pairs
 * that the asserts tie to one field each, such as 18 with power fail and 15 with temperature or
 * frequency. Toasts are read back from Robolectric's record of shown toasts, which keeps every
 * toast of the test.
 */
package telvirel.pcm_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import telvirel.pcm_pro.ui.status.StatusFragment;

/* The PRO server's frames and notices on the Status screen */
public class StatusTest extends Harness {

    /**
     * True once the view's text equals the string resource within 7 s, false if it never does, so
     * callers wrap it in assertTrue.
     */
    private boolean showsText(int view, int text) throws InterruptedException {
        return runUntil(() -> text(view).equals(activity.getString(text)), 7000);
    }

    /* How many toasts said the string so far */
    private int toasts(int text) {
        // Toasts carry the prefix "UPSMON Pro : " before the string, so the bare resource text
        // would never match. The text is read from the toast shadow's "text" field by reflection.
        // Counting rather than finding lets a test require exactly one toast.
        String said = "UPSMON Pro : " + activity.getString(text);
        int count = 0;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (said.equals(ReflectionHelpers.getField(Shadow.extract(toast), "text"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Waits up to 7 s for at least one matching toast; a toast already shown earlier in the same
     * test also counts.
     */
    private boolean toasted(int text) throws InterruptedException {
        return runUntil(() -> toasts(text) > 0, 7000);
    }

    @Test
    public void aFrameShowsItsReadingsAndStateTexts() throws Exception {
        connectToPro();

        send(frame());

        // Only the first reading is awaited, since one frame fills them all; readings are drawn
        // with two trailing spaces.
        assertTrue(runUntil(() -> text(R.id.Input_Voltage_Txt).equals("230  "), 7000));
        // The received frame is kept in Parameter.buffer0, whose byte 15 holds the 30 that
        // Ups_Temperature_Txt shows.
        assertEquals(30, Parameter.buffer0[15]);
        assertEquals("229  ", text(R.id.Output_Voltage_Txt));
        assertEquals("60  ", text(R.id.Battery_Voltage_Txt));
        // The label beside the battery reading names the backup time, not a voltage.
        assertEquals(" Est. Backup Time", text(R.id.BatVoltage_txv));
        assertEquals("100  ", text(R.id.Battery_Capacity_Txt));
        assertEquals("35  ", text(R.id.Ups_Load_Txt));
        assertEquals("30  ", text(R.id.Ups_Temperature_Txt));
        assertEquals(activity.getString(R.string.S_Power_Status_0), text(R.id.Power_Status_Txt));
        assertEquals(activity.getString(R.string.S_Battery_Status_5), text(R.id.Battery_Status_Txt));
        assertEquals(activity.getString(R.string.S_UPS_Status_0), text(R.id.Upx_Status_Txt));
    }

    @Test
    public void aPowerFailFrameShowsItsTextAndOneToastAndItsEndAnother() throws Exception {
        connectToPro();

        send(frame(18, 1));
        assertTrue(showsText(R.id.Power_Status_Txt, R.string.S_Power_Status_1));
        assertEquals(activity.getString(R.string.S_Battery_Status_1), text(R.id.Battery_Status_Txt));
        // A condition that is never true turns runUntil into a plain 3.5 s wait, so a toast
        // repeated by later polls would already be counted when exactly one is asserted.
        runUntil(() -> false, 3500);
        assertEquals(1, toasts(R.string.E_Power_Status_0));

        // The plain frame clears power fail, which gives its own end toast and the normal power
        // text again.
        send(frame());
        assertTrue(toasted(R.string.E_Power_Status_1));
        assertEquals(activity.getString(R.string.S_Power_Status_0), text(R.id.Power_Status_Txt));
    }

    @Test
    public void afterConnectAndAVisitToConfigAnEventStillShows() throws Exception {
        connectToPro();
        // Going to Config and back builds a new Status view, and the event must reach that view,
        // not only the one made at connect.
        navigate(R.id.navigation_config);
        navigate(R.id.navigation_status);

        send(frame(18, 1));

        assertTrue(toasted(R.string.E_Power_Status_0));
        assertEquals(activity.getString(R.string.S_Power_Status_1), text(R.id.Power_Status_Txt));
    }

    @Test
    public void aStatusViewThatGoesEndsItsPollingThread() throws Exception {
        start();
        navigate(R.id.navigation_config);
        navigate(R.id.navigation_status);
        navigate(R.id.navigation_config);
        navigate(R.id.navigation_status);

        // Counts live threads whose class is StatusFragment or one nested in it. After two visits
        // exactly one must remain, so each earlier view has ended its own; the 5 s poll allows for
        // threads that end a little later.
        assertTrue(runUntil(() -> Thread.getAllStackTraces().keySet().stream().filter(thread ->
                thread.getClass().getName().startsWith(StatusFragment.class.getName())).count() == 1, 5000));
    }

    @Test
    public void aNoticeShowsItsToast() throws Exception {
        connectToPro();
        send(frame());
        // The outlet toast shows that the plain frame was handled before the notice is sent.
        assertTrue(toasted(R.string.Set_Ups_Outlet1));

        // A 9-byte notice with 0x04 in byte 4 and 1 in byte 5; it must give the E_OS_0 toast and
        // leave the Input reading at "230  ".
        send(new byte[]{'P', 'C', 'M', 'R', 0x04, 1, (byte) 230, 0, (byte) 229});

        assertTrue(toasted(R.string.E_OS_0));
        assertEquals("230  ", text(R.id.Input_Voltage_Txt));
    }

    /* Only the first state in the fixed order is drawn: power fail, battery fail, bypass, ... */
    @Test
    public void theHigherStateInTheOrderWins() throws Exception {
        connectToPro();

        // Traces of the order: 18 with 17 shows power fail while the UPS text is status 1; 22 with
        // 21 shows battery status 3; 17 with 20 gives UPS status 2; 21 with 20 gives status 5.
        send(frame(18, 1, 17, 1));
        assertTrue(showsText(R.id.Power_Status_Txt, R.string.S_Power_Status_1));
        assertEquals(activity.getString(R.string.S_UPS_Status_1), text(R.id.Upx_Status_Txt));

        send(frame(22, 1, 21, 1));
        assertTrue(showsText(R.id.Battery_Status_Txt, R.string.S_Battery_Status_3));
        assertEquals(activity.getString(R.string.S_UPS_Status_1), text(R.id.Upx_Status_Txt));

        send(frame(17, 1, 20, 1));
        assertTrue(showsText(R.id.Upx_Status_Txt, R.string.S_UPS_Status_2));

        send(frame(21, 1, 20, 1));
        assertTrue(showsText(R.id.Upx_Status_Txt, R.string.S_UPS_Status_5));
    }

    @Test
    public void fiftyAndUpIsShownAsFrequencyAndLowerAsTemperature() throws Exception {
        connectToPro();

        // 50 switches label and unit to output frequency and 49 switches back, so 50 is the
        // boundary.
        send(frame(15, 50));
        assertTrue(showsText(R.id.temp_txv, R.string.S_UPS_Output_Frequency));
        assertEquals(activity.getString(R.string.S_UPS_Frequency_Unit), text(R.id.Ups_Temperature_Unit));

        send(frame(15, 49));
        assertTrue(showsText(R.id.temp_txv, R.string.S_UPS_Temperature));
    }

    @Test
    public void aLostUpsLinkBlanksTheReadingsUntilItIsBack() throws Exception {
        connectToPro();

        // Pair 24, 1 blanks the readings to two spaces; the plain frame brings them back with its
        // own toast.
        send(frame(24, 1));
        assertTrue(toasted(R.string.E_Ups_Disconnect_0));
        assertEquals("  ", text(R.id.Input_Voltage_Txt));

        send(frame());
        assertTrue(toasted(R.string.E_Ups_Disconnect_1));
        assertEquals("230  ", text(R.id.Input_Voltage_Txt));
    }

    @Test
    public void withNoNetworkAFrameTellsTheLinkToThePcIsLost() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the frame still arrives, but it is taken as the PC link lost:
        // toast E_Connect_0 and blank readings.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        connectToPro();

        send(frame());

        assertTrue(toasted(R.string.E_Connect_0));
        assertEquals("  ", text(R.id.Input_Voltage_Txt));
    }

    @Test
    public void eachOutletChangeHasItsToast() throws Exception {
        connectToPro();
        send(frame());
        // The plain frame's outlets give Set_Ups_Outlet3; byte 26 at 2 gives Outlet2, and at 3
        // gives Outlet0.
        assertTrue(toasted(R.string.Set_Ups_Outlet3));

        send(frame(26, 2));
        assertTrue(toasted(R.string.Set_Ups_Outlet2));

        send(frame(26, 3));
        assertTrue(toasted(R.string.Set_Ups_Outlet0));
    }

    @Test
    public void theOutputGoingOffAfterThePowerSwitchIsToldTwice() throws Exception {
        connectToPro();
        // ups_offBO is set directly before the frame, so a frame with bytes 7 and 8 at 0 must give
        // both the power toast and the output-off toast.
        Parameter.ups_offBO = true;

        send(frame(7, 0, 8, 0));

        assertTrue(toasted(R.string.E_Ups_Power_0));
        assertTrue(toasted(R.string.E_Ups_Output_Power_Off1));
    }
}
