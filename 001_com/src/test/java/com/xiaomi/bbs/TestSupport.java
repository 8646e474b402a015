package com.xiaomi.bbs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.util.AccountHelper;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * What the tests of every part share: waiting for the app's background work, signing in through the
 * sign-in stand-in, finding what a screen shows and what the server stand-in holds.
 */
public final class TestSupport {

    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    /**
     * Runs the main looper's due tasks until check gives a value (neither null nor false), for 15 seconds at
     * the most, runs them once more and returns the value; the test fails when the time runs out.
     */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        // Duration.ZERO selects plain idle(), so only tasks already due run and the looper clock
        // does not move.
        return waitFor(check, Duration.ZERO);
    }

    /** The same, with the main looper's clock moved on by frame at each look, so that the screens' own timers run. */
    public static <T> T waitFor(Callable<T> check, Duration frame) throws Exception {
        // The 15 seconds are measured by the wall clock, with a look every 50 ms (about 300
        // looks), because background threads answer in real time, not in looper time.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (frame.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(frame);
            }
            T value = check.call();
            // Any non-null value other than Boolean.FALSE ends the wait. A check can therefore
            // return the view or fragment it found, or simply true.
            if (value != null && !Boolean.FALSE.equals(value)) {
                // One more idle, so tasks posted by whatever made the check pass run before the
                // caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return value;
            }
        }
        // fail throws AssertionError, so the return below is never reached.
        fail("timed out");
        return null;
    }

    /** Runs the main looper's due tasks for about millis while the app's background work goes on, for what must not come. */
    public static void keepIdling(long millis) throws InterruptedException {
        // When millis is 0 or less the loop never runs, but the idle after it still runs once.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs tasks posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the sign-in stand-in's test account uid, signs it in and logs the forum in on this thread, as signing in does. */
    public static void signIn(String uid) throws Exception {
        signInAccount(uid);
        LoginManager.getInstance().loginLocal();
        loadForumUser();
    }

    /** The same, with the forum's login on a thread of its own, joined (BbsApp.onLogin waits for its queue's thread). */
    public static void signInOnOwnThread(String uid) throws Exception {
        signInAccount(uid);
        // loginLocal runs off the main thread here; the join makes it finish before the forum user
        // is loaded.
        Thread login = new Thread(() -> LoginManager.getInstance().loginLocal());
        login.start();
        login.join();
        loadForumUser();
    }

    /** Loads the forum user once logged in, as a signed-in screen does (AccountActivity.onLogin's loginBbs), and waits for it. */
    private static void loadForumUser() throws Exception {
        ForumServer.start();
        // Loads the user only when login has not already done so, which avoids a second load.
        if (LoginManager.getInstance().mBbsUserInfo == null) AccountHelper.loadUserInfoFromServer(RuntimeEnvironment.getApplication());
        waitFor(() -> LoginManager.getInstance().mBbsUserInfo != null);
    }

    /** Adds the sign-in stand-in's test account uid and signs it in, leaving the forum logged out (LoginManager.loginLocal then logs it in with its user unloaded). */
    public static Account signInAccount(String uid) throws Exception {
        MiAccountManager accounts = MiAccountManager.get(RuntimeEnvironment.getApplication());
        // The same password must be used to add the account and to sign it in.
        accounts.addTestAccount(uid, "secret");
        return accounts.signIn(uid, "secret");
    }

    /** Logs the forum out and signs the stand-in's account out, as each signed-in test ends. */
    public static void signOut() {
        // The forum is logged out before the account is signed out.
        LoginManager.getInstance().logout();
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    /**
     * Taps view as a user does, once the main looper's due tasks (the screen's layout among them) have run: the
     * test fails when the view is not shown on the screen with a size, or is a text with no text, or an image with
     * no image, which the user could not see to tap.
     */
    public static void tap(View view) {
        // A freshly built view has no size until its layout runs, so the idle must come before the
        // size check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // a check box shows its box; a button may be an icon, drawn as its background in place of a button's own
            boolean box = view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null;
            // A Button counts as an icon only when its background differs from a plain Button's
            // default background. The two are compared by constant state, so an ordinary button
            // background is not taken for an icon.
            boolean icon = view instanceof Button && view.getBackground() != null && view.getBackground().getConstantState()
                    != new Button(view.getContext()).getBackground().getConstantState();
            // Any one of these is enough: text, a check box's box, an icon background, or any of
            // the four compound drawables.
            assertTrue(view + " shows no text", text.getText().length() > 0 || box || icon || hasDrawable(text.getCompoundDrawables()));
        }
        if (view instanceof ImageView) {
            assertTrue(view + " shows no image", ((ImageView) view).getDrawable() != null || view.getBackground() != null);
        }
        // performClick calls the listener at once; tasks that the listener posts run at the next
        // idle.
        view.performClick();
    }

    private static boolean hasDrawable(Drawable[] drawables) {
        // Holds four entries (start, top, end, bottom); any one that is non-null counts.
        for (Drawable d : drawables) if (d != null) return true;
        return false;
    }

    /** The list's row at position (its headers counted), once the list has scrolled to it as a user scrolls. */
    public static View shownRow(ListView list, int position) {
        // position counts header views, so callers add getHeaderViewsCount() to an adapter index.
        // The idle lets the list lay out rows around the selection.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is relative to the first visible row. For example, position 5 with first
        // visible position 3 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Starts the screen that shows page with its extra, as Utils.DispatchAction.toFragment starts it. */
    public static BbsFragmentActivity showFragment(Class<? extends Fragment> page, Bundle extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsFragmentActivity.class)
                .putExtra("fragment", page.getName()).putExtra("extra", extra);
        return Robolectric.buildActivity(BbsFragmentActivity.class, intent).setup().get();
    }

    /** Taps the main screen's bottom tab at index and returns the page that it shows, once it is there. */
    public static <T extends Fragment> T openTab(MainActivity main, int index, Class<T> page) throws Exception {
        tap(((ViewGroup) main.findViewById(R.id.main_bottom_tab)).getChildAt(index));
        // The page may be added by a transaction posted after the tap. The check returns the
        // fragment or null, and the wait ends on the fragment.
        return waitFor(() -> findFragment(main.getSupportFragmentManager(), page));
    }

    /**
     * Starts the plug-in host with intent, as the app starts a plug-in, and returns the plug-in's root
     * fragment (by its tag) once it shows its view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openPlugin(Intent intent, String rootTag) throws Exception {
        PluginActivityRoot host = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
        return waitFor(() -> {
            T root = (T) host.getSupportFragmentManager().findFragmentByTag(rootTag);
            // Stays null until the root has been added and has created its view.
            return root == null || root.getView() == null ? null : root;
        });
    }

    /** The first view of the tree under root (root first, then depth first) that match accepts; null when none does. */
    public static View findView(View root, Predicate<View> match) {
        // The root is tested before its children, and each subtree is searched in full before the
        // next sibling.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first text view under root that shows exactly text. */
    public static View withText(View root, String text) {
        // contentEquals compares characters, so styled text that shows exactly text also matches.
        return findView(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The texts of the text views under view, in tree order, each ending a line. */
    public static String texts(View view) {
        // A TextView ends the descent, and Buttons and EditTexts are TextViews too. An empty text
        // still adds its "\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The first fragment of type in fm or, depth first, among the children of its added fragments; null when none is. */
    public static <T extends Fragment> T findFragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // Only added fragments are searched for child fragments.
            T child = f.isAdded() ? findFragment(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The record of records whose key holds value; null when none does. */
    public static JsonObject record(JsonArray records, String key, String value) {
        for (JsonElement e : records) {
            // Every record in records must hold key; a record without it fails with a
            // NullPointerException.
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The server stand-in's record in its list (users, threads, attachments, plugins...) whose key holds value. */
    public static JsonObject serverRecord(String list, String key, String value) {
        ForumServer server = ForumServer.start();
        // Read under the lock on server.data, the same lock the tests take when they change a
        // record.
        synchronized (server.data) {
            return record(server.data.getAsJsonArray(list), key, value);
        }
    }

    /** The server stand-in's user uid. */
    public static JsonObject serverUser(String uid) {
        return serverRecord("users", "uid", uid);
    }
}
