/*
 * Drives the app through a simulated device session: start() launches the launcher activity, then
 * runs settle(), show() and deliver() once per tap, and ends with a last settle and show. The
 * stack of Screen entries, with the top screen last, is shared by every method. open() pushes onto
 * it, finish() pops and hands results back, and settle() is the only place that reacts to
 * activities the app started or finished. show() and the tap lookup both read the screen through
 * windows(), which lists the top activity's window and those opened over it.
 */
package com.seldafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import notification.FalconFirebaseMessagingService;

/**
 * The app's start, hosted by Robolectric; not a test (mvn test skips it): mvn -B test -Dtest=Start.
 * It does the device's part and no more: Play services present, network up (Robolectric's
 * default), then it launches the manifest's launcher activity and, as Android would, starts each
 * activity that the app asks for, handing a result back when that one finishes (from another app
 * the user comes straight back). It prints each screen's activity and visible texts, saves a
 * screenshot of it to target/run/, and stops where the screen waits for the user. -Dtaps=a,b,...
 * delivers in order: a view's id name or a visible text taps it (name#n the n-th such view),
 * id=text types into that field, "back" presses back, "launch" opens the app again from its icon,
 * "allow" or "deny" answers the last permission request, and push:key=value;key=value or
 * token:value hands the app's messaging service an FCM message with that data or a new token;
 * notifications that the app posts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    /** An activity on the back stack and who waits for its result. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        /**
         * The screen that was on top when this one opened; null for the first screen, and finish()
         * then hands back no result.
         */
        Activity requester;
        /**
         * A negative code, as from a launch or a plain startActivity, means no result is wanted;
         * only 0 or more gets onActivityResult.
         */
        int requestCode;
    }

    /**
     * Ordered bottom to top: top() reads the last entry, and open() and settle() rely on that
     * order.
     */
    private final List<Screen> stack = new ArrayList<>();
    /** The device's frames: Robolectric lays windows out but draws none, and scrolls run on draws. */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
    private int screenshots;
    /**
     * Kept across show() calls so that each posted notification is printed once.
     */
    private final Set<Notification> notified = new HashSet<>();

    @Test
    public void start() throws Exception {
        // Set before launch() so the launcher activity sees Play services as available from its
        // first lifecycle call.
        ShadowPlayServices.status = ConnectionResult.SUCCESS;
        new File("target/run").mkdirs();
        launch();
        show();
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            // Settling first puts screens opened or closed by the previous tap on the stack before
            // this tap looks on top().
            settle();
            show();
            System.out.println(">> " + tap);
            deliver(tap.trim());
        }
        settle();
        show();
    }

    /** The user taps the app's icon. */
    private void launch() throws ClassNotFoundException {
        // Request code -1 marks that no result is wanted; a "launch" tap with screens open pushes
        // a new instance over them.
        open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
    }

    /**
     * Precondition: the stack is not empty, or get(-1) throws.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        Screen screen = new Screen();
        screen.requestCode = requestCode;
        // The screen below stops before the new one is built, so only the top screen is ever
        // resumed.
        if (!stack.isEmpty()) {
            screen.requester = top();
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // controller stays null until the next line sets it, so top() must not run in between.
        stack.add(screen);
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        focus(screen.controller);
    }

    /** Runs the main looper, 100 ms of its clock a round, until no screen comes or goes for a while. */
    private void settle() throws Exception {
        // quiet counts calm rounds in a row, so settle() returns after six of them; a screen
        // opening in round three gives three rounds plus six more, nine in all.
        for (int quiet = 0; quiet < 6; quiet++) {
            // Wall-clock pause, so work on other threads can post to the main looper before its
            // clock moves.
            Thread.sleep(30);
            Device.advance(100);
            if (!stack.isEmpty()) {
                // The frame is never read; drawing only lets draw-driven work move on.
                top().getWindow().getDecorView().draw(frame);
            }
            // Repeats until a pass finds nothing, so a started screen that finishes at once
            // resolves in the same round.
            for (boolean changed = true; changed; ) {
                changed = false;
                ShadowActivity.IntentForResult started;
                // Drains every start requested since the last pass, in order; a plain
                // startActivity arrives here with request code -1.
                while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                    changed = true;
                    // An intent with no component, or another package's, is not run; the top
                    // screen stops and restarts, and no result comes back.
                    if (started.intent.getComponent() != null
                            && started.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                        open(started.intent, started.requestCode);
                    } else {
                        System.out.println("-> outside the app, and back: " + started.intent);
                        focus(stack.get(stack.size() - 1).controller.pause().stop().restart().resume());
                    }
                }
                // Finishes one screen per pass, from the top down, then breaks, because finish()
                // removes an entry and shifts the indexes.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).controller.get().isFinishing()) {
                        changed = true;
                        finish(stack.get(i));
                        break;
                    }
                }
                if (changed) {
                    // -1 because the for loop's increment brings it back to 0.
                    quiet = -1;
                }
            }
            // With the last screen gone there is nothing to run or show.
            if (stack.isEmpty()) {
                System.out.println("== the app has closed");
                return;
            }
        }
    }

    private void finish(Screen screen) {
        // Taken before removal: the screen beneath resumes only when the closing one was on top.
        boolean wasTop = top() == screen.controller.get();
        Activity activity = screen.controller.get();
        screen.controller.pause().stop().destroy();
        stack.remove(screen);
        // Only a requester still on the stack gets a result; onActivityResult is protected, hence
        // reflection, and as on Android it arrives before the requester resumes.
        if (screen.requester != null && screen.requestCode >= 0 && find(screen.requester) != null) {
            ReflectionHelpers.callInstanceMethod(Activity.class, screen.requester, "onActivityResult",
                    ReflectionHelpers.ClassParameter.from(int.class, screen.requestCode),
                    ReflectionHelpers.ClassParameter.from(int.class, shadowOf(activity).getResultCode()),
                    ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(activity).getResultIntent()));
        }
        // A new top that is itself finishing stays paused; settle()'s next pass finishes it.
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            focus(stack.get(stack.size() - 1).controller.restart().resume());
        }
    }

    /** The resumed activity's window takes the focus once its first frame is drawn. */
    private static void focus(ActivityController<? extends Activity> controller) {
        // Lets a first frame run before the window gains focus.
        Device.advance(20);
        controller.windowFocusChanged(true);
    }

    private Screen find(Activity activity) {
        for (Screen screen : stack) {
            if (screen.controller.get() == activity) {
                return screen;
            }
        }
        return null;
    }

    /** The windows over the top activity, its own first: dialogs and popups follow. */
    private List<View> windows() {
        // WindowManagerGlobal is a hidden class reached by reflection; its mViews holds every
        // attached root view and is copied before the loop.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        View decor = top().getWindow().getDecorView();
        List<View> shown = new ArrayList<>();
        // Roots after the decor were added later, such as its dialogs; if the decor is absent,
        // indexOf gives -1 and every root is kept.
        for (View root : roots.subList(Math.max(0, roots.indexOf(decor)), roots.size())) {
            // A root that is attached but hidden, as a view or as a window, is neither printed nor
            // searched for taps.
            if (root.getVisibility() == View.VISIBLE && root.getWindowVisibility() == View.VISIBLE) {
                shown.add(root);
            }
        }
        return shown;
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        // Checked on each show(), so a notification posted by a push appears on the next printout.
        NotificationManager notifications = (NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (!notified.add(notification)) {
                continue;
            }
            System.out.println("-> notification on " + notification.getChannelId() + ": " + notification.extras.get(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        }
        List<View> windows = windows();
        System.out.println("== " + top().getClass().getSimpleName());
        View decor = top().getWindow().getDecorView();
        // createBitmap rejects a zero size, so a decor not yet laid out gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            List<String> texts = new ArrayList<>();
            texts(window, texts);
            System.out.println((window == decor ? "   " : "   [window] ") + String.join(" | ", texts));
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            // Each window over the activity first dims everything drawn so far, as a dialog's dim
            // does.
            if (window != decor) {
                canvas.drawColor(0x66000000);
            }
            canvas.save();
            // Shifted to the window's place on screen, so a dialog lands where it shows.
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        // The third shot is named "03-" plus the activity's simple name.
        File file = new File("target/run", String.format("%02d-%s.png", ++screenshots, top().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void texts(View view, List<String> texts) {
        // A hidden view, or one with no part on screen, is skipped with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // EditText is tested before TextView because it is one; an empty field prints its
            // hint, e.g. "<Email>", or "<>" without one.
            texts.add("<" + (field.getText().length() > 0 || field.getHint() == null ? field.getText() : field.getHint()) + ">");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Buttons are bracketed to tell them from labels; empty texts are left out.
            texts.add(view instanceof Button ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void deliver(String tap) throws ClassNotFoundException {
        if (tap.equals("launch")) {
            launch();
            return;
        }
        Activity activity = top();
        if (tap.equals("back")) {
            List<View> windows = windows();
            // Back goes to the top-most window, so an open dialog takes it first; down and up are
            // both sent because back acts on key up.
            View window = windows.get(windows.size() - 1);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (tap.equals("allow") || tap.equals("deny")) {
            // Precondition: the activity has asked for permissions, or request is null.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, tap.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (tap.equals("allow")) {
                // Granted before the callback, so checks inside it already see the grant; "deny"
                // revokes nothing granted earlier.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (tap.startsWith("push:")) {
            Bundle data = new Bundle();
            // Each pair splits at its first '=': "push:type=job;id=7" gives the strings type "job"
            // and id "7", and a pair without '=' throws.
            for (String pair : tap.substring(5).split(";")) {
                data.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            // Each message or token gets a freshly built and created service.
            Robolectric.buildService(FalconFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        } else if (tap.startsWith("token:")) {
            Robolectric.buildService(FalconFirebaseMessagingService.class).create().get().onNewToken(tap.substring(6));
        } else if (tap.contains("=")) {
            EditText field = (EditText) view(tap.substring(0, tap.indexOf('=')));
            field.requestFocus();
            field.setText(tap.substring(tap.indexOf('=') + 1));
        } else {
            View view = view(tap);
            // performClick is false without a click listener, so the tap climbs to an ancestor
            // that takes it; a row under an AdapterView becomes that list's item click. The climb
            // stops at the root, whose parent is not a View.
            while (!view.performClick() && view.getParent() instanceof View) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    break;
                }
                view = (View) view.getParent();
            }
        }
    }

    /**
     * The shown view with that id name, or else with that text, in the top-most window that has
     * one; name#n takes the n-th of them.
     */
    private View view(String name) {
        // "save#2" takes the second match for "save"; no '#' takes the first.
        int nth = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 1;
        String key = name.contains("#") ? name.substring(0, name.indexOf('#')) : name;
        // getIdentifier gives 0 for an unknown name, and find() then matches by text alone.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> windows = windows();
        // The top-most window comes first; one with fewer than nth matches falls through to the
        // next, and no match anywhere throws.
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(windows.get(i), id, key, found);
            if (found.size() >= nth) {
                return found.get(nth - 1);
            }
        }
        throw new IllegalArgumentException("Nothing to tap on screen for " + name);
    }

    private static void find(View view, int id, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        // A view matching by id and by text is added once; the text must match whole, case
        // included, and unlike in texts() it need not be on screen.
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }
}
