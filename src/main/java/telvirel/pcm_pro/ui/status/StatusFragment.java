/*
 * Shows device readings and states on a status screen, redrawn every three seconds from the shared
 * int array Parameter.buffer0. onCreateView inflates the layout and binds the public static view
 * fields in getViews, then treadRun starts a thread that posts a message every three seconds to a
 * Handler bound to the main looper. The handler normalizes the buffer and decodes voltages,
 * battery, load and temperature, then one if/else-if chain picks a single alarm or normal state
 * and sets texts, colors and icons. One-shot toasts depend on latch fields in Parameter that alarm
 * branches set and the normal branch clears, at most one per pass. onStart and onStop flip
 * Parameter.frag_status, which gates most toasts, and onDestroyView interrupts the thread.
 */
package telvirel.pcm_pro.ui.status;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import telvirel.pcm_pro.Packet_Get;
import telvirel.pcm_pro.Packet_Set;
import telvirel.pcm_pro.Parameter;
import telvirel.pcm_pro.R;
import telvirel.pcm_pro.ui.config.ConfigFragment;

/**
 * Each instance inflates the same layout and rebinds the static fields below, so at any moment
 * those fields point into the most recently created view, whichever instance created it.
 */
public class StatusFragment extends Fragment {

    /**
     * Fetched in onCreateView from a ViewModelProvider scoped to this fragment, so the same
     * instance is returned across configuration changes of the fragment.
     */
    private StatusViewModel statusViewModel;

    /**
     * Every view field is public static: it outlives any fragment instance, any class can reach
     * it, and getViews overwrites it on each onCreateView. The handler calls methods on these
     * fields without null checks, so it relies on getViews having run first, which onCreateView
     * ensures by calling it before treadRun.
     */
    public static TextView Txt_Power_Title;
    public static TextView Txt_Power_Status;

    /**
     * Power-section icon; the handler picks its drawable by name in the buffer0[18] == 1 branch
     * and in the normal branch.
     */
    public static ImageView image_power_status;

    /**
     * The text is rewritten only when the decoded input voltage is below 300, so a reading of 300
     * or more leaves the text from the last accepted reading in place; its color is set by several
     * branches.
     */
    public static TextView Txt_Input_Voltage;
    public static ImageView image_input_voltage;

    /**
     * Same 300 rule as the input voltage for the text, but Parameter.Output_Voltage itself is
     * stored for every decoded frame, whatever its size, and later branches compare that stored
     * value.
     */
    public static TextView Txt_Output_Voltage;
    public static ImageView image_output_voltage;


    /**
     * The three title fields are recolored only in the normal branch, so after a fault they keep
     * the color from the last normal pass, or the layout's color if there has been none.
     */
    public static TextView Txt_Battery_Title;

    public static TextView Txt_Battery_Status;
    public static ImageView image_battery_status;

    /**
     * Shows either the estimated backup time or buffer0[25], chosen on each pass by
     * Parameter.connect_devic; the label and unit fields further down are switched only for the
     * backup-time case.
     */
    public static TextView Txt_Battery_Voltage;
    public static ImageView image_battery_01;

    /**
     * Shows buffer0[12] from the current frame on every decoded pass, with no range check.
     */
    public static TextView Txt_Battery_Capacity;
    public static ImageView image_battery_02;

    public static TextView Txt_Ups_Title;
    public static TextView Txt_Ups_Status;
    public static ImageView image_ups_status;

    /**
     * Shows buffer0[11]; its color follows the 40 and 60 thresholds in the normal branch and turns
     * red in the buffer0[20] branch.
     */
    public static TextView Txt_Ups_Load;
    public static ImageView image_load_status;

    /**
     * Shows buffer0[15] either as a temperature or as a frequency, depending on the 50 threshold
     * applied in the handler; the title and unit fields below are swapped to match.
     */
    public static TextView Txt_Ups_Temperature;
    public static ImageView image_temperature_status;

    public static TextView Txt_Ups_Temperature_title;
    public static TextView Txt_Ups_Temperature_Unit;

    /**
     * Set to the backup-time wording only when Parameter.connect_devic is 1; no code here sets
     * them back, so once switched they keep that wording on this view even if connect_devic later
     * changes.
     */
    public static TextView Label_Bat_Voltage_Capacity;
    public static TextView Unit_Bat_Volt_Capacity;

    /**
     * Scratch resource id shared by every icon lookup in the handler. Because it is static and
     * assigned only inside if/else ladders, a ladder in which no test matches leaves the id from
     * the previous lookup, which may belong to a different icon.
     */
    public static int imageResource;

    public static View rootview;

    /**
     * True when the last decoded buffer0[15] was 50 or more. The normal branch reads it in the
     * same pass to show a voltage icon instead of a thermometer and to leave the temperature text
     * color unchanged.
     */
    public static boolean input_freqBO;
    public static boolean status_ON = true;

    /**
     * The polling thread of this fragment's current view.
     */
    private Thread statusThread;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        statusViewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        // attachToRoot is false because the framework adds the returned view to container itself;
        // rootview is static, so it always holds the latest inflation, which is also what this
        // method returns.
        rootview = inflater.inflate(R.layout.fragment_status, container, false);

        getViews(rootview);

        // Every call to onCreateView starts a polling thread for the new view, and onDestroyView
        // ends it. It redraws the static views, which getViews has just rebound.
        treadRun();

