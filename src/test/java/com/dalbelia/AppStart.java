/*
 * Runs the app interactively from the console. It starts the login screen in a Host, lets time
 * pass while frames are drawn, and prints the visible view tree. It then reads one command per
 * line and applies it to the screen the user last saw, which is the latest showing dialog or else
 * the top window. After each command it lets more time pass, prints the screen again and reports
 * any new outside request for a picture. The list of outside requests lives in the Host and is
 * shared with pick. lastToast keeps the same toast from being printed twice.
 */
package com.dalbelia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.activity.HomeDrawerActivity;
import com.dalbelia.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app: runs the manifest's launcher under Robolectric (the host) against the stand-in server and lets a
 * person use it from the console (commands in USAGE). The screen is tall enough for whole lists, and it is drawn
 * between commands, as a display does. Run through the README's start command, not by `mvn test` (the name matches no
 * test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppStart {
    private static final String USAGE = "commands: type ID TEXT | click ID-OR-TEXT | click ID in TEXT | pick PATH"
            + " | push [TYPE] | back | show | quit";

    @Test
    public void run() throws Exception {
        // The Host constructor resets the server's data and waits up to 30 s for it to answer.
        Host host = new Host();
        host.start(LoginActivity.class);
        // Gives the login screen's first requests time to come back and lays the window out before
        // the first print.
        frames(host);
        show(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // The limit of 3 keeps spaces in the typed text: "type et_name a b" gives ["type",
            // "et_name", "a b"].
            String[] cmd = line.trim().split(" ", 3);
            // Taken before the command runs, so the command acts on the screen that was printed; a
            // showing dialog takes precedence over the activity.
            View root = screen(host);
            // The count before the command lets the loop tell whether this command caused a new
            // camera, gallery or crop request.
            int requests = host.external.size();
            if (cmd[0].equals("type") && cmd.length == 3) {
                EditText field = Host.find(root, cmd[1]);
                if (field == null) System.out.println("no field " + cmd[1]);
                else field.setText(cmd[2]);
            } else if (cmd[0].equals("click") && cmd.length > 1) {
                // Cuts "click " from the whole trimmed line instead of using cmd, so a target with
                // spaces stays whole.
                String target = line.trim().substring(6);
                // Splits at the first " in ": "click ID in TEXT" looks up ID inside the list row
                // that shows TEXT, so a TEXT that itself contains " in " loses its first part to
                // the id.
                View v = target.contains(" in ") ? inRow(root, target.substring(0, target.indexOf(" in ")),
                        target.substring(target.indexOf(" in ") + 4)) : Host.find(root, target);
                if (v == null) System.out.println("nothing shows " + target);
                else tap(host, v);
            } else if (cmd[0].equals("pick") && cmd.length > 1 && !host.external.isEmpty()) {
                // Drops "pick " and keeps any spaces in the path.
                File picture = new File(line.trim().substring(5));
                if (picture.isFile()) pick(host, picture);
                else System.out.println("no picture at " + picture);
            } else if (cmd[0].equals("push")) {
                Application app = RuntimeEnvironment.getApplication(); // as a tapped notification opens it
                // The new-task flag is needed because the start comes from the application
                // context, not from an activity.
                Intent push = new Intent(app, HomeDrawerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (cmd.length > 1) push.putExtra("push_type_id", cmd[1]);
                app.startActivity(push);
            } else if (cmd[0].equals("back")) {
                host.back();
            } else if (!cmd[0].equals("show")) {
                // An unknown command prints the usage and skips the redraw below.
                System.out.println(USAGE);
                continue;
            }
            // Every handled command, "show" included, is followed by 1.5 s of frames and a fresh
            // print.
            frames(host);
            show(host);
            if (host.external.size() > requests) System.out.println("(a picture is asked for: pick PATH)");
        }
    }

    /** Lets 1.5 s pass, the screen drawn each frame. */
    private static void frames(Host host) {
        // 50 frames of 30 ms each give 1.5 s; each pause settles the main looper and the back
        // stack before the frame is drawn.
        for (int frame = 0; frame < 50; frame++) {
            host.pause(30);
            host.draw();
        }
    }

    /** The view with that id inside the list row that shows the text. */
    private static View inRow(View root, String id, String text) {
        // Climbs from the view that shows the text until its parent is an AdapterView; that view
        // is the row. The result is null when the text is not shown or is not inside a list.
        View row = Host.find(root, text);
        while (row != null && !(row.getParent() instanceof AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row == null ? null : Host.find(row, id);
    }

    /** Taps as a finger does: the view, or the nearest one around it that takes the touch, or the list row. */
    private static void tap(Host host, View v) {
        // Stops at the first clickable view, at a list row, or at the top of the tree; a
        // non-clickable row goes to Host.click, which turns it into an item click.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
            host.settle();
        } else {
            host.click(v);
        }
    }

    /** Answers the latest gallery, camera or crop request with the picture in that file. */
    private static void pick(Host host, File picture) throws Exception {
        // Answers the newest request and takes it off the list, so each request is answered only
        // once.
        Host.External request = host.external.remove(host.external.size() - 1);
        Intent data = new Intent();
        // A camera request gets the file's bytes written through its EXTRA_OUTPUT Uri and an empty
        // result Intent. A crop request gets the decoded bitmap in "data". Any other request gets
        // the file's Uri as data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = request.caller.getContentResolver().openOutputStream(output)) {
                Files.copy(picture.toPath(), out);
            }
        } else if ("com.android.camera.action.CROP".equals(request.intent.getAction())) {
            data.putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
        } else {
            data.setData(Uri.fromFile(picture.getAbsoluteFile()));
        }
        host.deliver(request.caller, request.requestCode, Activity.RESULT_OK, data);
    }

    private static View screen(Host host) {
        // Uses the top activity's window rather than current(), since a tab host's tab content is
        // drawn inside that window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return host.top().getWindow().getDecorView();
    }

    /**
     * The latest toast text already printed. A new toast with the same text is therefore not
     * printed again.
     */
    private static String lastToast;

    private static void show(Host host) {
        Activity a = host.current();
        System.out.println("==== " + a.getClass().getSimpleName() + " ====");
        print(screen(host), "");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("(toast) " + toast);
        lastToast = toast;
    }

    private static void print(View v, String indent) {
        // Skips hidden views and laid-out views of zero height, with their children; views not yet
        // laid out are still printed.
        if (v.getVisibility() != View.VISIBLE || (v.isLaidOut() && v.getHeight() == 0)) return;
        String id = "";
        // Views without an id (-1) print without a name; an id that has no resource entry throws,
        // and the view is then printed without a name.
        if (v.getId() > 0) {
            try {
                id = "[" + v.getResources().getResourceEntryName(v.getId()) + "] ";
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty field prints its hint in parentheses, so it can be told apart from other
            // text.
            if (v instanceof EditText && text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
            if (!text.isEmpty() || !id.isEmpty()) System.out.println(indent + id + text.replace('\n', ' '));
        } else if (v instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + id + "(image)");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children keep the parent's indent, so the screen prints as a flat list in tree
            // order.
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
