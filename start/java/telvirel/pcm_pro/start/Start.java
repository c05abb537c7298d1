/*
 * Drives MainActivity from a file of actions. Each line that is neither blank nor a '#' comment is
 * echoed and then turned into a tap, typed text, spinner pick, back key, dialog press, wait or
 * screenshot. After each action come 300 ms of looper time and a print of the screen. The activity
 * is built on the first line that is not "network off", so that line takes effect only before
 * anything else. The fields toasts and dialog remember what was already printed, so each toast and
 * dialog appears once in the output. An unknown action or a missing view throws and ends the run.
 */
package telvirel.pcm_pro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import telvirel.pcm_pro.MainActivity;
import telvirel.pcm_pro.R;

/**
 * The start launcher, not a test: Robolectric is this app's host here. It builds MainActivity as a
 * phone starts it, keeps the main looper running in real time so that the threads' messages
 * arrive, and follows the plain-text file of user actions named by -Dactions, printing after each
 * step what the screen shows. The README says how to run it and which actions there are.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    /**
     * Null until the first action that needs the screen.
     */
    private MainActivity activity;
    /**
     * Index of the first toast not yet printed in the shadow's list of shown toasts, which only
     * grows.
     */
    private int toasts;
    /**
     * The last dialog printed, so an open dialog is printed once and not after every step.
     */
    private Dialog dialog;

    @Test
    public void run() throws Exception {
        // The whole file is read before any step; with no -Dactions the property is null and
        // Paths.get fails at once.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("actions")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 3 keeps spaces in the last word: "type field hello world" gives
            // {"type", "field", "hello world"}. An action missing its word, such as a bare "tap",
            // throws ArrayIndexOutOfBoundsException.
            String[] words = line.split("\\s+", 3);

            // Once the activity exists, "network off" no longer matches here and reaches the
            // switch's default, which throws.
            if (words[0].equals("network") && words[1].equals("off") && activity == null) {
                ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(connectivity).setActiveNetworkInfo(null);
                continue;
            }
            if (activity == null) {
                // setup() takes the activity through its start-up lifecycle to a visible state, as
                // a launch does.
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            }

            switch (words[0]) {
                case "start":
                    break;
                case "tap":
                    tap(words[1]);
                    break;
                case "type":
                    // Focus first, then one character at a time, so the field's listeners see each
                    // keystroke as a separate edit, as typing would give them.
                    EditText field = (EditText) view(words[1]);
                    field.requestFocus();
                    for (char c : words[2].toCharArray()) {
                        field.append(String.valueOf(c));
                    }
                    break;
                case "pick":
                    Spinner spinner = (Spinner) view(words[1]);
                    // With no entry given, the item whose text is empty is chosen. If nothing
                    // matches, the selection stays as it was, and if several match, the last one
                    // wins.
                    String entry = words.length > 2 ? words[2] : "";
                    for (int i = 0; i < spinner.getCount(); i++) {
                        if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                            spinner.setSelection(i);
                        }
                    }
                    break;
                case "back":
                    // Android's Activity acts on back at the key's up event after tracking its
                    // down event, so both are sent.
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "dialog":
                    // Everything after the first space is the label, so a button label may hold
                    // spaces.
                    press(line.substring(line.indexOf(' ') + 1));
                    break;
                case "wait":
                    // Seconds may be fractional: "wait 2.5" runs 2500 ms.
                    run((long) (Double.parseDouble(words[1]) * 1000));
                    break;
                case "screenshot":
                    screenshot(words[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown action: " + line);
            }
            // Lets messages posted by the action and by the threads arrive before the screen is
            // printed.
            run(300);
            show();
        }
    }

    /* Runs the main looper's messages and its clock along with real time. */
    private void run(long millis) throws InterruptedException {
        // Each turn moves the looper's clock 50 ms, then sleeps 50 ms of real time so the app's
        // threads keep pace. The do-while always makes at least one turn, so even "wait 0" runs 50
        // ms.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private View view(String name) {
        // A name that is not an id gives 0, and an id not on the current screen gives null; both
        // end in the exception rather than a null view.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return view;
    }

    /* A tap: on a view by its id name, or on an item of the bottom navigation */
    private void tap(String name) {
        // A name that is a bottom-navigation item is selected through the navigation view, as
        // tapping the item does; any other name is clicked as a view.
        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (navigation.getMenu().findItem(id) != null) {
            navigation.setSelectedItemId(id);
        } else {
            view(name).performClick();
        }
    }

    /* Presses the button of the open dialog whose label is given */
    private void press(String label) {
        // Only the most recent dialog is tried; with none shown yet, open is null and getButton
        // fails.
        AlertDialog open = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive, negative, then neutral; the first button whose text equals the label exactly
        // is clicked.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            Button button = open.getButton(which);
            if (button != null && button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no dialog button " + label);
    }

    private void screenshot(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the screen qualifiers in @Config;
        // draw yields real pixels because the class runs in GraphicsMode NATIVE.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    /* Prints the texts of the visible views, new toasts, an open dialog and a started activity */
    private void show() {
        print(activity.getWindow().getDecorView());

        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast's text is read from its shadow's "text" field by reflection, as StatusTest
            // does.
            System.out.println("  [toast] " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }

        Dialog latest = ShadowDialog.getLatestDialog();
        // Printed only for a dialog object not printed before, so a dialog that is closed and
        // shown again is not printed a second time.
        if (latest != null && latest.isShowing() && latest != dialog) {
            dialog = latest;
            AlertDialog alert = (AlertDialog) latest;
            System.out.println("  [dialog] " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
        }

        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is printed once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("  [started] " + started.getAction() + " " + started.getData() + " " + started.getType());
        }
    }

    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // Only ids with a nonzero top byte are resource ids; others, such as those from
        // View.generateViewId, would make getResourceEntryName throw, so such views print without
        // a name.
        String name = view.getId() != View.NO_ID && view.getId() >>> 24 != 0 ? activity.getResources().getResourceEntryName(view.getId()) + ": " : "";
        // && binds before ||: a TextView with text, or any EditText even when empty, so empty
        // input fields are still listed. Buttons are TextViews too, so they print with the
        // disabled mark, and check boxes print with their state.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 || view instanceof EditText) {
            String text = ((TextView) view).getText().toString();
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            System.out.println("  " + name + text + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof Spinner) {
            System.out.println("  " + name + "[" + ((Spinner) view).getSelectedItem() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
