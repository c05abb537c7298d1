/*
 * Builds a settings screen that stores an address and connection type in the SQLite table
 * upsmon_pro_table, and turns the user's choices into numeric action codes in the static fields of
 * Packet_Set and Parameter. onCreateView calls getViews to bind widgets, then init to fill the
 * four octet boxes from Parameter.Ip_st, which ends with readData restoring the last saved row and
 * the checked radios. Only after that does Config_Listener attach listeners, so none of those
 * restoring setChecked calls fire them; otherwise the connection listener would blank every octet
 * box just filled. All widgets and flags are public statics, so they are shared with other classes
 * and outlive any one instance of this fragment. The Connect button saves the address, writes a
 * row and replaces this screen with a new StatusFragment.
 */
package telvirel.pcm_pro.ui.config;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import telvirel.pcm_pro.MainActivity;
import telvirel.pcm_pro.Packet_Get;
import telvirel.pcm_pro.Packet_Set;
import telvirel.pcm_pro.Parameter;
import telvirel.pcm_pro.R;
import telvirel.pcm_pro.ui.status.StatusFragment;

public class ConfigFragment extends Fragment {

    /**
     * The four octet boxes hold text, not numbers. init pads each octet to three digits, and the
     * Connect handler parses the boxes back to integers, so "001" and "1" give the same address.
     */
    public static EditText  IP_0, IP_1, IP_2, IP_3, Password_txt;
    /**
     * rb_0 and rb_1 stand for connection types 1 and 2. The rd_test_*, rd_set_* and rd_pro_*
     * radios set config_test_radioINT 1 to 5, config_ups_radioINT 1 to 6 and config_pro_radioINT 1
     * to 4 in Parameter, which is how readData can restore them later.
     */
    public static RadioButton rb_0, rb_1, rd_test_1, rd_test_2, rd_test_3, rd_test_4, rd_test_5,
            rd_set_1, rd_set_2, rd_set_3, rd_set_4, rd_set_5, rd_set_6, rd_pro_1, rd_pro_2, rd_pro_3, rd_pro_4, rd_about_2,
            rd_about_3, rd_about_4;
    /**
     * Bound to the ids connect_btn, test_btn, upsset_btn and proset_btn. The last three only write
     * a code into Packet_Set.actionInt, while btn_0 also switches screens.
     */
    public static Button  btn_0, btn_1, btn_2, btn_3;
    /**
     * spb0 lists test minutes and spb1 lists capacities. Each list starts with a blank item that
     * its handler ignores.
     */
    public static Spinner spb0, spb1;
    /**
     * Each *_status value is 0 when neither box of its ON/OFF pair is checked, 1 for ON and 2 for
     * OFF. test_minutes and test_capacity stay 0 until a non-blank spinner item is chosen.
     * reboot_status is 1 only after the reboot group's handler runs, and any other setting handler
     * resets it to 0. tempINT is scratch space for octet parsing.
     */
    public static int radioINT, tempINT, test_minutes, test_capacity, outlet1_status, outlet2_status, power_status,
            bypass_status, he_status, reboot_status;
    public static String tempST0;
    /**
     * The test radios are split across three groups (1, 2 and 5 in rg_test_1, 3 in rg_test_2, 4 in
     * rg_test_3), and each setting radio has its own group. The handlers below therefore enforce
     * one choice across groups themselves.
     */
    public static RadioGroup rg0, rg_test_1, rg_test_2, rg_test_3, rg_set_1, rg_set_2, rg_set_3, rg_set_4, rg_set_5,
            rg_set_6, rg_pro_1, rg_about_1;
    /**
     * Each ON/OFF pair works as one three-way switch whose state is kept in the matching *_status
     * field. The click handlers make sure at most one box of a pair is checked.
     */
    public static CheckBox chk1_ON, chk2_ON, chk3_ON, chk4_ON, chk5_ON, chk1_OFF, chk2_OFF, chk3_OFF, chk4_OFF, chk5_OFF;
    /**
     * The control_* flags are guards. A handler lowers the other groups' flags before its
     * setChecked calls and raises them again at the end, so any other-group handler that runs in
     * between skips its clearing block. once_BO lets the last octet box drop focus only once per
     * init. The about handler checks exit_BO.
     */
    public static boolean switch_connectBO, runTimerBO = true, control_test_1 = true, control_test_3 = true,
            control_test_4 = true, control_set_1 = true, control_set_2 = true, control_set_3 = true, control_set_4 = true,
            control_set_5 = true, control_set_6 = true, once_BO = true,exit_BO = true;
    /**
     * Obtained in onCreateView and scoped to this fragment.
     */
    private ConfigViewModel configViewModel;

