package com.dalbelia;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app: runs the manifest's launcher under Robolectric (the host) against the stand-in server and lets a
 * person use it from the console. Commands: type ID TEXT, click ID-OR-TEXT, back, show, quit.
 * Run through the README's start command, not by `mvn test` (the name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.start(LoginActivity.class);
        host.pause(1000);
        show(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] cmd = line.trim().split(" ", 3);
            View root = screen(host);
            if (cmd[0].equals("type") && cmd.length == 3) {
                EditText field = Host.find(root, cmd[1]);
                if (field == null) System.out.println("no field " + cmd[1]);
                else field.setText(cmd[2]);
            } else if (cmd[0].equals("click") && cmd.length > 1) {
                String target = line.trim().substring(6);
                View v = Host.find(root, target);
                if (v == null) System.out.println("nothing shows " + target);
                else host.click(v);
            } else if (cmd[0].equals("back")) {
                host.back();
            } else if (!cmd[0].equals("show")) {
                System.out.println("commands: type ID TEXT | click ID-OR-TEXT | back | show | quit");
                continue;
            }
            host.pause(1500);
            show(host);
        }
    }

    private static View screen(Host host) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return host.top().getWindow().getDecorView();
    }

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
        if (v.getVisibility() != View.VISIBLE || (v.isLaidOut() && v.getHeight() == 0)) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = "[" + v.getResources().getResourceEntryName(v.getId()) + "] ";
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (v instanceof EditText && text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
            if (!text.isEmpty() || !id.isEmpty()) System.out.println(indent + id + text.replace('\n', ' '));
        } else if (v instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + id + "(image)");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
