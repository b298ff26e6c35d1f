package com.landenia.bwi.catatankeuangan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

// Drives the app's own screens the way the program joins them: each screen is opened from the intent
// the previous one sent. AsyncTasks run on the calling thread, their results are posted to the main looper.
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    @Before
    public void freshSession() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Session.setUserId("");
        Session.setUserUsername("");
        Session.setUserNama("");
        Session.setMode("HARIAN");
        Session.setBahasa("en");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // opens the screen that `from` started last
    static Activity follow(Activity from) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    // clicks the button of `from` and opens the screen it starts
    static Activity open(Activity from, int id) {
        click(from, id);
        return follow(from);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    static ArrayList<ArrayList<Object>> rows(String table, String[] columns, String where) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        ArrayList<ArrayList<Object>> rows = db.ambilSemuaBaris(table, columns, where, null, null);
        db.close();
        return rows;
    }

    // the start: the splash screen leads to the login screen when no user is remembered
    static LoginActivity login() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return (LoginActivity) follow(splash);
    }

    static RegisterActivity fillRegister(LoginActivity login, String username, String password, String konfirmasi) {
        RegisterActivity register = (RegisterActivity) open(login, R.id.btnRegister);
        type(register, R.id.nama, "Budi");
        type(register, R.id.username, username);
        type(register, R.id.password, password);
        type(register, R.id.konfirmasi, konfirmasi);
        type(register, R.id.textPertanyaan, "Nama kucing?");
        type(register, R.id.textJawaban, "Kitty");
        return register;
    }

    // registers user "budi" with password "rahasia" from the login screen and lands on the main screen
    static MainActivity register(LoginActivity login) {
        return (MainActivity) open(fillRegister(login, "budi", "rahasia", "rahasia"), R.id.btnRegister);
    }

    static MainActivity registered() {
        return register(login());
    }
}