    /**
     * The order below matters: widgets are bound first, then values are restored, and listeners
     * are attached last.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProvider(this) returns the same ViewModel for this fragment across
        // configuration changes.
        configViewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
        // attachToRoot is false, so the container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_config, container, false);

        getViews(rootView);
        init();

        // Reset after init, so the counter only counts changes the user makes to the connection
        // radios once the listener is attached.
        radioINT = 0;

        Config_Listener();
        return rootView;
    }

    /**
     * Loads the saved address and connection type from the database. It then re-checks the test,
     * setting and mail radios from the values in Parameter and the static status fields, which
     * survive while this view is recreated.
     */
    public void readData() {
        try {

            // The column order fixes the getString indices below: 0 to 3 are the octets and 4 is
            // the connection type.
            Cursor cursor = MainActivity.db.query("upsmon_pro_table", new String[]{"ip0", "ip1", "ip2", "ip3", "connect"},
                    null, null, null, null, null);
            // write_IP only ever appends rows, so the table holds one row per Connect press and
            // only the cursor's last row is used. On an empty cursor moveToLast returns false, and
            // the count check below keeps the reads from running.
            cursor.moveToLast();
            System.out.println("===> count : " + cursor.getCount());

            // With no saved row, the octet text that init put in the boxes stays as it is.
            if (cursor.getCount() != 0) {
                IP_0.setText(cursor.getString(0));
                IP_1.setText(cursor.getString(1));
                IP_2.setText(cursor.getString(2));
                IP_3.setText(cursor.getString(3));

                // write_IP stores connect as the integer 1 or 2, and getString returns it as the
                // text "1" or "2". Any value other than "1" is treated as type 2.
                if (cursor.getString(4).equals("1")) {
                    Parameter.config_connect_radioINT = 1;

                    rb_0.setChecked(true);

                } else {
                    Parameter.config_connect_radioINT = 2;

                    rb_1.setChecked(true);
                }
            }
            cursor.close();

            // A value of 0 or one outside 1 to 5 leaves no test radio checked.
            if (Parameter.config_test_radioINT == 1) {

                rd_test_1.setChecked(true);
            } else if (Parameter.config_test_radioINT == 2) {
                rd_test_2.setChecked(true);
            } else if (Parameter.config_test_radioINT == 3) {
                rd_test_3.setChecked(true);

            } else if (Parameter.config_test_radioINT == 4) {
                rd_test_4.setChecked(true);

            } else if (Parameter.config_test_radioINT == 5) {
                rd_test_5.setChecked(true);
            }

            // Restores the setting radio along with its ON/OFF box. A status of 0 leaves both
            // boxes unchecked. Option 6 has no box, so only its radio is checked.
            if (Parameter.config_ups_radioINT == 1) {

                rd_set_1.setChecked(true);

                if (bypass_status == 1) {
                    chk1_ON.setChecked(true);
                } else if (bypass_status == 2) {
                    chk1_OFF.setChecked(true);
                }

            } else if (Parameter.config_ups_radioINT == 2) {

                rd_set_2.setChecked(true);

                if (he_status == 1) {
                    chk2_ON.setChecked(true);

                } else if (he_status == 2) {
                    chk2_OFF.setChecked(true);
                }

            } else if (Parameter.config_ups_radioINT == 3) {

                rd_set_3.setChecked(true);

                if (outlet1_status == 1) {
                    chk3_ON.setChecked(true);

                } else if (outlet1_status == 2) {
                    chk3_OFF.setChecked(true);
                }

            } else if (Parameter.config_ups_radioINT == 4) {

                rd_set_4.setChecked(true);

                if (outlet2_status == 1) {
                    chk4_ON.setChecked(true);

                } else if (outlet2_status == 2) {
                    chk4_OFF.setChecked(true);
                }

            } else if (Parameter.config_ups_radioINT == 5) {

                rd_set_5.setChecked(true);

                if (power_status == 1) {
                    chk5_ON.setChecked(true);

                } else if (power_status == 2) {
                    chk5_OFF.setChecked(true);
                }
            } else if (Parameter.config_ups_radioINT == 6) {

                rd_set_6.setChecked(true);


            }

            // Restores the mail option chosen before. Values other than 1 to 4 check nothing.
            if (Parameter.config_pro_radioINT == 1) {

                rd_pro_1.setChecked(true);

            } else if (Parameter.config_pro_radioINT == 2) {

                rd_pro_2.setChecked(true);

            } else if (Parameter.config_pro_radioINT == 3) {

                rd_pro_3.setChecked(true);

            } else if (Parameter.config_pro_radioINT == 4) {

                rd_pro_4.setChecked(true);
            }

            // With connection type 1, the power switch and reboot rows cannot be used. The value
            // tested here is either the one just read from the table or, when there is no row, the
            // one left from earlier.
            if (Parameter.config_connect_radioINT == 1) {
                rg_set_5.setEnabled(false);
                rg_set_6.setEnabled(false);
                rd_set_5.setEnabled(false);
                rd_set_6.setEnabled(false);
                chk5_ON.setEnabled(false);
                chk5_OFF.setEnabled(false);
            }

        } catch (SQLiteException e) {
            // On an SQLite error the boxes keep the text init gave them, and the radios after the
            // failing call stay unchecked.
            System.err.println("Exception : ConfigFragment : readData() : e " + e);
        }


    }

    /**
     * Resets the per-screen flags, shows Parameter.Ip_st as four zero-padded octets, and finally
     * calls readData.
     */
    public void init() {
        exit_BO = true;
        // Lets the last octet box clear its focus again on the next three-digit entry.
        once_BO = true;

        if (Parameter.Ip_st != null) {
            if (Parameter.Ip_st.length() >= 8) {

                // Device 1 checks rb_0 and enables the mail radios. Devices 2 and 3 check rb_1 and
                // disable them. Any other value changes neither.
                if (Parameter.connect_devic == 1) {

                    rb_1.setChecked(false);
                    rb_0.setChecked(true);

                    rd_pro_1.setEnabled(true);
                    rd_pro_2.setEnabled(true);
                    rd_pro_3.setEnabled(true);
                    rd_pro_4.setEnabled(true);

                } else if (Parameter.connect_devic == 2) {
                    rb_0.setChecked(false);
                    rb_1.setChecked(true);

                    rd_pro_1.setEnabled(false);
                    rd_pro_2.setEnabled(false);
                    rd_pro_3.setEnabled(false);
                    rd_pro_4.setEnabled(false);
                } else if (Parameter.connect_devic == 3) {
                    rb_0.setChecked(false);
                    rb_1.setChecked(true);

                    rd_pro_1.setEnabled(false);
                    rd_pro_2.setEnabled(false);
                    rd_pro_3.setEnabled(false);
                    rd_pro_4.setEnabled(false);
                }

                // Any value up to 3 passes, including 0 or a negative value, so the octets are
                // filled even when no radio was set above.
                if (Parameter.connect_devic <= 3) {

                    // The dot is escaped because split takes a regular expression. Parts 0 to 3
                    // are each read below as one octet.
                    String[] data0 = Parameter.Ip_st.split("\\.");

                    //=== Untuk memisahkan antara IP.0 =========
                    tempINT = Integer.parseInt(data0[0]);

                    // Pads the first octet to three digits: 7 becomes "007" and 42 becomes "042".
                    // From 100 up, the original text is used as it is.
                    if (tempINT <= 9) {
                        IP_0.setText("00" + tempINT);
                    } else {
                        if (tempINT <= 99) {
                            IP_0.setText("0" + tempINT);
                        } else {
                            IP_0.setText(data0[0]);
                        }
                    }
                    //=== END untuk memisahkan antara IP.0 =========

                    //=== Untuk memisahkan antara IP.1 =========
                    tempINT = Integer.parseInt(data0[1]);

                    // Same padding for the second octet, e.g. 168 stays "168" and 1 becomes "001".
                    if (tempINT <= 9) {
                        IP_1.setText("00" + tempINT);
                    } else {
                        if (tempINT <= 99) {
                            IP_1.setText("0" + tempINT);
                        } else {
                            IP_1.setText(data0[1]);
                        }
                    }
                    //=== END untuk memisahkan antara IP.1 =========

                    //=== Untuk memisahkan antara IP.2 =========
                    tempINT = Integer.parseInt(data0[2]);

                    // Third octet: 0 becomes "000" and 55 becomes "055".
                    if (tempINT <= 9) {
                        IP_2.setText("00" + tempINT);
                    } else {
                        if (tempINT <= 99) {
                            IP_2.setText("0" + tempINT);
                        } else {
                            IP_2.setText(data0[2]);
                        }
                    }
                    //=== END untuk memisahkan antara IP.2 =========

                    //=== Untuk memisahkan antara IP.3 =========
                    tempINT = Integer.parseInt(data0[3]);

                    // Fourth octet: 10 becomes "010" and 254 stays "254".
                    if (tempINT <= 9) {
                        IP_3.setText("00" + tempINT);
                    } else {
                        if (tempINT <= 99) {
                            IP_3.setText("0" + tempINT);
                        } else {
                            IP_3.setText(data0[3]);
                        }
                    }
                    //=== END untuk memisahkan antara IP.3 =========
                }
            }
        }

        // Runs last, so a saved database row replaces the octets just derived from
        // Parameter.Ip_st.
        readData();

    }


