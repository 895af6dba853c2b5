package com.dalbelia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dalbelia.activity.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host under Robolectric: starts the activities the app asks for, as Android would, keeps them in a
 * back stack, hands results back to their callers and removes finished ones. Used by the tests and by AppStart.
 */
public class Host {
    /** An Intent for an activity outside the app (camera, gallery, crop, video); a test may answer it. */
    public static class External {
        public final Activity caller;
        public final Intent intent;
        public final int requestCode;

        External(Activity caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Stand-in for the device's media provider (authority "media"). For an app that targets an SDK below 30, Android
     * asks it to scan the file:// output of a camera request, and hands the camera the content Uri it answers; the
     * camera writes the picture through that Uri, to the file.
     */
    public static class MediaProvider extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) { // MediaStore.scanFile
            files.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    public final List<External> external = new ArrayList<>();

    /**
     * Host setup: embedded activities (tab hosts) need the SDK sandbox flags off; the device's media provider; waits
     * for the stand-in server and puts it back in its seeded state.
     */
    public Host() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        for (Field f : Flags.class.getFields()) {
            if (f.getName().startsWith("FLAG_")) {
                flags.setFlag((String) ReflectionHelpers.getStaticField(Flags.class, f.getName()), false);
            }
        }
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                standin("reset.api", "");
                break;
            } catch (IllegalStateException e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("stand-in server not running", e);
            }
            sleep(200);
        }
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls), null, -1);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent, Activity caller, int requestCode) {
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Entry(c, caller, requestCode));
        return c.get();
    }

    /** Logs in from the login form, as a doctor does, and returns the screen that follows. */
    public Activity login(String phone, String password) {
        Activity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psd)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> top() != login || ShadowToast.shownToastCount() > toasts); // every answer is toasted
        return top();
    }

    /** The last SMS code the stand-in server sent to that phone, as the phone shows it. */
    public static String sms(String phone) {
        return JSON.parseObject(standin("sms.api", "phone=" + phone)).getString("result");
    }

    /** Makes the stand-in server answer that API path (e.g. /api/context/xxx.api) with 500 until the next reset. */
    public static void fail(String path) {
        standin("fail.api", "path=" + path);
    }

    private static String standin(String api, String form) {
        return post("http://127.0.0.1/standin/" + api, form);
    }

    /** Posts the form to that URL, as another client of the server would, and returns the answer. */
    public static String post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The activity that shows: the current tab of a tab host, or the top one. */
    public Activity current() {
        Activity a = top();
        Activity tab = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
        return tab != null ? tab : a;
    }

    public int size() {
        return stack.size();
    }

    /** Runs what is posted to the main thread, starts the activities asked for and removes finished ones. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            IntentForResult next;
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                Activity caller = current();
                Intent intent = next.intent;
                if (intent.getComponent() == null
                        || !intent.getComponent().getPackageName().equals("com.dalbelia")) {
                    external.add(new External(caller, intent, next.requestCode));
                } else {
                    start(intent, caller, next.requestCode);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                Activity a = e.controller.get();
                if (!a.isFinishing()) continue;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                e.controller.pause().stop().destroy();
                if (e.caller != null && e.requestCode >= 0 && !e.caller.isFinishing()) {
                    deliver(e.caller, e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).controller.resume();
                changed = true;
            }
            if (!changed) return;
        }
    }

    /** Hands a result to the activity that asked for it, as the system does. */
    public void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data));
        settle();
    }

    /** Settles until the condition holds; network answers come on other threads. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) return true;
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // Volley hands images over after a delay
        }
        return false;
    }

    /** Settles for a while, so that requests made by the last action come back. */
    public void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        settle();
    }

    /** The top window's next frame, as a display draws it: layout, then draw. */
    public void draw() {
        View window = top().getWindow().getDecorView();
        int width = window.getWidth(), height = window.getHeight();
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        window.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    public void click(View v) {
        ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        settle();
    }

    /** The first shown view under root whose id has that name, or whose text is that text. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String idOrText) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() > 0 && root.getId() != View.NO_ID) {
            try {
                if (root.getResources().getResourceEntryName(root.getId()).equals(idOrText)) return (T) root;
            } catch (RuntimeException ignored) {
            }
        }
        if (root instanceof TextView && idOrText.equals(((TextView) root).getText().toString())) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
