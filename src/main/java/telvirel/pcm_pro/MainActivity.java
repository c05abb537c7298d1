/*
 * Starts the app: opens upsmon_pro_db once per process, binds a UDP socket on port 3045 and gives
 * it to a Set thread and a Get thread, then builds the bottom-navigation layout and checks the
 * network. Socket, threads and database are static, so they outlive a single activity instance.
 * Back opens a dialog whose Yes path clears Parameter.net_run, closes the socket, then interrupts
 * and joins each thread before ending the process.
 */
package telvirel.pcm_pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import telvirel.pcm_pro.ui.status.StatusFragment;

import java.net.DatagramSocket;

public class MainActivity extends AppCompatActivity {
    public static View login_view;
    public static DatagramSocket server;
    public final static Fragment frag1 = new StatusFragment();

    public static Thread Packet_Set = null;           /* Set data thread            */
    public static Thread Packet_Get = null;           /* Get data thread            */

    /**
     * Shares the class name; in sqlite_start, new Database_Helper(this) still means the class,
     * because Java reads the name after new as a type.
     */
    public static SQLiteOpenHelper Database_Helper = null;
    public static SQLiteDatabase db = null;
    /**
     * Cleared after the first attempt whether or not it succeeded, so db stays null for the
     * process if that attempt failed.
     */
    public static boolean init_SQLite = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sqlite_start();

        /* ======================Packet================================  */
        try {
            // If the port is already bound, for example by a socket still held in the static
            // field, the exception is only logged, server keeps its old value and no new threads
            // start.
            server = new DatagramSocket(3045);

            Packet_Set = new Packet_Set(server);          /* Set data thread            */
            Packet_Set.start();
            // Priority is set after start(); 8 sits below the Thread.MAX_PRIORITY of 10 given to
            // the Get thread.
            Packet_Set.setPriority(8);

            Packet_Get = new Packet_Get(server);          /* Get data thread            */
            Packet_Get.start();
            Packet_Get.setPriority(Thread.MAX_PRIORITY);

        } catch (Exception e) {
            System.err.println("MainActivity Error : " + e);
        }

        /* ===========================Layout Manager============================= */
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_status, R.id.navigation_config)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        network_status();
    }

    /**
     * Later calls in the same process do nothing, because init_SQLite is static and already false.
     */
    public void sqlite_start() {
        if (init_SQLite) {
            try {
                Database_Helper = new Database_Helper(this);
                db = Database_Helper.getWritableDatabase();
            } catch (SQLiteException e1) {
                System.err.println("===> Exception : MainActivity : sqlite_start() : e1 : " + e1);
            }

            init_SQLite = false;
        }
    }

    /* Updates Parameter.netBO and shows a message when no network is available */
    public boolean network_status() {
        ConnectivityManager mConnect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnect.getActiveNetworkInfo();

        // A network that is connected but not available leaves netBO at whatever value it had
        // before.
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.isAvailable()) Parameter.netBO = true;
        } else {
            Parameter.netBO = false;
        }

        // The dialog has no buttons, so the user closes it with back or an outside touch.
        if (!(Parameter.netBO)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.E_Network_0));
            dialog.show();
        }

        return Parameter.netBO;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled, and every key returns false, so no event is reported as
        // consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AlertDialog.Builder exit = new AlertDialog.Builder(this);

                exit.setTitle("UPSMON PRO Exit");
                exit.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            Parameter.net_run = false;

                            // With port 3045 taken at start there is no socket and no thread.
                            if (server != null) {
                                /* Packet */
                                server.close();

                                // Closing the socket first makes a thread blocked in receive on it
                                // throw; interrupt wakes other waits, and join blocks the UI
                                // thread until each ends, while an InterruptedException goes to
                                // the catch without killing the process.
                                Packet_Set.interrupt();          /* Set data thread            */
                                Packet_Set.join();

                                Packet_Get.interrupt();          /* Get data thread            */
                                Packet_Get.join();
                            }

                            android.os.Process.killProcess(android.os.Process.myPid());
                            finish();
                            System.exit(0);

                        } catch (Exception e) {
                            System.err.println("===> Exception : MainActivity : Exit() : e : " + e);
                        }
                    }
                });

                exit.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Back or an outside touch cannot close this dialog; only Yes or No can, and No
                // does nothing else.
                exit.setCancelable(false);
                exit.show();

                break;
        }
        return false;
    }
}