    /**
     * Attaches every listener, and must run after getViews. The radio and spinner handlers only
     * record choices in static fields, and the four buttons turn those fields into
     * Packet_Set.actionInt codes or, for Connect, into a saved address.
     */
    public void Config_Listener() {
        //===== CONNECT =======================
        RadioGroup.OnCheckedChangeListener rg0Listener = new RadioGroup.OnCheckedChangeListener() {
            // Any change of connection type clears all four octet boxes and focuses the first, so
            // the address has to be typed again for the new type.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioINT++;

                IP_0.requestFocus();
                IP_0.setText("");
                IP_1.setText("");
                IP_2.setText("");
                IP_3.setText("");

                // click connect all

                switch (checkedId) {
                    // In both cases the octet boxes stay enabled. The first option also enables
                    // btn_3 and the mail radios, and the second disables them.
                    case R.id.radio_connect0:
                        Parameter.config_connect_radioINT = 1;

                        btn_3.setEnabled(true);
                        IP_0.setEnabled(true);
                        IP_1.setEnabled(true);
                        IP_2.setEnabled(true);
                        IP_3.setEnabled(true);

                        rd_pro_1.setEnabled(true);
                        rd_pro_2.setEnabled(true);
                        rd_pro_3.setEnabled(true);
                        rd_pro_4.setEnabled(true);

                        break;
                    case R.id.radio_connect1:
                        Parameter.config_connect_radioINT = 2;

                        btn_3.setEnabled(false);
                        IP_0.setEnabled(true);
                        IP_1.setEnabled(true);
                        IP_2.setEnabled(true);
                        IP_3.setEnabled(true);

                        rd_pro_1.setEnabled(false);
                        rd_pro_2.setEnabled(false);
                        rd_pro_3.setEnabled(false);
                        rd_pro_4.setEnabled(false);
                        break;
                }
            }


        };

        // Attached after init and readData, so the radios they checked do not run this handler or
        // clear the boxes.
        rg0.setOnCheckedChangeListener(rg0Listener);

        // When the first box holds three characters forming a value below 256, focus moves to
        // IP_1. For example "192" moves on, while "300" stays in place.
        TextWatcher textw0 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The length is read from the box itself rather than from s, so pasting or
                // deleting gives the same test. The text is parsed as a decimal integer.
                if (IP_0.getText().toString().length() == 3) //size as per your requirement
                {
                    tempINT = Integer.parseInt(String.valueOf(IP_0.getText()));

                    if (tempINT < 256) {
                        IP_1.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        IP_0.addTextChangedListener(textw0);


        // -- change foGus =================

        TextWatcher textw1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same rule for the second box: a three-character value below 256 moves focus to
                // IP_2.
                if (IP_1.getText().toString().length() == 3) //size as per your requirement
                {
                    tempINT = Integer.parseInt(String.valueOf(IP_1.getText()));

                    if (tempINT < 256) {
                        IP_2.requestFocus();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        IP_1.addTextChangedListener(textw1);

        // -- change foGus =================

        TextWatcher textw2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Same rule for the third box, moving focus to IP_3.
                if (IP_2.getText().toString().length() == 3) //size as per your requrement
                {
                    tempINT = Integer.parseInt(String.valueOf(IP_2.getText()));

                    if (tempINT < 256) {
                        IP_3.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        IP_2.addTextChangedListener(textw2);

        // -- change foGus =================

        TextWatcher textw3 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The last box has nowhere to move, so it clears its focus instead. once_BO allows
                // this only once until init runs again, so later edits of IP_3 keep the focus.
                if (IP_3.getText().toString().length() == 3) {

                    tempINT = Integer.parseInt(String.valueOf(IP_3.getText()));

                    if (tempINT < 256) {

                        if (once_BO) {
                            IP_3.clearFocus();
                            once_BO = false;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        IP_3.addTextChangedListener(textw3);


        // connect
        btn_0.setOnClickListener(new View.OnClickListener() {
            // Resets the packet counters, and once all four boxes hold text, builds
            // Parameter.Ip_st, shows the status screen and saves the row.
            public void onClick(View v) {
                System.out.println("===> click1 : " + Parameter.config_connect_radioINT);

                // config_connect_radioINT is 0 until readData or the connection listener sets it,
                // and while it is 0 the press does nothing.
                if (Parameter.config_connect_radioINT >= 1) {
                    // These counters and runTimerBO are reset before the box checks, so a press
                    // with an empty box still resets them without saving anything.
                    Packet_Set.change = 1;
                    Packet_Set.runINT1 = 0;
                    Packet_Set.runINT3 = 0;
                    Parameter.config_connect_change = true;

                    Packet_Get.countINT = 0; //== refresh ==
                    Packet_Get.receive_length = 0;
                    runTimerBO = true;

                    // All four boxes must be non-empty. A box left blank stops the rest, so no
                    // address, no screen change and no new row.
                    if (IP_0.getText().length() != 0) {
                        if (IP_1.getText().length() != 0) {
                            if (IP_2.getText().length() != 0) {
                                if (IP_3.getText().length() != 0) {


                                    //set IP
                                    Parameter.Ip_st = Integer.parseInt(IP_0.getText().toString()) + "." + Integer.parseInt(IP_1.getText().toString()) + "." +
                                            Integer.parseInt(IP_2.getText().toString()) + "." + Integer.parseInt(IP_3.getText().toString());

                                    // The fragment transaction is committed asynchronously, so
                                    // this fragment and its boxes are still in place when write_IP
                                    // reads them on the next line.
                                    returnFrag();

                                    // Stores the padded box text, not the normalized Ip_st, so
                                    // readData later shows exactly what was typed.
                                    write_IP(IP_0.getText().toString(), IP_1.getText().toString(), IP_2.getText().toString(), IP_3.getText().toString());

                                    // Reset a second time after the screen change and the database
                                    // write.
                                    Packet_Set.runINT3 = 0;
                                }
                            }
                        }
                    }
                }
            }
        });

        //========== TEST ============

        rg_test_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Handles test options 1, 2 and 5, which share one group. Picking one also unchecks
            // options 3 and 4 in the other groups. control_test_3 and control_test_4 are lowered
            // during these calls so the other groups' handlers skip their clearing.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_test_1: //== Battery Test ==============
                        control_test_3 = false;
                        control_test_4 = false;
                        // control_test_1 is false only while the handler of rg_test_2 or rg_test_3
                        // is in progress. In that case only the choice is recorded below.
                        if (control_test_1 == true) {
                            rd_test_3.setChecked(false);
                            rd_test_4.setChecked(false);

                            rd_test_1.setChecked(true);
                        }
                        // Recorded even when the clearing was skipped, so Parameter always holds
                        // the latest handled option.
                        Parameter.config_test_radioINT = 1;
                        break;

                    case R.id.rd_test_2: //== Test by Minute  ==========
                        control_test_3 = false;
                        control_test_4 = false;

                        if (control_test_1 == true) {
                            rd_test_3.setChecked(false);
                            rd_test_4.setChecked(false);

                            rd_test_2.setChecked(true);
                        }

                        Parameter.config_test_radioINT = 2;
                        break;

                    case R.id.rd_test_5: //== Battery Quick Test =============
                        control_test_3 = false;
                        control_test_4 = false;

                        if (control_test_1 == true) {
                            rd_test_3.setChecked(false);
                            rd_test_4.setChecked(false);

                            rd_test_5.setChecked(true);
                        }
                        Parameter.config_test_radioINT = 5;
                        break;
                }

                // Raised again whatever checkedId was, including ids this switch does not list, so
                // the guards never stay lowered.
                control_test_3 = true;
                control_test_4 = true;
            }
        });


        rg_test_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Handles test option 3, which is alone in its group. It unchecks options 1, 2, 4 and
            // 5 directly, with the flags for the other two groups lowered while it does.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_test_3: //== Test by Capacity (%)  ==========
                        control_test_1 = false;
                        control_test_4 = false;

                        // When called from another group's handler, this block is skipped, so the
                        // calls that handler is making are not undone.
                        if (control_test_3 == true) {
                            rd_test_1.setChecked(false);
                            rd_test_2.setChecked(false);

                            rd_test_3.setChecked(true);
                            rd_test_4.setChecked(false);
                            rd_test_5.setChecked(false);
                        }

                        Parameter.config_test_radioINT = 3;
                        break;
                }

                // Restores the guards of the other two test groups on every call.
                control_test_1 = true;
                control_test_4 = true;
            }
        });

        rg_test_3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Handles test option 4, alone in rg_test_3. It clears the other four test radios and
            // guards against the other groups' handlers in the same way.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_test_4: //== scheduled fo WEEK ==========
                        control_test_1 = false;
                        control_test_3 = false;

                        if (control_test_4 == true) {
                            rd_test_1.setChecked(false);
                            rd_test_2.setChecked(false);
                            rd_test_3.setChecked(false);

                            rd_test_4.setChecked(true);
                            rd_test_5.setChecked(false);
                        }

                        Parameter.config_test_radioINT = 4;
                        break;
                }

