/*
 * Starts MainActivity in Robolectric and checks what the start leaves running and the warning
 * shown with no active network. It also covers moving between the Status and Config screens and
 * the two-step exit on Back. System.exit is refused during the exit, so the test can still inspect
 * the end state.
 */
package telvirel.pcm_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/* Start, the no-network warning, the bottom navigation, exit */
public class StartTest extends Harness {

    @Test
    public void startOpensTheDatabaseBindsThePortStartsBothThreadsAndShowsStatus() {
        start();

        // sqlite_master lists the database's tables, so one row means the app created
        // upsmon_pro_table on start.
        Cursor tables = MainActivity.db.rawQuery("select name from sqlite_master where name = 'upsmon_pro_table'", null);
        assertEquals(1, tables.getCount());
        tables.close();
        assertEquals(3045, MainActivity.server.getLocalPort());
        assertTrue(MainActivity.Packet_Set.isAlive());
        assertTrue(MainActivity.Packet_Get.isAlive());
        assertTrue(shown(R.id.Title01_Txt));
        assertTrue(shown(R.id.nav_view));
        // With a network, the start shows no dialog at all.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void withNoNetworkTheStartShowsTheWarning() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; it must be set before start().
        shadowOf(connectivity).setActiveNetworkInfo(null);

        start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.E_Network_0), shadowOf(dialog).getMessage().toString());
        // netBO stays false when no network is found.
        assertFalse(Parameter.netBO);
    }

    @Test
    public void theBottomNavigationMovesBetweenStatusAndConfig() {
        start();

        navigate(R.id.navigation_config);
        assertTrue(shown(R.id.connect_btn));
        assertFalse(shown(R.id.Title01_Txt));

        navigate(R.id.navigation_status);
        assertTrue(shown(R.id.Title01_Txt));
        assertFalse(shown(R.id.connect_btn));
    }

    @Test
    public void backAsksFirstNoKeepsTheAppYesClosesTheSocketAndEndsBothThreads() throws Exception {
        start();

        // The negative button leaves everything running: the socket stays open and both threads
        // stay alive.
        back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.server.isClosed());
        assertTrue(MainActivity.Packet_Set.isAlive() && MainActivity.Packet_Get.isAlive());

        AlertDialog exit = back();
        assertEquals("UPSMON PRO Exit", shadowOf(exit).getTitle().toString());
        SecurityManager host = System.getSecurityManager();
        // NoExit refuses System.exit, so the exit handler runs on, and the host manager is
        // restored in finally even if the click throws.
        System.setSecurityManager(new NoExit());
        try {
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(host);
        }

        // Yes closes the shared socket, ends both threads and kills the process, and System.exit
        // is also called.
        assertTrue(MainActivity.server.isClosed());
        assertFalse(MainActivity.Packet_Set.isAlive());
        assertFalse(MainActivity.Packet_Get.isAlive());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(NoExit.asked);
    }

    private AlertDialog back() {
        // Back takes a down and an up event, and the latest dialog must then be showing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /* The app ends its process with System.exit; here that would end the test run, so it is refused. */
    static class NoExit extends SecurityManager {
        /**
         * This is set when checkExit is called and is not cleared by Harness between tests.
         */
        static boolean asked;

        /**
         * Allowing every other permission is what lets the test put the host manager back
         * afterwards.
         */
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            asked = true;
            throw new SecurityException("exit " + status);
        }
    }
}