        return rootview;
    }

    /**
     * Builds and starts one polling thread and stores it in statusThread, replacing any earlier
     * reference. The handler it owns is created here, on the calling thread; a no-argument Handler
     * needs a looper on that thread, so this must be called from the main thread, as onCreateView
     * does.
     */
    public void treadRun() {

        // Anonymous Thread subclass whose field initializers run now, during construction, not in
        // run(); both fields below are therefore evaluated on the thread that calls treadRun.
        statusThread = new Thread() {
            // Captured once, while the fragment is attached during onCreateView; every toast from
            // this thread's handler uses this activity, even after the fragment detaches or is
            // attached again.
            Activity activity = getActivity();
            // A no-argument Handler binds to the looper of the constructing thread, here the main
            // looper, so handleMessage runs on the UI thread and may touch views. The
            // Looper.prepare call in run() gives the polling thread a looper of its own, but this
            // handler is not bound to it.
            private Handler uiMessageHandler0 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // handleMessage reads Parameter.buffer0 directly, not the message bundle, so
                    // it sees the buffer as it is when the message is handled. Frames whose first
                    // element is not 0x50 leave the screen as it was, and so does a fragment
                    // that is no longer attached, whose getString would throw.
                    if (Parameter.buffer0[0] == 0x50 && getContext() != null) {
                        // netBO false: every reading text is blanked and, once per outage, a toast
                        // chosen by connect_devic is shown. Colors and icons are left as they
                        // were.
                        if (!Parameter.netBO) {
                            // Network_Status_1 latches the outage so the toast shows once; it is
                            // set even when frag_status is 0, in which case that outage's toast is
                            // not shown.
                            if (Parameter.Network_Status_1 == 0) {
                                Parameter.Network_Status_1 = 1;
                                // connect_devic 1 picks E_Connect_0; any other value picks
                                // E_Connect_1.
                                if (Parameter.connect_devic == 1) {
                                   if(Parameter.frag_status==1){
                                       Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Connect_0), Toast.LENGTH_LONG).show();
                                   }
                                } else {
                                    if(Parameter.frag_status == 1){
                                        Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Connect_1), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            // Status texts get one space and numeric readings two, the same
                            // trailing padding the decoded readings carry when shown.
                            Txt_Power_Status.setText(" ");

                            Txt_Input_Voltage.setText("  ");
                            Txt_Output_Voltage.setText("  ");

                            Txt_Battery_Status.setText(" ");
                            Txt_Battery_Voltage.setText("  ");
                            Txt_Battery_Capacity.setText("  ");

                            Txt_Ups_Status.setText(" ");
                            Txt_Ups_Load.setText("  ");
                            Txt_Ups_Temperature.setText("  ");

                        } else {

                            // buffer0[24] == 1: the same blanking as the netBO case, plus
                            // resetting all nine reading and status texts to #626262.
                            // Ups_Disconnect_Status makes the toast appear once, and only the
                            // normal branch clears it.
                            if (Parameter.buffer0[24] == 1) {
                                System.out.println("===> a2");
                                // The latch is set even when frag_status is 0, so a stopped
                                // fragment misses this toast.
                                if(Parameter.Ups_Disconnect_Status == 0) {
                                    Parameter.Ups_Disconnect_Status = 1;
                                     if(Parameter.frag_status==1) {
                                         Toast.makeText(activity, "UPSMON Pro : " + getString(R.string.E_Ups_Disconnect_0), Toast.LENGTH_LONG).show();
                                     }
                                }
                                Txt_Power_Status.setText(" ");

                                Txt_Input_Voltage.setText("  ");
                                Txt_Output_Voltage.setText("  ");

                                Txt_Battery_Status.setText(" ");
                                Txt_Battery_Voltage.setText("  ");
                                Txt_Battery_Capacity.setText("  ");

                                Txt_Ups_Status.setText(" ");
                                Txt_Ups_Load.setText("  ");
                                Txt_Ups_Temperature.setText("  ");

                                Txt_Battery_Status.setTextColor(Color.parseColor("#626262"));
                                Txt_Power_Status.setTextColor(Color.parseColor("#626262"));
                                Txt_Ups_Status.setTextColor(Color.parseColor("#626262"));
                                Txt_Input_Voltage.setTextColor(Color.parseColor("#626262"));
                                Txt_Output_Voltage.setTextColor(Color.parseColor("#626262"));

                                Txt_Ups_Temperature.setTextColor(Color.parseColor("#626262"));
                                Txt_Ups_Load.setTextColor(Color.parseColor("#626262"));
                                Txt_Battery_Capacity.setTextColor(Color.parseColor("#626262"));
                                Txt_Battery_Voltage.setTextColor(Color.parseColor("#626262"));

                            } else {
                                // Converts negative entries to 0..255 in place by adding 256, e.g.
                                // -56 becomes 200. Only the first 68 entries are touched, so later
                                // indices keep their sign. Entries that are already non-negative
                                // are left alone, so a second pass over the same buffer changes
                                // nothing. buffer0 must hold at least 68 entries.
                                for(int i=0; i<68; i++)
                                    if (Parameter.buffer0[i] < 0) Parameter.buffer0[i] += 256;

                                // Two entries combine as high*256 + low: buffer0[5] = 0 and
                                // buffer0[6] = 230 give 230, while 1 and 4 give 260.
                                Parameter.Input_Voltage = Parameter.buffer0[5]*256+Parameter.buffer0[6];

                                // Values of 300 or more are stored in Parameter but not shown; the
                                // text from the last accepted reading stays.
                                if(Parameter.Input_Voltage < 300) Txt_Input_Voltage.setText(String.valueOf(Parameter.Input_Voltage)+"  ");

                                // Same high*256 + low form from entries 7 and 8. The stored value
                                // feeds the <= 10 and >= 100 checks further down even when it is
                                // 300 or more; the <= 0 toasts below run only for values under
                                // 300.
                                Parameter.Output_Voltage = Parameter.buffer0[7]*256+Parameter.buffer0[8];

                                 if(Parameter.Output_Voltage < 300) {
                                     Txt_Output_Voltage.setText(String.valueOf(Parameter.Output_Voltage) + "  ");

                                     // This file only clears these three flags, so a true value
                                     // waits until a frame with matching output arrives and then
                                     // gives one toast. An output of 0 consumes ups_offBO first
                                     // and looks at ups_rebootBO only when ups_offBO is already
                                     // false. A flag is cleared even when frag_status is 0, and
                                     // its toast is then dropped.
                                     if (Parameter.Output_Voltage <= 0) {
                                         if (Parameter.ups_offBO) {
                                             Parameter.ups_offBO = false;
                                             if (Parameter.frag_status == 1) {
                                                 Toast.makeText(activity, "UPSMON Pro : " + getString(R.string.E_Ups_Power_0), Toast.LENGTH_LONG).show();
                                             }
                                         } else if (Parameter.ups_rebootBO) {
                                             Parameter.ups_rebootBO = false;
                                             Parameter.ups_offBO = false;
                                             if (Parameter.frag_status == 1) {
                                                 Toast.makeText(activity, "UPSMON Pro : " + getString(R.string.E_Ups_Power_2), Toast.LENGTH_LONG).show();
                                             }
                                         }
                                     } else {
                                         // Any positive output under 300 consumes ups_onBO, under
                                         // the same rule that a stopped fragment drops the toast.
                                         if (Parameter.ups_onBO) {
                                             Parameter.ups_onBO = false;
                                             if (Parameter.frag_status == 1) {
                                                 Toast.makeText(activity, "UPSMON Pro : " + getString(R.string.E_Ups_Power_1), Toast.LENGTH_LONG).show();
                                             }
                                         }
                                     }
                                 }

                                // The icon ladders below compare this value against 98, 90, 80,
                                // 60, 50, 30 and 20.
                                Parameter.Battery_Capacity = Parameter.buffer0[12];
                                Txt_Battery_Capacity.setText(String.valueOf(Parameter.Battery_Capacity)+"  ");

                                // connect_devic 1 switches the second battery reading to a backup
                                // time taken from entries 9 and 10 and relabels it; any other
                                // value shows buffer0[25] under the layout's own label.
                                if(Parameter.connect_devic == 1)
                                {
                                    Label_Bat_Voltage_Capacity.setText(" Est. Backup Time");
                                    Unit_Bat_Volt_Capacity.setText("(M) ");
                                    // Integer division truncates: buffer0[9] = 14 and buffer0[10]
                                    // = 16 give 3600 / 60 = 60, and 3659 still gives 60.
                                    Parameter.Battery_Backup_Time = (Parameter.buffer0[9]*256+Parameter.buffer0[10])/60;
                                    Txt_Battery_Voltage.setText(String.valueOf(Parameter.Battery_Backup_Time)+"  ");
                                }
                                else {
                                    Parameter.Battery_Voltage = Parameter.buffer0[25];
                                    Txt_Battery_Voltage.setText(String.valueOf(Parameter.Battery_Voltage)+"  ");
                                }

                                // Stored before it is shown so the normal branch can apply its
                                // load thresholds in the same pass.
                                Parameter.Ups_Load = Parameter.buffer0[11];
                                Txt_Ups_Load.setText(String.valueOf(Parameter.Ups_Load)+"  ");

                                Parameter.Ups_Temperature = Parameter.buffer0[15];

                                // 50 is the switch point: buffer0[15] = 50 is shown under the
                                // frequency title and unit, and 49 under the temperature ones.
                                // Title and unit are reset on every frame, so they always match
                                // the current reading.
                                if(Parameter.Ups_Temperature >= 50) {
                                    Txt_Ups_Temperature_title.setText(R.string.S_UPS_Output_Frequency);
                                    Txt_Ups_Temperature_Unit.setText(R.string.S_UPS_Frequency_Unit);
                                    input_freqBO = true;
                                }
                                else {
                                    Txt_Ups_Temperature_title.setText(R.string.S_UPS_Temperature);
                                    Txt_Ups_Temperature_Unit.setText(R.string.S_UPS_Temperature_Unit);
                                    input_freqBO = false;
                                }
                                Txt_Ups_Temperature.setText(String.valueOf(Parameter.Ups_Temperature)+"  ");

                                // From here a single if/else-if chain picks one state per frame,
                                // in fixed priority: buffer0[18] == 1, then [22], [17] == 1, [23],
                                // [17] == 2, [17] == 3, [21], [20], an output of 10 or less, and
                                // last the normal branch. A frame with both [18] and [20] set is
                                // handled only as [18], so the overload text and latch wait until
                                // [18] clears.
                                if (Parameter.buffer0[18] == 1) {
                                    // Power_Status latches the onset: the first such frame sets
                                    // it, sets Packet_Set.runINT3 to 11 and toasts, and later
                                    // frames skip all three. The latch is set even when
                                    // frag_status is 0, so a stopped fragment misses that toast.
                                    if(Parameter.Power_Status == 0) {
                                        Parameter.Power_Status = 1;
                                        Packet_Set.runINT3 = 11;
                                         if(Parameter.frag_status == 1){
                                             Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Power_Status_0), Toast.LENGTH_LONG).show();
                                         }
                                    }
                                    // getResources throws when the fragment is not attached, so
                                    // every icon lookup sits behind this guard; the texts and
                                    // colors below are updated either way.
                                    if (activity != null && isAdded()) {
                                        imageResource = getResources().getIdentifier("@drawable/ic_power_0", null, "telvirel.pcm_pro");
                                        image_power_status.setImageResource(imageResource);

                                        imageResource = getResources().getIdentifier("@drawable/ic_voltage2", null, "telvirel.pcm_pro");
                                        image_input_voltage.setImageResource(imageResource);

                                        // buffer0[19] == 1 together with [18] selects ic_battery_3
                                        // for the status icon instead of ic_battery_2, and
                                        // ic_battery_low for both level icons whatever the
                                        // capacity.
                                        if (Parameter.buffer0[19] == 1) imageResource = getResources().getIdentifier("@drawable/ic_battery_3", null, "telvirel.pcm_pro");
                                        else imageResource = getResources().getIdentifier("@drawable/ic_battery_2", null, "telvirel.pcm_pro");

                                        image_battery_status.setImageResource(imageResource);

                                        // Level icon by capacity, first match wins: 95 gives
                                        // discharge_90, 70 gives discharge_60, and 10 gives
                                        // battery_low. A negative capacity matches nothing, and
                                        // both level icons then get the status icon id chosen just
                                        // above, because imageResource still holds it.
                                        if (Parameter.buffer0[19] == 1) imageResource = getResources().getIdentifier("@drawable/ic_battery_low", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 98) imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_full", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 90) imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_90", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 80) imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_80", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 60) imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_60", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 50) imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_50", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 30) imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_30", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 20) imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_20", null, "telvirel.pcm_pro");
                                        else if (Parameter.Battery_Capacity >= 0) imageResource = getResources().getIdentifier("@drawable/ic_battery_low", null, "telvirel.pcm_pro");

                                        image_battery_01.setImageResource(imageResource);
                                        image_battery_02.setImageResource(imageResource);
                                    }
                                    // With buffer0[19] == 1 the capacity and voltage readings turn
                                    // red under S_Battery_Status_4; otherwise they turn green
                                    // under S_Battery_Status_1. The power status and input voltage
                                    // are red either way.
                                    if (Parameter.buffer0[19] == 1) {
                                        // Latches like Power_Status; the normal branch later
                                        // clears it with its own toast.
                                        if(Parameter.Battery_Low_Status == 0)
                                        {
                                            Parameter.Battery_Low_Status = 1;
                                             if(Parameter.frag_status == 1){
                                                 Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Battery_Low_0), Toast.LENGTH_LONG).show();
                                             }
                                        }
                                        Txt_Power_Status.setText(R.string.S_Power_Status_1);
                                        Txt_Battery_Status.setText(R.string.S_Battery_Status_4);
                                        Txt_Ups_Status.setText(R.string.S_UPS_Status_1);

                                        Txt_Input_Voltage.setTextColor(Color.RED);

                                        Txt_Battery_Capacity.setTextColor(Color.RED);
                                        Txt_Battery_Voltage.setTextColor(Color.RED);

                                        Txt_Power_Status.setTextColor(Color.RED);
                                        Txt_Battery_Status.setTextColor(Color.RED);
                                    } else {
                                        Txt_Power_Status.setText(R.string.S_Power_Status_1);
                                        Txt_Battery_Status.setText(R.string.S_Battery_Status_1);
                                        Txt_Ups_Status.setText(R.string.S_UPS_Status_1);

                                        Txt_Input_Voltage.setTextColor(Color.RED);

                                        Txt_Battery_Capacity.setTextColor(Color.GREEN);
                                        Txt_Battery_Voltage.setTextColor(Color.GREEN);

                                        Txt_Power_Status.setTextColor(Color.RED);
                                        Txt_Battery_Status.setTextColor(Color.GREEN);
                                    }
                                }
                                else if(Parameter.buffer0[22] == 1) {
                                    // buffer0[22] == 1: the latch and its toast wait for a pass
                                    // where the fragment is attached and frag_status is 1, so
                                    // while it is stopped the icon lookup repeats every pass until
                                    // the toast can be shown. The texts and colors below are set
                                    // on every pass.
                                    if(Parameter.Battery_Fail_Status == 0) {
                                        if (activity != null && isAdded()) {
                                            imageResource = getResources().getIdentifier("@drawable/ic_battery_3", null, "telvirel.pcm_pro");
                                            image_battery_status.setImageResource(imageResource);
                                            if(Parameter.frag_status == 1) {
                                                Parameter.Battery_Fail_Status = 1;
                                                Toast.makeText(activity, "UPSMON Pro : " + getString(R.string.E_Battery_Fail_0), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_3);

                                    Txt_Power_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Battery_Status.setTextColor(Color.RED);
                                    Txt_Ups_Status.setTextColor(Color.parseColor("#bad7f3"));

                                    Txt_Battery_Capacity.setTextColor(Color.RED);
                                    Txt_Battery_Voltage.setTextColor(Color.RED);

                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                }

                                else if(Parameter.buffer0[17] == 1){
                                    // buffer0[17] == 1: the icons, runINT3 = 11, the latch and its
                                    // toast are all gated on attachment and frag_status 1, and
                                    // both voltage icons share one drawable. The texts and colors
                                    // are set every pass.
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_2);

                                    if(activity != null && isAdded()) {
                                        if(Parameter.frag_status == 1) {
                                            imageResource = getResources().getIdentifier("@drawable/ic_voltage3", null, "telvirel.pcm_pro");
                                            image_output_voltage.setImageResource(imageResource);
                                            image_input_voltage.setImageResource(imageResource);

                                            imageResource = getResources().getIdentifier("@drawable/ic_ups_2", null, "telvirel.pcm_pro");
                                            image_ups_status.setImageResource(imageResource);

                                            // Checked inside the frag_status gate, so the latch is
                                            // set only when its toast is shown.
                                            if (Parameter.Ups_Bypass_Status == 0) {
                                                Packet_Set.runINT3 = 11;
                                                Parameter.Ups_Bypass_Status = 1;
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Bypass_0), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    Txt_Power_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Battery_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Ups_Status.setTextColor(Color.GREEN);

                                    Txt_Input_Voltage.setTextColor(Color.GREEN);
                                    Txt_Output_Voltage.setTextColor(Color.GREEN);

                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                }
                                else if(Parameter.buffer0[23] == 1) {
                                    // buffer0[23] == 1: as in the branch above, every icon and the
                                    // latch wait for frag_status 1. This level ladder ends in
                                    // discharge_00 instead of battery_low.
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_2);

                                    if (activity != null && isAdded()) {
                                        if(Parameter.frag_status == 1) {
                                            // e.g. capacity 55 gives discharge_50 and 5 gives
                                            // discharge_00; the status icon is looked up after the
                                            // level icons, reusing imageResource.
                                            if (Parameter.Battery_Capacity >= 98)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_full", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 90)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_90", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 80)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_80", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 60)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_60", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 50)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_50", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 30)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_30", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 20)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_20", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 0)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_discharge_00", null, "telvirel.pcm_pro");

                                            image_battery_01.setImageResource(imageResource);
                                            image_battery_02.setImageResource(imageResource);
                                            imageResource = getResources().getIdentifier("@drawable/ic_battery_2", null, "telvirel.pcm_pro");
                                            image_battery_status.setImageResource(imageResource);

                                            // Sets runINT3 to 11 together with the latch, so it
                                            // happens once per test onset, and only while the
                                            // fragment is shown.
                                            if (Parameter.Battery_Test_Status == 0) {
                                                Packet_Set.runINT3 = 11;
                                                Parameter.Battery_Test_Status = 1;
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Battery_Test_0), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                    Txt_Battery_Status.setTextColor(Color.GREEN);
                                    Txt_Battery_Capacity.setTextColor(Color.GREEN);
                                    Txt_Battery_Voltage.setTextColor(Color.GREEN);

                                }
                                else if(Parameter.buffer0[17] == 2) {
                                    // buffer0[17] == 2 looks like the [17] == 1 branch except that
                                    // the output icon is ic_voltage5; runINT3 and the latch are
                                    // again set only while the fragment is shown.
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_3);
                                    if (Parameter.frag_status == 1 && activity != null && isAdded()) {
                                        imageResource = getResources().getIdentifier("@drawable/ic_ups_2", null, "telvirel.pcm_pro");
                                        image_ups_status.setImageResource(imageResource);

                                        imageResource = getResources().getIdentifier("@drawable/ic_voltage3", null, "telvirel.pcm_pro");
                                        image_input_voltage.setImageResource(imageResource);

                                        imageResource = getResources().getIdentifier("@drawable/ic_voltage5", null, "telvirel.pcm_pro");
                                        image_output_voltage.setImageResource(imageResource);

                                        if (Parameter.Ups_Boost_Status == 0 && Parameter.frag_status == 1) {
                                            Packet_Set.runINT3 = 11;
                                            Parameter.Ups_Boost_Status = 1;
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Boost_0), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    Txt_Power_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Battery_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Ups_Status.setTextColor(Color.GREEN);

                                    Txt_Input_Voltage.setTextColor(Color.GREEN);
                                    Txt_Output_Voltage.setTextColor(Color.GREEN);

                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                }
                                else if(Parameter.buffer0[17] == 3) {
                                    // buffer0[17] == 3 mirrors [17] == 2 with ic_voltage4 and the
                                    // Ups_Buck_Status latch, but does not touch
                                    // Packet_Set.runINT3.
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_4);
                                    if(Parameter.frag_status == 1 && activity != null && isAdded()) {
                                        imageResource = getResources().getIdentifier("@drawable/ic_ups_2", null, "telvirel.pcm_pro");
                                        image_ups_status.setImageResource(imageResource);

                                        imageResource = getResources().getIdentifier("@drawable/ic_voltage3", null, "telvirel.pcm_pro");
                                        image_input_voltage.setImageResource(imageResource);

                                        imageResource = getResources().getIdentifier("@drawable/ic_voltage4", null, "telvirel.pcm_pro");
                                        image_output_voltage.setImageResource(imageResource);

                                        if(Parameter.Ups_Buck_Status==0 && Parameter.frag_status == 1) {
                                            Parameter.Ups_Buck_Status = 1;
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Buck_0), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    Txt_Power_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Battery_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Ups_Status.setTextColor(Color.GREEN);

                                    Txt_Input_Voltage.setTextColor(Color.GREEN);
                                    Txt_Output_Voltage.setTextColor(Color.GREEN);

                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                }
                                else if(Parameter.buffer0[21] == 1) {
                                    // buffer0[21] == 1: as in the [22] branch, the latch is set
                                    // only when the toast is shown, so with frag_status 0 the icon
                                    // lookup repeats every pass.
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_5);
                                    if (Parameter.Ups_Fail_Status == 0) {
                                        if (activity != null && isAdded()) {
                                            imageResource = getResources().getIdentifier("@drawable/ic_ups_3", null, "telvirel.pcm_pro");
                                            image_ups_status.setImageResource(imageResource);
                                             if(Parameter.frag_status == 1) {
                                                 Parameter.Ups_Fail_Status = 1;
                                                 Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Fail_0), Toast.LENGTH_LONG).show();
                                             }
                                        }
                                    }

                                    Txt_Power_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Battery_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Ups_Status.setTextColor(Color.RED);

                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                }
                                else if(Parameter.buffer0[20] == 1) {
                                    // buffer0[20] == 1: the latch is set before the frag_status
                                    // check, so a stopped fragment misses this toast. The load
                                    // text turns red and stays red until the normal branch
                                    // recolors it by threshold.
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_6);
                                    if (Parameter.Ups_Overload_Status == 0) {
                                        Parameter.Ups_Overload_Status = 1;
                                         if(Parameter.frag_status ==1 ) {
                                             Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Overload_0), Toast.LENGTH_LONG).show();
                                         }
                                    }
                                    Txt_Power_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Battery_Status.setTextColor(Color.parseColor("#bad7f3"));
                                    Txt_Ups_Status.setTextColor(Color.RED);
                                    Txt_Ups_Load.setTextColor(Color.RED);

                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                }

                                else if (Parameter.Output_Voltage <= 10) {
                                    // Reached only when none of the flagged entries above is set,
                                    // and it uses the stored output even if that value was not
                                    // shown: 0 or 8 land here, 11 goes to the normal branch. The
                                    // latch is set only while the fragment is attached and shown.
                                    Txt_Output_Voltage.setTextColor(Color.RED);
                                    if (Parameter.frag_status == 1 && activity != null && isAdded()) {
                                        imageResource = getResources().getIdentifier("@drawable/ic_voltage2", null, "telvirel.pcm_pro");
                                        image_output_voltage.setImageResource(imageResource);
                                        if (Parameter.Ups_output_power_status == 0) {
                                            Parameter.Ups_output_power_status = 1;
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Output_Power_Off1), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    Txt_Power_Status.setText(R.string.S_Power_Status_0);
                                    Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                    Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                } else {
                                    // Normal branch. This else-if chain clears at most one pending
                                    // latch per pass, in this order and each with its own toast,
                                    // so three pending latches take three passes, about 9 seconds
                                    // at the poll rate. A latch whose reset waits on frag_status
                                    // stays set while the fragment is stopped, and the chain keeps
                                    // stopping at it.
                                    if (Parameter.Power_Status == 1) {
                                          if(Parameter.frag_status ==1) {
                                              Parameter.Power_Status = 0;
                                              Toast.makeText(activity,  "UPSMON Pro : "+getString( R.string.E_Power_Status_1), Toast.LENGTH_LONG).show();
                                          }
                                    }
                                    else if (Parameter.Ups_output_power_status == 1) {
                                           // Cleared only once the output reaches 100; an output
                                           // of 50, say, keeps the latch, and since the chain
                                           // stops here, the latches below are not looked at until
                                           // then.
                                           if(Parameter.frag_status ==1 && Parameter.Output_Voltage >= 100) {
                                               Parameter.Ups_output_power_status = 0;
                                               Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Output_Power_Off2), Toast.LENGTH_LONG).show();
                                           }
                                    }
                                    else if(Parameter.Battery_Low_Status == 1) {
                                         // Reset only while frag_status is 1, so the low-battery
                                         // recovery toast is deferred rather than dropped.
                                         if(Parameter.frag_status ==1 ) {
                                             Parameter.Battery_Low_Status = 0;
                                             Toast.makeText(activity,  "UPSMON Pro : "+getString( R.string.E_Battery_Low_1), Toast.LENGTH_LONG).show();
                                         }
                                    }
                                    else if(Parameter.Battery_Test_Status == 1) {
                                        // Ends the test latch with no toast. This status text,
                                        // like the texts set in the branches below, is overwritten
                                        // later in this same pass.
                                        Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                         if(Parameter.frag_status ==1 ) {
                                             Parameter.Battery_Test_Status = 0;
                                         }
                                    }
                                    else if(Parameter.Battery_Fail_Status == 1) {
                                        // Cleared even when frag_status is 0, so that recovery
                                        // toast is then dropped; the same holds for the bypass,
                                        // boost, buck, fail and overload latches below.
                                        Parameter.Battery_Fail_Status = 0;
                                        Txt_Battery_Status.setText(R.string.S_Battery_Status_6);
                                        if(Parameter.frag_status ==1 ) {
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Battery_Fail_1), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else if(Parameter.Ups_Bypass_Status == 1) {
                                        Parameter.Ups_Bypass_Status = 0;
                                        Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                        if(Parameter.frag_status ==1 ) {
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Bypass_1), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else if(Parameter.Ups_Boost_Status == 1) {
                                        Parameter.Ups_Boost_Status = 0;
                                        Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                        if(Parameter.frag_status ==1 ) {
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Boost_1), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else if(Parameter.Ups_Buck_Status == 1) {
                                        Parameter.Ups_Buck_Status = 0;
                                        Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                        if(Parameter.frag_status ==1 ) {
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Buck_1), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else if(Parameter.Ups_Fail_Status == 1) {
                                        Parameter.Ups_Fail_Status = 0;
                                        Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                        if(Parameter.frag_status ==1 ) {
                                            Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Fail_1), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else if(Parameter.Ups_Overload_Status == 1) {
                                        Parameter.Ups_Overload_Status = 0;
                                        Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                         if(Parameter.frag_status ==1 ) {
                                             Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Overload_1), Toast.LENGTH_LONG).show();
                                         }
                                    }
                                    else if(Packet_Get.receive_length == 9) {
                                        //===================================  OS식별 코드 시작  ============================================//
                                        if (Parameter.buffer0[4] == 0x0B) {
                                            // Checked only when Packet_Get.receive_length is 9 and
                                            // no latch above was pending. buffer0[4] selects one
                                            // of four one-shot Pro_ latches, and buffer0[5] must
                                            // be 1. The latch is set even when frag_status is 0,
                                            // and nothing in this file sets these latches back to
                                            // 0.
                                            if (Parameter.buffer0[5] == 1 && Parameter.Pro_hibernate == 0) {
                                                Parameter.Pro_hibernate = 1;
                                                if (Parameter.frag_status == 1) {
                                                    Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_OS_3), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        else if (Parameter.buffer0[4] == 0x04) {           //  셧다운
                                            if (Parameter.buffer0[5] == 1 && Parameter.Pro_shutdown == 0) {
                                                Parameter.Pro_shutdown = 1;
                                                if (Parameter.frag_status == 1) {
                                                    Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_OS_0), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        else if (Parameter.buffer0[4] == 0x03) {           //  재부팅
                                            if (Parameter.buffer0[5] == 1 && Parameter.Pro_reboot == 0) {
                                                Parameter.Pro_reboot = 1;
                                                if (Parameter.frag_status == 1) {
                                                    Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_OS_1), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        else if (Parameter.buffer0[4] == 0x05) {
                                            if (Parameter.buffer0[5] == 1 && Parameter.Pro_upsreboot == 0) {
                                                Parameter.Pro_upsreboot = 1;
                                                if (Parameter.frag_status == 1) {
                                                    Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_OS_2), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    } //===================================  OS식별 코드 끝  ============================================//

                                    else if(Parameter.buffer0[26] ==1){
                                        // buffer0[26] sets two flags: 1 sets both to 1, 2 sets
                                        // outlet1 to 1 and outlet2 to 0, 3 sets outlet1 to 0 and
                                        // outlet2 to 1, and 4 sets both to 0. Each flag toasts
                                        // only when it changes, and any other value leaves both as
                                        // they are. This is reached only when no latch was pending
                                        // and receive_length is not 9.
                                        if(Parameter.outlet1_status == 0){
                                            Parameter.outlet1_status = 1;
                                             if(Parameter.frag_status ==1 ) {
                                                 Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet1), Toast.LENGTH_LONG).show();
                                             }
                                        }
                                        if(Parameter.outlet2_status == 0){
                                            Parameter.outlet2_status = 1;
                                             if(Parameter.frag_status ==1 ) {
                                                 Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet3), Toast.LENGTH_LONG).show();
                                             }
                                        }
                                    }
                                    else if(Parameter.buffer0[26] ==2){
                                        if(Parameter.outlet1_status == 0){
                                            Parameter.outlet1_status = 1;
                                            if(Parameter.frag_status ==1 ) {
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet1), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        if(Parameter.outlet2_status==1){
                                            Parameter.outlet2_status = 0;
                                            if(Parameter.frag_status ==1 ) {
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet2), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    else if(Parameter.buffer0[26] ==3){
                                        if(Parameter.outlet1_status == 1){
                                            Parameter.outlet1_status = 0;
                                            if(Parameter.frag_status ==1 ) {
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet0), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        if(Parameter.outlet2_status==0){
                                            Parameter.outlet2_status = 1;
                                            if(Parameter.frag_status ==1 ) {
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet3), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    else if(Parameter.buffer0[26] ==4){
                                        if(Parameter.outlet1_status==1){
                                            Parameter.outlet1_status = 0;
                                            if(Parameter.frag_status ==1 ) {
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet0), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        if(Parameter.outlet2_status==1){
                                            Parameter.outlet2_status = 0;
                                            if(Parameter.frag_status ==1 ) {
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Set_Ups_Outlet2), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                        // From here on, code runs on every normal pass, whichever
                                        // step of the chain above ran. The disconnect latch from
                                        // the buffer0[24] branch is cleared here with its toast,
                                        // even if frag_status is 0, which drops the toast.
                                        if(Parameter.Ups_Disconnect_Status == 1) {
                                            Parameter.Ups_Disconnect_Status= 0;
                                            if(Parameter.frag_status ==1 ) {
                                                Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.E_Ups_Disconnect_1), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        else if(!Parameter.netBO) {
                                            if (Parameter.Network_Status_1 == 1) {
                                                Parameter.Network_Status_1 = 0;
                                                if (Parameter.connect_devic == 1) {
                                                      if(Parameter.frag_status ==1 ) {
                                                          Toast.makeText(activity, "UPSMON Pro : "+getString( R.string.Service_1), Toast.LENGTH_LONG).show();
                                                      }
                                                }
                                                else {
                                                      if(Parameter.frag_status == 1) {
                                                          Toast.makeText(activity,  "UPSMON Pro : "+getString( R.string.Service_2), Toast.LENGTH_LONG).show();
                                                      }
                                                }
                                            }
                                        }
                                        // One-shot flag in ConfigFragment, consumed here:
                                        // config_connect_radioINT 1 or 2 picks the message, any
                                        // other value clears the flag with no toast, and
                                        // frag_status 0 also clears it silently.
                                        if(ConfigFragment.switch_connectBO){
                                            ConfigFragment.switch_connectBO = false;
                                            if(Parameter.config_connect_radioINT == 1){
                                                if(Parameter.frag_status ==1 ) {
                                                    Toast.makeText(activity, "UPSMON Pro : " + getString(R.string.Service_1), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                            else if(Parameter.config_connect_radioINT == 2) {
                                                if(Parameter.frag_status==1) {
                                                    Toast.makeText(activity, "UPSMON Pro : " + getString(R.string.Service_2), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                        // The normal icons need resources, so they are skipped
                                        // while the fragment is detached; the texts and colors
                                        // below are still set.
                                        if(activity != null && isAdded()) {
                                            imageResource = getResources().getIdentifier("@drawable/ic_power_normal", null, "telvirel.pcm_pro");
                                            image_power_status.setImageResource(imageResource);

                                            imageResource = getResources().getIdentifier("@drawable/ic_voltage_normal", null, "telvirel.pcm_pro");
                                            image_input_voltage.setImageResource(imageResource);
                                            image_output_voltage.setImageResource(imageResource);

                                            imageResource = getResources().getIdentifier("@drawable/ic_battery_0", null, "telvirel.pcm_pro");
                                            image_battery_status.setImageResource(imageResource);

                                            if (Parameter.Battery_Capacity >= 98)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery0", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 90)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_90", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 80)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_80", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 60)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_60", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 50)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_50", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 30)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_30", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 20)
                                                imageResource = getResources().getIdentifier("@drawable/ic_battery_20", null, "telvirel.pcm_pro");
                                            else if (Parameter.Battery_Capacity >= 0) {
                                                // Below 20 the level icon depends on
                                                // Packet_Set.runINT3, which this fragment sets to 11
                                                // on several alarm onsets: above 8 gives
                                                // battery_low, 8 or less gives the same icon as
                                                // capacity 98 and up.
                                                if(Packet_Set.runINT3 > 8) imageResource = getResources().getIdentifier("@drawable/ic_battery_low", null, "telvirel.pcm_pro");
                                                else imageResource = getResources().getIdentifier("@drawable/ic_battery0", null, "telvirel.pcm_pro");
                                            }

                                            image_battery_01.setImageResource(imageResource);
                                            image_battery_02.setImageResource(imageResource);

                                            imageResource = getResources().getIdentifier("@drawable/ic_ups_0", null, "telvirel.pcm_pro");
                                            image_ups_status.setImageResource(imageResource);

                                            if (Parameter.Ups_Load >= 60)
                                                imageResource = getResources().getIdentifier("@drawable/ic_thermometer2", null, "telvirel.pcm_pro");
                                            else if (Parameter.Ups_Load >= 40)
                                                imageResource = getResources().getIdentifier("@drawable/ic_thermometer1", null, "telvirel.pcm_pro");
                                            else imageResource = getResources().getIdentifier("@drawable/ic_thermometer0", null, "telvirel.pcm_pro");

                                            // The load icon thresholds above are 60 and up for
                                            // thermometer2, 40 to 59 for thermometer1 and anything
                                            // lower for thermometer0; the same cut-offs color the
                                            // load text below.
                                            image_load_status.setImageResource(imageResource);

                                            if (input_freqBO)
                                                imageResource = getResources().getIdentifier("@drawable/ic_voltage_normal", null, "telvirel.pcm_pro");
                                            else if (Parameter.Ups_Temperature >= 45)
                                                imageResource = getResources().getIdentifier("@drawable/ic_thermometer2", null, "telvirel.pcm_pro");
                                            else if (Parameter.Ups_Temperature >= 35)
                                                imageResource = getResources().getIdentifier("@drawable/ic_thermometer1", null, "telvirel.pcm_pro");
                                            else
                                                imageResource = getResources().getIdentifier("@drawable/ic_thermometer0", null, "telvirel.pcm_pro");

                                            // When buffer0[15] was read as a frequency, the icon
                                            // is the voltage one; otherwise 45 and 35 split
                                            // thermometer2, 1 and 0, so 40 gives thermometer1.
                                            image_temperature_status.setImageResource(imageResource);
                                        }

                                        // Overwrites any power text set earlier in the pass;
                                        // below, the battery text becomes S_Battery_Status_5 at 98
                                        // or above and S_Battery_Status_0 otherwise, replacing the
                                        // texts the latch branches set.
                                        Txt_Power_Status.setText(R.string.S_Power_Status_0);

                                        if (Parameter.Battery_Capacity >= 98) {
                                            Txt_Battery_Status.setText(R.string.S_Battery_Status_5);
                                        } else {
                                            Txt_Battery_Status.setText(R.string.S_Battery_Status_0);
                                        }

                                        // buffer0[16] picks the UPS status text: 0 gives
                                        // S_UPS_Status_0, and any other value gives
                                        // S_UPS_Status_1.
                                        if (Parameter.buffer0[16] == 0) {
                                            Txt_Ups_Status.setText(R.string.S_UPS_Status_0);
                                        } else {
                                            Txt_Ups_Status.setText(R.string.S_UPS_Status_1);
                                        }

                                        // Restores the normal colors of every status and reading
                                        // text that the fault branches recolor; each title takes
                                        // the same color as its status line.
                                        Txt_Power_Title.setTextColor(Color.parseColor("#fff799"));
                                        Txt_Power_Status.setTextColor(Color.parseColor("#fff799"));

                                        Txt_Input_Voltage.setTextColor(Color.parseColor("#bad7f3"));
                                        Txt_Output_Voltage.setTextColor(Color.parseColor("#bad7f3"));

                                        Txt_Battery_Title.setTextColor(Color.parseColor("#fff799"));
                                        Txt_Battery_Status.setTextColor(Color.parseColor("#fff799"));

                                        Txt_Battery_Capacity.setTextColor(Color.parseColor("#bad7f3"));
                                        Txt_Battery_Voltage.setTextColor(Color.parseColor("#bad7f3"));

                                        Txt_Ups_Title.setTextColor(Color.parseColor("#fff799"));
                                        Txt_Ups_Status.setTextColor(Color.parseColor("#fff799"));

                                        // Load color, for example: 65 is red, 45 is green, and 20
                                        // is #bad7f3.
                                        if (Parameter.Ups_Load >= 60) {
                                            Txt_Ups_Load.setTextColor(Color.RED);
                                        } else if (Parameter.Ups_Load >= 40) {
                                            Txt_Ups_Load.setTextColor(Color.GREEN);
                                        } else {
                                            Txt_Ups_Load.setTextColor(Color.parseColor("#bad7f3"));
                                        }

                                        // In frequency mode the temperature text keeps whatever
                                        // color it had; only the buffer0[24] branch and this block
                                        // ever set that color.
                                        if (!input_freqBO) {
                                            if (Parameter.Ups_Temperature >= 45) {
                                                Txt_Ups_Temperature.setTextColor(Color.RED);
                                            } else if (Parameter.Ups_Temperature >= 35) {
                                                Txt_Ups_Temperature.setTextColor(Color.GREEN);
                                            } else {
                                                Txt_Ups_Temperature.setTextColor(Color.parseColor("#bad7f3"));
                                            }
                                        }
                                }
                            }
                        }
                    }
                    // Called after all updates; the base Handler's handleMessage does nothing.
                    super.handleMessage(msg);
                }
            };

            // Runs off the UI thread and never touches views; it only posts a message every 3
            // seconds for the handler to act on.
            @Override
            public void run() {
                // prepare() is required before loop(). loop() is reached only after the polling
                // loop below ends through an exception, and returns at once, as the looper has
                // been quit, so the thread ends.
                Looper.prepare();

                try {
                    while (true) {

                        // A new Bundle and Message are built on every pass because a sent Message
                        // belongs to the queue until it is handled, and sending the same one again
                        // would throw.
                        Bundle bundle = new Bundle();
                        bundle.putIntArray("data", Parameter.buffer0);

                        Message msg = new Message();
                        msg.setData(bundle);
                        // While Packet_Get.receive_length is 54 no message is sent and the screen
                        // keeps its last state; the test repeats on every pass, so updates resume
                        // once the length changes.
                        if (Packet_Get.receive_length != 54) {
                            uiMessageHandler0.sendMessage(msg);

                        }
                        // The 3000 ms pause sets the refresh rate; an interrupt during the sleep,
                        // or one already pending when it starts, throws InterruptedException and
                        // ends the loop.
                        Thread.sleep(3000);
                    }
                } catch (Exception e) {
                    // Any exception ends polling for this view, not only the interrupt from
                    // onDestroyView; no new thread starts until the next onCreateView.
                    System.out.println("MainActivity" + e);
                    Looper.myLooper().quit();
                }
                Looper.loop();
            }
        };
        // Apart from the interrupt in onDestroyView, the thread runs independently of the
        // fragment's lifecycle, and messages already queued on the main looper may still be
        // handled after that interrupt.
        statusThread.start();
    }

    /**
     * Relies on treadRun having run, as onCreateView always calls it, so statusThread is set
     * whenever a view exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The interrupt ends the polling loop of the view that is going.
        statusThread.interrupt();
    }

    /**
     * frag_status 0 suppresses most toasts while the screen is not visible, but decoding and view
     * updates continue.
     */
    @Override
    public void onStop () {
        super.onStop();
        Parameter.frag_status = 0;
    }

    /**
     * Set back to 1 when the fragment starts, so pending toasts guarded by it can fire on the next
     * pass.
     */
    @Override
    public void onStart() {
        super.onStart();
        Parameter.frag_status = 1;
    }

    /**
     * Binds every static view field to the given root. Each id must exist in fragment_status,
     * because the handler calls methods on these fields without null checks.
     */
    public void getViews(View v) {

        image_power_status =  v.findViewById(R.id.power_status_image);
        image_input_voltage = v.findViewById(R.id.input_voltage_image);
        image_output_voltage = v.findViewById(R.id.output_voltage_image);

        Txt_Power_Title = v.findViewById(R.id.Title01_Txt);
        Txt_Power_Status = v.findViewById(R.id.Power_Status_Txt);
        Txt_Input_Voltage = v.findViewById(R.id.Input_Voltage_Txt);
        Txt_Output_Voltage = v.findViewById(R.id.Output_Voltage_Txt);

        image_battery_status = v.findViewById(R.id.battery_status_image);
        image_battery_01 = v.findViewById(R.id.battery_01_image);
        image_battery_02 = v.findViewById(R.id.battery_02_image);

        Txt_Battery_Title = v.findViewById(R.id.Title02_Txt);
        Txt_Battery_Status = v.findViewById(R.id.Battery_Status_Txt);
        Txt_Battery_Voltage = v.findViewById(R.id.Battery_Voltage_Txt);
        Txt_Battery_Capacity = v.findViewById(R.id.Battery_Capacity_Txt);

        image_ups_status = v.findViewById(R.id.ups_status_image);
        image_load_status = v.findViewById(R.id.ups_load_image);
        image_temperature_status = v.findViewById(R.id.ups_temperature_image);

        Txt_Ups_Title = v.findViewById(R.id.Title03_Txt);
        Txt_Ups_Status = v.findViewById(R.id.Upx_Status_Txt);
        Txt_Ups_Load = v.findViewById(R.id.Ups_Load_Txt);
        Txt_Ups_Temperature = v.findViewById(R.id.Ups_Temperature_Txt);
        Txt_Ups_Temperature_title =v.findViewById(R.id.temp_txv);
        Txt_Ups_Temperature_Unit = v.findViewById(R.id.Ups_Temperature_Unit);

        Label_Bat_Voltage_Capacity = v.findViewById(R.id.BatVoltage_txv);
        Unit_Bat_Volt_Capacity = v.findViewById(R.id.BatTime2);
    }

}