                // Both other test guards are raised again after every call.
                control_test_3 = true;
                control_test_1 = true;
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // actionInt takes the same number as the chosen test option. Option 3 is sent only
                // when test_capacity is nonzero. Otherwise, and when no option is chosen, actionInt
                // keeps its previous value.
                if (Parameter.config_test_radioINT == 1) {
                    Packet_Set.actionInt = 1;
                } else if (Parameter.config_test_radioINT == 2) {
                    Packet_Set.actionInt = 2;
                } else if (Parameter.config_test_radioINT == 3) {

                    // test_capacity is still 0 until a non-blank item is chosen in the capacity
                    // list.
                    if (test_capacity != 0) {
                        Packet_Set.actionInt = 3;
                    }
                } else if (Parameter.config_test_radioINT == 4) {
                    Packet_Set.actionInt = 4;
                } else if (Parameter.config_test_radioINT == 5) {
                    Packet_Set.actionInt = 5;
                }
            }
        });

        //========== Spineer ============
        String[] minutest = new String[]{"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "12", "15", "20", "30", "40", "50", "60", "70", "80", "90", "99"};
        // getActivity is used here while the view is being created, when the fragment is attached.
        // Each list item is shown with the layout R.layout.spinner.
        ArrayAdapter<String> madapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.spinner,
                minutest);
        spb0.setAdapter(madapter);

        AdapterView.OnItemSelectedListener spbListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A Spinner reports its first selection once it is laid out, and here that is the
                // blank item. The length check skips blank items, so test_minutes keeps its old
                // value: picking "5" and then the blank item leaves 5.
                tempST0 = parent.getItemAtPosition(position).toString();

                if (tempST0.length() != 0) {

                    // Every non-blank item is a whole number, from "1" to "99".
                    test_minutes = Integer.parseInt(tempST0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        spb0.setOnItemSelectedListener(spbListener);
        // Enabled outright, whatever test option is chosen.
        spb0.setEnabled(true);

        // === Ends Spineer

        //========== Spineer ------------------------

        String[] capacityst = new String[]{"", "10", "20", "30", "40", "50", "60", "70", "80", "90"};
        // Capacity values run from 10 to 90 in steps of 10, again after a leading blank.
        ArrayAdapter<String> madapter1 = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.spinner,
                capacityst);
        spb1.setAdapter(madapter1);

        AdapterView.OnItemSelectedListener spbListener1 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same blank handling as the minute list: choosing "30" sets test_capacity to 30,
                // and the blank item keeps the value before it.
                tempST0 = parent.getItemAtPosition(position).toString();

                if (tempST0.length() != 0) {

                    test_capacity = Integer.parseInt(tempST0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        spb1.setOnItemSelectedListener(spbListener1);
        spb1.setEnabled(true);

        //========== SETTING ============
        rg_set_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Handles the bypass setting (option 1). It lowers the guards of the other five
            // setting groups, unchecks their radios, and unchecks every ON/OFF box except its own
            // pair.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_set_1: //=== Bypass ===
                        control_set_2 = false;
                        control_set_3 = false;
                        control_set_4 = false;
                        control_set_5 = false;
                        control_set_6 = false;

                        // The boxes are only unchecked here. setChecked does not run their click
                        // listeners, so he_status, outlet1_status, outlet2_status and power_status
                        // keep their values even though their boxes look empty.
                        if (control_set_1 == true) {
                            rd_set_1.setChecked(true);
                            rd_set_2.setChecked(false);
                            rd_set_3.setChecked(false);
                            rd_set_4.setChecked(false);
                            rd_set_5.setChecked(false);
                            rd_set_6.setChecked(false);

                            //=== Sub setting ============
                            chk2_ON.setChecked(false);
                            chk2_OFF.setChecked(false);
                            chk3_ON.setChecked(false);
                            chk3_OFF.setChecked(false);
                            chk4_ON.setChecked(false);
                            chk4_OFF.setChecked(false);
                            chk5_ON.setChecked(false);
                            chk5_OFF.setChecked(false);
                        }
                        // Set even when another group's handler had control_set_1 lowered.
                        Parameter.config_ups_radioINT = 1;
                        break;
                }

                // These lines run for any checkedId, including ids the switch does not list.
                control_set_2 = true;
                control_set_3 = true;
                control_set_4 = true;
                control_set_5 = true;
                control_set_6 = true;

                // Any setting other than reboot disarms the reboot. btn_2 only sends the reboot
                // code while reboot_status is 1.
                reboot_status = 0;

            }
        });

        rg_set_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // HE mode setting (option 2): same pattern as bypass, keeping its own chk2 pair and
            // clearing the rest.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_set_2: //=== HE Mode  ===
                        control_set_1 = false;
                        control_set_3 = false;
                        control_set_4 = false;
                        control_set_5 = false;
                        control_set_6 = false;

                        // Skipped while another setting group's handler is in progress.
                        if (control_set_2 == true) {
                            rd_set_1.setChecked(false);
                            rd_set_2.setChecked(true);
                            rd_set_3.setChecked(false);
                            rd_set_4.setChecked(false);
                            rd_set_5.setChecked(false);
                            rd_set_6.setChecked(false);

                            //=== Sub setting ============
                            chk1_ON.setChecked(false);
                            chk1_OFF.setChecked(false);
                            chk3_ON.setChecked(false);
                            chk3_OFF.setChecked(false);
                            chk4_ON.setChecked(false);
                            chk4_OFF.setChecked(false);
                            chk5_ON.setChecked(false);
                            chk5_OFF.setChecked(false);
                        }
                        // readData uses this value to re-check rd_set_2 and the chk2 box that
                        // matches he_status.
                        Parameter.config_ups_radioINT = 2;
                        break;
                }

                control_set_1 = true;
                control_set_3 = true;
                control_set_4 = true;
                control_set_5 = true;
                control_set_6 = true;

                reboot_status = 0;
            }
        });

        // Outlet 1 setting (option 3): keeps the chk3 pair and clears every other radio and box.
        rg_set_3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_set_3: //=== Outlet 1  ===
                        control_set_1 = false;
                        control_set_2 = false;
                        control_set_4 = false;
                        control_set_5 = false;
                        control_set_6 = false;

                        if (control_set_3 == true) {
                            rd_set_1.setChecked(false);
                            rd_set_2.setChecked(false);
                            rd_set_3.setChecked(true);
                            rd_set_4.setChecked(false);
                            rd_set_5.setChecked(false);
                            rd_set_6.setChecked(false);

                            //=== Sub setting ============
                            chk1_ON.setChecked(false);
                            chk1_OFF.setChecked(false);
                            chk2_ON.setChecked(false);
                            chk2_OFF.setChecked(false);
                            chk4_ON.setChecked(false);
                            chk4_OFF.setChecked(false);
                            chk5_ON.setChecked(false);
                            chk5_OFF.setChecked(false);


                        }
                        // btn_2 reads this together with outlet1_status to choose code 13 or 14.
                        Parameter.config_ups_radioINT = 3;
                        break;
                }

                control_set_1 = true;
                control_set_2 = true;
                control_set_4 = true;
                control_set_5 = true;
                control_set_6 = true;

                reboot_status = 0;
            }
        });


        // Outlet 2 setting (option 4): keeps the chk4 pair.
        rg_set_4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_set_4: //=== Outlet 2  ===
                        control_set_1 = false;
                        control_set_2 = false;
                        control_set_3 = false;
                        control_set_5 = false;
                        control_set_6 = false;

                        if (control_set_4 == true) {
                            rd_set_1.setChecked(false);
                            rd_set_2.setChecked(false);
                            rd_set_3.setChecked(false);
                            rd_set_4.setChecked(true);
                            rd_set_5.setChecked(false);
                            rd_set_6.setChecked(false);

                            //=== Sub setting ============
                            chk1_ON.setChecked(false);
                            chk1_OFF.setChecked(false);
                            chk2_ON.setChecked(false);
                            chk2_OFF.setChecked(false);
                            chk3_ON.setChecked(false);
                            chk3_OFF.setChecked(false);
                            chk5_ON.setChecked(false);
                            chk5_OFF.setChecked(false);

                        }
                        // Paired with outlet2_status in btn_2 to choose code 15 or 16.
                        Parameter.config_ups_radioINT = 4;
                        break;
                }

                control_set_1 = true;
                control_set_2 = true;
                control_set_3 = true;
                control_set_5 = true;
                control_set_6 = true;

                reboot_status = 0;
            }
        });


        // Power switch setting (option 5). readData disables this row when the connection type is
        // 1.
        rg_set_5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_set_5: //=== Power Switch  ===
                        control_set_1 = false;
                        control_set_2 = false;
                        control_set_3 = false;
                        control_set_4 = false;
                        control_set_6 = false;

                        if (control_set_5 == true) {
                            rd_set_1.setChecked(false);
                            rd_set_2.setChecked(false);
                            rd_set_3.setChecked(false);
                            rd_set_4.setChecked(false);
                            rd_set_5.setChecked(true);
                            rd_set_6.setChecked(false);

                            //=== Sub setting ============
                            chk1_ON.setChecked(false);
                            chk1_OFF.setChecked(false);
                            chk2_ON.setChecked(false);
                            chk2_OFF.setChecked(false);
                            chk3_ON.setChecked(false);
                            chk3_OFF.setChecked(false);
                            chk4_ON.setChecked(false);
                            chk4_OFF.setChecked(false);
                        }
                        // btn_2 only turns this option into a code for device 3.
                        Parameter.config_ups_radioINT = 5;
                        break;
                }

                control_set_1 = true;
                control_set_2 = true;
                control_set_3 = true;
                control_set_4 = true;
                control_set_6 = true;

                reboot_status = 0;
            }
        });


        // Reboot setting (option 6). It has no ON/OFF pair, so all ten boxes are unchecked.
        rg_set_6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_set_6: //=== Reboot Device  ===
                        control_set_1 = false;
                        control_set_2 = false;
                        control_set_3 = false;
                        control_set_4 = false;
                        control_set_5 = false;

                        if (control_set_6 == true) {

                            rd_set_1.setChecked(false);
                            rd_set_2.setChecked(false);
                            rd_set_3.setChecked(false);
                            rd_set_4.setChecked(false);
                            rd_set_5.setChecked(false);
                            rd_set_6.setChecked(true);

                            //=== Sub setting ============
                            chk1_ON.setChecked(false);
                            chk1_OFF.setChecked(false);
                            chk2_ON.setChecked(false);
                            chk2_OFF.setChecked(false);
                            chk3_ON.setChecked(false);
                            chk3_OFF.setChecked(false);
                            chk4_ON.setChecked(false);
                            chk4_OFF.setChecked(false);
                            chk5_ON.setChecked(false);
                            chk5_OFF.setChecked(false);
                        }
                        // Like option 5, btn_2 only acts on this for device 3.
                        Parameter.config_ups_radioINT = 6;
                        break;
                }

                control_set_1 = true;
                control_set_2 = true;
                control_set_3 = true;
                control_set_4 = true;
                control_set_5 = true;

                // Set whatever checkedId reached this handler. Every other setting handler resets
                // it to 0 when it runs.
                reboot_status = 1;

            }
        });
