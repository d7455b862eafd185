/*
 * Part of the example that plays Unity's part under Robolectric: it calls the activity's public
 * methods by name from a "Unity" thread as Unity's scripts do, taps views of the dialog that shows,
 * lets the main looper and pending work finish, hands back the result of an activity started for a
 * result as Android does, and tells what Unity received and what showed.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UnityHost {
    private final Activity activity;
    private int unitySeen;
    private int toastsSeen = ShadowToast.shownToastCount();
    private String onScreen;
    private Set<Thread> before = threads();

    public UnityHost(Activity activity) {
        this.activity = activity;
    }

    /** Runs one line: "method arg..." on Unity's thread, or "click <view id name>" in the dialog. */
    public void call(String line) throws Exception {
        final String[] words = line.trim().split("\\s+");
        if (words[0].equals("click")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
            dialog.findViewById(id).performClick();
            return;
        }
        final Method method = find(words[0], words.length - 1);
        final Object[] args = new Object[words.length - 1];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            args[i] = type == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
        }
        final Exception[] failure = new Exception[1];
        Thread unity = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(activity, args);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "Unity");
        unity.start();
        unity.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public Method find(String name, int argCount) {
        for (Method m : activity.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == argCount) {
                return m;
            }
        }
        return null;
    }

    /** Lets the main looper and the threads that the game started since the last settle finish (20 s at most). */
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            handBackResults();
            busy = false;
            for (Thread t : threads()) {
                // the game's own threads are unnamed; pools such as AsyncTask's stay alive idle
                busy |= t.isAlive() && t.getName().startsWith("Thread-") && !before.contains(t);
            }
            Thread.sleep(busy ? 50 : 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        before = threads();
    }

    // Thread.getAllStackTraces() leaves out a thread that has only just started, the thread group does not.
    private static Set<Thread> threads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] all = new Thread[root.activeCount() + 16];
        return new HashSet<Thread>(Arrays.asList(all).subList(0, root.enumerate(all, true)));
    }

    // Starts the activity that was started for a result and gives its result back, as Android does.
    private void handBackResults() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (started.requestCode < 0) {
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity other = Robolectric.buildActivity(type, started.intent).setup().get();
                // The result is read right after setup, not when the activity finishes as Android
                // does, so a result set later is missed and RESULT_CANCELED comes back.
                shadow.receiveResult(started.intent, shadowOf(other).getResultCode(),
                        shadowOf(other).getResultIntent());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What Unity received since the last look. */
    public List<String> unityReceived() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        List<String> received = new ArrayList<String>();
        for (ShadowLog.LogItem item : logs.subList(unitySeen, logs.size())) {
            received.add(item.msg);
        }
        unitySeen = logs.size();
        return received;
    }

    /** What Unity received, each new toast, the showing dialog's views and each started activity. */
    public String report() {
        StringBuilder out = new StringBuilder();
        for (String message : unityReceived()) {
            out.append("  Unity received: ").append(message).append('\n');
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        String shows = top instanceof TextView ? ((TextView) top).getText().toString() : "the game";
        if (!shows.equals(onScreen)) {
            onScreen = shows;
            out.append("  on screen: ").append(shows).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:");
            views(dialog.getWindow().getDecorView(), out);
            out.append('\n');
        }
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            out.append("  Android starts: ").append(intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getAction() + " " + intent.getData() + " " + intent.getType()).append('\n');
        }
        return out.toString();
    }

    private void views(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView) {
            out.append(" [").append(name).append(": ").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            out.append(" [").append(name).append(": ").append(bar.getProgress()).append('/').append(bar.getMax()).append(']');
        } else if (view instanceof ImageView && name != null) {
            out.append(" [").append(name).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
