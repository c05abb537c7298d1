/*
 * Base class for the Robolectric tests, which start MainActivity and drive it through helpers. The
 * helpers idle the main looper after each UI action, so posted work has run before the next check.
 * The device is a loopback socket: it receives what the app sends and sends answers to the app's
 * port. @Before and @After bracket every test, so each starts from reset statics and leaves no
 * thread, socket or database open.
 */
package telvirel.pcm_pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import telvirel.pcm_pro.ui.config.ConfigFragment;

/**
 * Starts the app as a phone does, plays the device on 127.0.0.1, and puts the app's static state
 * back between tests (the sandbox's classes, and so their statics, outlive a test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DatagramSocket device;

    @Before
    public void resetStatics() throws Exception {
        // getFields sees public fields only. Non-final static ints become 0 and Strings become
        // null, except Packet_Get's Strings, which become the empty string.
        for (Class<?> type : new Class<?>[]{Parameter.class, Packet_Set.class, Packet_Get.class, ConfigFragment.class}) {
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    if (field.getType() == int.class) {
                        field.setInt(null, 0);
                    } else if (field.getType() == String.class) {
                        field.set(null, type == Packet_Get.class ? "" : null);
                    }
                }
            }
        }
        // The loop leaves the array and booleans alone, so they are set by hand; net_run must be
        // true or Packet_Set's loop ends at once.
        Arrays.fill(Parameter.buffer0, 0);
        Parameter.net_run = true;
        Parameter.config_connect_change = false;
        Parameter.ups_onBO = Parameter.ups_offBO = Parameter.ups_rebootBO = false;
        ConfigFragment.switch_connectBO = false;
        MainActivity.init_SQLite = true;
    }

    @After
    public void stopApp() throws Exception {
        // The order matters: net_run false and the closed socket end Packet_Set's loop, the
        // interrupt cuts its sleep short, and each join then waits at most 5 s for its thread.
        Parameter.net_run = false;
        if (MainActivity.server != null) {
            MainActivity.server.close();
        }
        if (MainActivity.Packet_Set != null) {
            MainActivity.Packet_Set.interrupt();
            MainActivity.Packet_Set.join(5000);
        }
        if (MainActivity.Packet_Get != null) {
            MainActivity.Packet_Get.join(5000);
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (MainActivity.db != null) {
            MainActivity.db.close();
        }
        // Closing the device socket frees its port, which the next test binds again.
        if (device != null) {
            device.close();
        }
    }

    protected void start() {
        // setup() takes the activity through create, start and resume before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /* Runs the main looper, in step with real time, until the condition holds or the time is up. */
    protected boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round idles the main looper by 50 ms of virtual time and sleeps 50 ms of real time,
        // so UI work and the network threads both move on; 2000 ms allows about 40 rounds. On
        // timeout it returns false rather than failing, so callers choose whether to assert.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return true;
    }

    protected void navigate(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(item);
        // Idling runs the fragment change that the navigation posted, before the caller looks for
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected boolean shown(int id) {
        View view = activity.findViewById(id);
        // findViewById returns null for a view outside the current screen, which counts as not
        // shown.
        return view != null && view.isShown();
    }

    /* On the Config screen: the connection type's radio button, the four address fields, Connect */
    protected void connect(int radio, String... address) {
        // address needs four entries; the radio is tapped before the fields are filled.
        navigate(R.id.navigation_config);
        tap(radio);
        int[] fields = {R.id.IP_0, R.id.IP_1, R.id.IP_2, R.id.IP_3};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(address[i]);
        }
        tap(R.id.connect_btn);
    }

    /* Starts the app and connects it to the PRO server played here, which takes the first poll */
    protected void connectToPro() throws Exception {
        device(Packet_Set.PRO_PORT);
        start();
        connect(R.id.radio_connect0, "127", "0", "0", "1");
        // The first poll is swallowed, so later reads start with the next datagram; this fails if
        // no poll comes within 5 s.
        receive();
    }

    /* The device: a socket on 127.0.0.1 at the port the app sends to */
    protected void device(int port) throws Exception {
        device = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // The 5 s timeout makes receive() throw rather than hang when the app sends nothing.
        device.setSoTimeout(5000);
    }

    protected byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        device.receive(packet);
        // The 1500-byte buffer is trimmed to the datagram's real length.
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /* A datagram to the app's port 3045 */
    protected void send(byte[] data) throws Exception {
        device.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 3045));
    }

    /* The PRO server's 30-byte status frame of a UPS that runs normally, with changes at index, value */
    protected static byte[] frame(int... changes) {
        int[] f = {'P', 'C', 'M', 'R', 1, 0, 230, 0, 229, 0x0E, 0x10, 35, 100, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 27, 1, 0, 0, 0};
        // changes holds index, value pairs: frame(12, 50) sets f[12] to 50, and an odd count
        // throws.
        for (int i = 0; i < changes.length; i += 2) {
            f[changes[i]] = changes[i + 1];
        }
        byte[] bytes = new byte[f.length];
        for (int i = 0; i < f.length; i++) {
            // The cast keeps the low 8 bits, so values up to 255, such as 230, fit one byte.
            bytes[i] = (byte) f[i];
        }
        return bytes;
    }
}