//---------------- Check Sub -------------------------

        chk1_ON.setOnClickListener(new View.OnClickListener() {
            // Only a user click runs this. setChecked on a box does not, so unchecking the partner
            // below cannot recurse.
            public void onClick(View view) {
                // Checking ON means bypass_status 1 and clears OFF, so at most one box of the pair
                // is checked.
                if (chk1_ON.isChecked()) {

                    bypass_status = 1;

                    if (chk1_OFF.isChecked()) {
                        chk1_OFF.setChecked(false);
                    }

                } else {
                    // Unchecking ON only returns the status to 0 when OFF is also clear. Since
                    // checking ON always clears OFF, this path sets 0.
                    if (!chk1_OFF.isChecked()) {
                        bypass_status = 0;
                    }
                }
            }
        });

        chk1_OFF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mirror of the ON box: checked gives 2 and clears ON, while unchecked with ON
                // clear gives 0.
                if (chk1_OFF.isChecked()) {

                    bypass_status = 2;

                    if (chk1_ON.isChecked()) {
                        chk1_ON.setChecked(false);
                    }

                } else {
                    if (!chk1_ON.isChecked()) {
                        bypass_status = 0;
                    }
                }
            }
        });

        chk2_ON.setOnClickListener(new View.OnClickListener() {
            // Same three-way rule for HE mode: ON gives he_status 1, OFF gives 2, and neither
            // gives 0.
            public void onClick(View view) {
                if (chk2_ON.isChecked()) {

                    he_status = 1;

                    if (chk2_OFF.isChecked()) {
                        chk2_OFF.setChecked(false);
                    }
                } else {
                    if (!chk2_OFF.isChecked()) {
                        he_status = 0;
                    }
                }
            }
        });

        chk2_OFF.setOnClickListener(new View.OnClickListener() {
            // OFF box of the HE pair. Checking it sets 2 and clears the ON box.
            public void onClick(View view) {
                if (chk2_OFF.isChecked()) {

                    he_status = 2;

                    if (chk2_ON.isChecked()) {
                        chk2_ON.setChecked(false);
                    }
                } else {
                    if (!chk2_ON.isChecked()) {
                        he_status = 0;
                    }
                }
            }
        });

        chk3_ON.setOnClickListener(new View.OnClickListener() {
            // Outlet 1 ON box. It sets outlet1_status to 1 and clears OFF.
            public void onClick(View view) {
                if (chk3_ON.isChecked()) {
                    outlet1_status = 1;

                    if (chk3_OFF.isChecked()) {
                        chk3_OFF.setChecked(false);
                    }

                } else {
                    if (!chk3_OFF.isChecked()) {
                        outlet1_status = 0;
                    }
                }
            }
        });

        chk3_OFF.setOnClickListener(new View.OnClickListener() {
            // Outlet 1 OFF box. It sets outlet1_status to 2, or to 0 when both end up unchecked.
            public void onClick(View view) {
                if (chk3_OFF.isChecked()) {
                    outlet1_status = 2;

                    if (chk3_ON.isChecked()) {
                        chk3_ON.setChecked(false);
                    }
                } else {
                    if (!chk3_ON.isChecked()) {
                        outlet1_status = 0;
                    }
                }
            }
        });

        chk4_ON.setOnClickListener(new View.OnClickListener() {
            // Outlet 2 ON box, following the same rule for outlet2_status.
            public void onClick(View view) {
                if (chk4_ON.isChecked()) {

                    outlet2_status = 1;

                    if (chk4_OFF.isChecked()) {
                        chk4_OFF.setChecked(false);
                    }
                } else {
                    if (!chk4_OFF.isChecked()) {
                        outlet2_status = 0;
                    }
                }
            }
        });

        chk4_OFF.setOnClickListener(new View.OnClickListener() {
            // Outlet 2 OFF box. It sets outlet2_status to 2 and clears ON.
            public void onClick(View view) {
                if (chk4_OFF.isChecked()) {
                    outlet2_status = 2;

                    if (chk4_ON.isChecked()) {
                        chk4_ON.setChecked(false);
                    }
                } else {
                    if (!chk4_ON.isChecked()) {
                        outlet2_status = 0;
                    }
                }
            }
        });

        chk5_ON.setOnClickListener(new View.OnClickListener() {
            // Power switch ON box. It sets power_status to 1.
            public void onClick(View view) {
                if (chk5_ON.isChecked()) {
                    power_status = 1;

                    if (chk5_OFF.isChecked()) {
                        chk5_OFF.setChecked(false);
                    }
                } else {
                    if (!chk5_OFF.isChecked()) {
                        power_status = 0;
                    }
                }
            }
        });

        chk5_OFF.setOnClickListener(new View.OnClickListener() {
            // Power switch OFF box. It sets power_status to 2, which btn_2 turns into code 24.
            public void onClick(View view) {
                if (chk5_OFF.isChecked()) {
                    power_status = 2;

                    if (chk5_ON.isChecked()) {
                        chk5_ON.setChecked(false);
                    }
                } else {
                    if (!chk5_ON.isChecked()) {
                        power_status = 0;
                    }
                }
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            // Turns the chosen setting and its status into Packet_Set.actionInt, based on
            // Parameter.connect_devic. With device 2, any other device value, status 0 or an
            // unlisted option, actionInt keeps its previous value.
            public void onClick(View v) {


                // Device 1 only handles settings 1 to 4. Options 5 and 6 do nothing here.
                if (Parameter.connect_devic == 1) { //=== Connect to PROMON ===========

                    if (Parameter.config_ups_radioINT == 1) { //=== Bypass ===

                        // Bypass ON gives code 8 and OFF gives 9. Code 10 is not produced here.
                        if (bypass_status == 1) {

                            Packet_Set.actionInt = 8;
                        } else if (bypass_status == 2) {

                            Packet_Set.actionInt = 9;
                        }


                    } else if (Parameter.config_ups_radioINT == 2) { //=== HE Mode ===

                        // HE mode ON gives 11 and OFF gives 12.
                        if (he_status == 1) {

                            Packet_Set.actionInt = 11;

                        } else if (he_status == 2) {

                            Packet_Set.actionInt = 12;
                        }
                    } else if (Parameter.config_ups_radioINT == 3) { //=== Outlet 1 ===

                        // Outlet 1 ON gives 13 and OFF gives 14.
                        if (outlet1_status == 1) {

                            Packet_Set.actionInt = 13;
                        } else if (outlet1_status == 2) {

                            Packet_Set.actionInt = 14;
                        }
                    } else if (Parameter.config_ups_radioINT == 4) { //=== Outlet 2 ===

                        // Outlet 2 ON gives 15 and OFF gives 16.
                        if (outlet2_status == 1) {

                            Packet_Set.actionInt = 15;
                        } else if (outlet2_status == 2) {

                            Packet_Set.actionInt = 16;
                        }
                    }
                } else if (Parameter.connect_devic == 3) { //=== for SC22 ===========

                    // Device 3 uses the same codes 8 to 16 for settings 1 to 4, and also handles
                    // options 5 and 6.
                    if (Parameter.config_ups_radioINT == 1) { //=== Bypass ===

                        if (bypass_status == 1) {

                            Packet_Set.actionInt = 8;
                        } else if (bypass_status == 2) {

                            Packet_Set.actionInt = 9;
                        }


                    } else if (Parameter.config_ups_radioINT == 2) { //=== HE Mode ===

                        if (he_status == 1) {

                            Packet_Set.actionInt = 11;

                        } else if (he_status == 2) {

                            Packet_Set.actionInt = 12;
                        }
                    } else if (Parameter.config_ups_radioINT == 3) { //=== Outlet 1 ===

                        if (outlet1_status == 1) {

                            Packet_Set.actionInt = 13;
                        } else if (outlet1_status == 2) {

                            Packet_Set.actionInt = 14;
                        }
                    } else if (Parameter.config_ups_radioINT == 4) { //=== Outlet 2 ===

                        if (outlet2_status == 1) {

                            Packet_Set.actionInt = 15;
                        } else if (outlet2_status == 2) {

                            Packet_Set.actionInt = 16;
                        }
                    } else if (Parameter.config_ups_radioINT == 5) { //=== Power Switch ===

                        // Power ON gives 26 and OFF gives 24, so the ON code is the higher one
                        // here, unlike the pairs above.
                        if (power_status == 1) {

                            Packet_Set.actionInt = 26;
                        } else if (power_status == 2) {

                            Packet_Set.actionInt = 24;
                        }
                    } else if (Parameter.config_ups_radioINT == 6) { //=== Reboot Device ===

                        // reboot_status is 1 only when the reboot handler ran after every other
                        // setting handler. Along with code 23, Parameter.ups_rebootBO is raised.
                        if (reboot_status == 1) {

                            Packet_Set.actionInt = 23;

                            Parameter.ups_rebootBO = true;
                        }
                    }
                }

            }
        });


        //========== PRO MAIL ============
        RadioGroup.OnCheckedChangeListener proListener = new RadioGroup.OnCheckedChangeListener() {
            // Records the mail option for btn_3 and for readData to restore. Ids not listed, such
            // as -1 after a clearCheck, leave the value as it was.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rd_pro_1:
                        Parameter.config_pro_radioINT = 1;
                        break;
                    case R.id.rd_pro_2:
                        Parameter.config_pro_radioINT = 2;

                        break;
                    case R.id.rd_pro_3:
                        Parameter.config_pro_radioINT = 3;
                        break;
                    case R.id.rd_pro_4:
                        Parameter.config_pro_radioINT = 4;

                        break;

                }
            }
        };

        // The four mail radios share rg_pro_1, so the group itself keeps only one checked.
        rg_pro_1.setOnCheckedChangeListener(proListener);

        btn_3.setOnClickListener(new View.OnClickListener() {
            // Options 1 to 4 give codes 17 to 20. With no option chosen, actionInt is left alone.
            public void onClick(View v) {

                if (Parameter.config_pro_radioINT == 1) { //== Setting Information =========
                    Packet_Set.actionInt = 17;
                } else if (Parameter.config_pro_radioINT == 2) { //== Blackout Galaxy =========
                    Packet_Set.actionInt = 18;
                } else if (Parameter.config_pro_radioINT == 3) { //== Generator Galaxy =========
                    Packet_Set.actionInt = 19;
                } else if (Parameter.config_pro_radioINT == 4) {  //== Status Galaxy =========
                    Packet_Set.actionInt = 20;
                }

            }
        });



        //========== Info ============
        RadioGroup.OnCheckedChangeListener aboutListener = new RadioGroup.OnCheckedChangeListener() {
            // A RadioGroup reports only changes of the checked id, so choosing the option that is
            // already checked does nothing. Another option has to be picked in between.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // init sets exit_BO to true each time, and nothing in this class sets it to false.
                if (exit_BO) {
                    switch (checkedId) {
                        case R.id.rd_about_2:
                            // The message is a fixed prefix followed by the text of a string
                            // resource, shown with getActivity as the context.
                            Toast.makeText(getActivity(), "UPSMON Pro : " + getResources().getString(R.string.Info_5),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case R.id.rd_about_3:
                            Toast.makeText(getActivity(), "UPSMON Pro : " + getResources().getString(R.string.Info_6),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case R.id.rd_about_4:

                            // Opens the readme document in an external viewer.
                            openPDF();
                            break;

                    }
                }
            }
        };
        rg_about_1.setOnCheckedChangeListener(aboutListener);
    }


    /**
     * Finds every widget in the inflated layout and stores it in the static fields, replacing any
     * references from an earlier view. It must run before init and Config_Listener, which use
     * these fields straight away.
     */
    public void getViews(View rootView) {


        // Connection widgets: the Connect button, the connection type group and the four octet
        // boxes.
        btn_0 = rootView.findViewById(R.id.connect_btn);
        rg0 = rootView.findViewById(R.id.radio_group0);
        IP_0 = rootView.findViewById(R.id.IP_0);
        IP_1 = rootView.findViewById(R.id.IP_1);
        IP_2 = rootView.findViewById(R.id.IP_2);
        IP_3 = rootView.findViewById(R.id.IP_3);
        rb_0 = rootView.findViewById(R.id.radio_connect0);
        rb_1 = rootView.findViewById(R.id.radio_connect1);

        //============ TEST ============
        btn_1 = rootView.findViewById(R.id.test_btn);
        // The test radios are found one by one because they sit in three different groups.
        rg_test_1 = rootView.findViewById(R.id.rg_test_1);
        rg_test_2 = rootView.findViewById(R.id.rg_test_2);
        rg_test_3 = rootView.findViewById(R.id.rg_test_3);
        rd_test_1 = rootView.findViewById(R.id.rd_test_1);
        rd_test_2 = rootView.findViewById(R.id.rd_test_2);
        rd_test_3 = rootView.findViewById(R.id.rd_test_3);
        rd_test_4 = rootView.findViewById(R.id.rd_test_4);
        rd_test_5 = rootView.findViewById(R.id.rd_test_5);
        spb0 = rootView.findViewById(R.id.spinner0);
        spb1 = rootView.findViewById(R.id.spinner1);

        //============ SETTING ============
        btn_2 = rootView.findViewById(R.id.upsset_btn);
        // Each setting radio has its own group, one for each option from 1 to 6.
        rg_set_1 = rootView.findViewById(R.id.rg_set_1);
        rg_set_2 = rootView.findViewById(R.id.rg_set_2);
        rg_set_3 = rootView.findViewById(R.id.rg_set_3);
        rg_set_4 = rootView.findViewById(R.id.rg_set_4);
        rg_set_5 = rootView.findViewById(R.id.rg_set_5);
        rg_set_6 = rootView.findViewById(R.id.rg_set_6);

        rd_set_1 = rootView.findViewById(R.id.rd_set_1);
        rd_set_2 = rootView.findViewById(R.id.rd_set_2);
        rd_set_3 = rootView.findViewById(R.id.rd_set_3);
        rd_set_4 = rootView.findViewById(R.id.rd_set_4);
        rd_set_5 = rootView.findViewById(R.id.rd_set_5);
        rd_set_6 = rootView.findViewById(R.id.rd_set_6);

        //=== Check Btn ==========

        chk1_ON = rootView.findViewById(R.id.chk1_ON);
        // The ON boxes come first, then the OFF boxes. Their indices 1 to 5 match bypass, HE mode,
        // outlet 1, outlet 2 and power in the handlers.
        chk2_ON = rootView.findViewById(R.id.chk2_ON);
        chk3_ON = rootView.findViewById(R.id.chk3_ON);
        chk4_ON = rootView.findViewById(R.id.chk4_ON);
        chk5_ON = rootView.findViewById(R.id.chk5_ON);

        chk1_OFF = rootView.findViewById(R.id.chk1_OFF);
        chk2_OFF = rootView.findViewById(R.id.chk2_OFF);
        chk3_OFF = rootView.findViewById(R.id.chk3_OFF);
        chk4_OFF = rootView.findViewById(R.id.chk4_OFF);
        chk5_OFF = rootView.findViewById(R.id.chk5_OFF);

        //============ PRO MAIL ============

        btn_3 = rootView.findViewById(R.id.proset_btn);

        // The mail radios share a single group.
        rg_pro_1 = rootView.findViewById(R.id.rg_pro_1);
        rd_pro_1 = rootView.findViewById(R.id.rd_pro_1);
        rd_pro_2 = rootView.findViewById(R.id.rd_pro_2);
        rd_pro_3 = rootView.findViewById(R.id.rd_pro_3);
        rd_pro_4 = rootView.findViewById(R.id.rd_pro_4);


        // About group: the handler reacts to rd_about_2, rd_about_3 and rd_about_4.
        rg_about_1 = rootView.findViewById(R.id.rg_about_1);
        rd_about_2 = rootView.findViewById(R.id.rd_about_2);
        rd_about_3 = rootView.findViewById(R.id.rd_about_3);
        rd_about_4 = rootView.findViewById(R.id.rd_about_4);
    }

    //===== Opne FIle readme PDF
    public void openPDF() {

        // Asks the system for any app that can view a PDF at a fixed address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set in one call because setData and setType each clear the other.
        intent.setDataAndType(Uri.parse("https://docs.example/PRO-Android/ReadMe.pdf"), "application/pdf");
        try {
            // startActivity throws when no installed app can handle the intent. The catch prints
            // the stack trace and the screen stays as it is.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //==== Write IP to database =====================
    public void write_IP(String IP0, String IP1, String IP2, String IP3) {

        // Adds one row holding the four octet texts and the connection type. readData later reads
        // the cursor's last row.
        ContentValues values;

        try {
            values = new ContentValues();
            values.put("ip0", IP0);
            values.put("ip1", IP1);
            values.put("ip2", IP2);
            values.put("ip3", IP3);

            // The connection type comes from the radio state at the moment of the press: rb_0
            // stores 1 and anything else stores 2, matching the "1" test in readData.
            if (rb_0.isChecked()) {
                values.put("connect", 1); //=== wifi  ====
            } else {
                values.put("connect", 2); //=== simulator ====
            }

            // SQLiteDatabase.insert returns the new row id, or -1 on failure, rather than throwing
            // for a failed row.
            MainActivity.db.insert("upsmon_pro_table", null, values);
        } catch (SQLiteException e0) {
            // SQLite exceptions that are thrown are only printed, so a failed save does not stop
            // the screen change that has already been requested.
            System.err.println("===> Exceptin : ConfigFragment : write_IP() : e0 : " + e0);
        }
    }

    // ---- Function -----------------
    public void returnFrag() {

        // Replaces whatever is in nav_host_fragment with a new StatusFragment, leaving this
        // screen. A new one each time: the one instance in MainActivity.frag1, once a back stack
        // entry holds it, would be added twice on the next Connect and Config.
        // The commit takes effect later on the main thread.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, new StatusFragment());
        transaction.commit();
    }


    public void onStop() {
        super.onStop();

        // Both onStart and onStop set frag_status to 0, so it reads 0 both while this screen is
        // visible and after it stops.
        Parameter.frag_status = 0;
    }

    public void onStart() {
        super.onStart();

        Parameter.frag_status = 0;
    }

    /**
     * The body is empty and does not call super, so nothing is written into outInstanceState here.
     */
    public void onSaveInstanceState(Bundle outInstanceState) {
    }

}
