/*
 * Base class for the screen tests in this package. Before each test it resets Session and clears
 * the FileProvider cache. Tests then reach screens through helpers that click, type or select and
 * then idle the main looper, and through follow(), which builds the next activity from the intent
 * the current one started. Lists, dialogs and spinners are read through their views, while the
 * database helpers open a DatabaseManager on the application and close it after each call.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblHutangPiutang;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;

import org.junit.Before;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

// Drives the app's own screens the way the program joins them: each screen is opened from the intent
// the previous one sent. AsyncTasks run on the calling thread, their results are posted to the main looper.
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    /**
     * Session state is static, so it is reset before each test to no user, HARIAN mode and
     * English; otherwise values from an earlier test would carry over.
     */
    @Before
    public void freshSession() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Session.setUserId("");
        Session.setUserUsername("");
        Session.setUserNama("");
        Session.setMode("HARIAN");
        Session.setBahasa("en");
    }

    // FileProvider keeps the storage roots of the first test that shared a file; each test has its own storage
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The cache is a private static map reached by reflection; clearing it makes FileProvider
        // build its roots again on the next request.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // a StubServer on a free port serving its own temporary folder; http goes to it as the proxy
    public static class StubServerRule extends ExternalResource {
        /**
         * The folder is created in before() and deleted in after(), so each test using the rule
         * starts with an empty server folder.
         */
        private final TemporaryFolder data = new TemporaryFolder();
        private StubServer server;

        @Override
        protected void before() throws Throwable {
            data.create();
            int port;
            // Port 0 lets the system pick a free port; the socket is closed right away so
            // StubServer can bind the same number.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = new StubServer(port, data.getRoot());
            // These standard Java networking properties send plain http requests through the given
            // proxy, so whatever host the app names, its request reaches the stub server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
        }

        @Override
        protected void after() {
            // The properties are cleared so that later tests without the rule don't send their
            // traffic to a closed port.
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            data.delete();
        }

        File file(String name) {
            return new File(data.getRoot(), name);
        }

        /**
         * Lets a test make the server unreachable part way through; after() still runs at the end
         * of the test.
         */
        void stop() {
            server.stop();
        }
    }

    static void idle() {
        // Runs every task already due on the paused main looper, including posted AsyncTask
        // results and click handlers. Tasks delayed into the future wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // opens the screen that `from` started last
    static Activity follow(Activity from) {
        // Idling first lets a startActivity that was posted, rather than called directly, be
        // recorded. getNextStartedActivity removes the intent it returns, so each started screen
        // is followed once; if no screen was started the intent is null and the test fails.
        // setup() brings the new activity to a resumed, visible state.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(View root, int id) {
        // The idle after the click lets work posted by the click handler finish before the test
        // checks the screen.
        root.findViewById(id).performClick();
        idle();
    }

    static void click(Activity screen, int id) {
        // The activity's decor view holds only its own layout; views in a dialog are reached
        // through dialog() instead.
        click(screen.getWindow().getDecorView(), id);
    }

    // clicks the button of `from` and opens the screen it starts
    static Activity open(Activity from, int id) {
        click(from, id);
        return follow(from);
    }

    static void menu(Activity screen, int itemId) {
        // clickMenuItem hands the item id to the activity's options-item handler, and the idle
        // lets posted work finish.
        shadowOf(screen).clickMenuItem(itemId);
        idle();
    }

    /**
     * Any TextWatcher on the field runs during setText, so a reformatted value can be read back at
     * once; no idle follows.
     */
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

    /**
     * Returns one text per view, in the order of the list given.
     */
    static List<String> texts(List<View> views, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(text(view, id));
        }
        return texts;
    }

    static void select(View root, int spinnerId, int position) {
        ((Spinner) root.findViewById(spinnerId)).setSelection(position);
        // The idle lets the callbacks posted by the selection change reach the screen before the
        // next check.
        idle();
    }

    static void select(Activity screen, int spinnerId, int position) {
        select(screen.getWindow().getDecorView(), spinnerId, position);
    }

    @SuppressWarnings("unchecked")
    static void select(Activity screen, int spinnerId, String entry) {
        // getPosition gives -1 when the adapter has no such entry, and the assertion then fails
        // with the entry as its message.
        int position = ((ArrayAdapter<String>) ((Spinner) screen.findViewById(spinnerId)).getAdapter()).getPosition(entry);
        assertTrue(entry, position >= 0);
        select(screen, spinnerId, position);
    }

    // month 1 to 12
    static void pickDate(View opener, int year, int month, int day) {
        opener.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 becomes index 2; the positive button then
        // hands the date to the screen's listener.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickTime(View opener, int hour, int minute) {
        opener.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 0 to 23 scale that updateTime takes.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String toast() {
        // Gives the text of the most recent toast only, so an earlier toast from the same test
        // can't be read here.
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static View dialog() {
        // findViewById on the dialog's decor view reaches the fields of the dialog's own layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // clicks a button of the latest AlertDialog and gives that dialog
    static AlertDialog answer(int button) {
        // The button is one of the DialogInterface button constants; the dialog is returned so the
        // caller can still check whether it closed.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(button).performClick();
        idle();
        return alert;
    }

    // the view of the row at `index` below the list's headers
    static View row(ListView list, int index) {
        // With one header view, index 0 asks the adapter for position 1. A null convertView makes
        // getView build a fresh view from the adapter's current data instead of reusing one on
        // screen.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    static View row(Activity screen, int index) {
        return row((ListView) screen.findViewById(R.id.listView), index);
    }

    static void clickRow(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        // Passes the header-adjusted position and the adapter's id for it, as a tap on that row
        // would, so the screen's item click listener gets the same arguments.
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
        idle();
    }

    static void clickRow(Activity screen, int index) {
        clickRow((ListView) screen.findViewById(R.id.listView), index);
    }

    // clicks the row and gives the dialog it opens
    static View openRow(ListView list, int index) {
        clickRow(list, index);
        return dialog();
    }

    static View openRow(Activity screen, int index) {
        return openRow((ListView) screen.findViewById(R.id.listView), index);
    }

    // the rows between the list's headers and footers
    static List<View> rowViews(ListView list) {
        List<View> rows = new ArrayList<>();
        // A ListView with headers or footers counts them in its adapter's count, so they are
        // subtracted: 8 items with one header and one footer give rows 0 to 5.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    // the index of the row whose R.id.textNama shows `nama`
    static int indexOf(ListView list, String nama) {
        // The first row with that name wins; a missing name fails the test with the name in the
        // message.
        int index = texts(rowViews(list), R.id.textNama).indexOf(nama);
        if (index < 0) {
            throw new AssertionError("no row " + nama);
        }
        return index;
    }

    static int indexOf(Activity screen, String nama) {
        return indexOf((ListView) screen.findViewById(R.id.listView), nama);
    }

    // the transaction names a report lays out, four views per transaction
    static List<String> shownNames(Activity laporan) {
        RelativeLayout layout = laporan.findViewById(R.id.layoutTransaksi);
        List<String> names = new ArrayList<>();
        // Reads children 1, 5, 9 and so on, the second view of each group of four, which holds the
        // transaction name.
        for (int i = 1; i < layout.getChildCount(); i += 4) {
            names.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return names;
    }

    // clicks the main screen's category report button labelled `entry` ("PENGELUARAN ~ Belanja")
    static LaporanByKategoriActivity openCategoryReport(MainActivity main, String entry) {
        LinearLayout buttons = main.findViewById(R.id.layoutLaporanKategori);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // The label must match exactly, and only the first matching button is clicked.
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(entry)) {
                buttons.getChildAt(i).performClick();
                return (LaporanByKategoriActivity) follow(main);
            }
        }
        throw new AssertionError("no button " + entry);
    }

    static void grantStoragePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // lets another app take `intent`
    static void canHandle(Intent intent) {
        // A made-up handler is registered with the package manager, so a lookup for this intent
        // finds another app rather than none.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.office";
        info.activityInfo.name = "com.example.office.Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static ArrayList<ArrayList<Object>> rows(String table, String[] columns, String where) {
        // Opens a separate DatabaseManager on the application and closes it after the read; a null
        // where reads every row.
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        ArrayList<ArrayList<Object>> rows = db.ambilSemuaBaris(table, columns, where, null, null);
        db.close();
        return rows;
    }

    static void insert(String table, String[] columns, String... values) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.insertRow(table, columns, values);
        db.close();
    }

    static void emptyTables(String... tables) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        for (String table : tables) {
            db.emptyTable(table);
        }
        db.close();
    }

    // a transaction at 08:00, linked to the category `kategori` unless that is null
    static void transaction(String user, String tanggal, String nama, String jenis, int jumlah, String kategori) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // The time is fixed at 08:00, and the amount is passed as text like every other value.
        db.insertRow(TblTransaksi.getTABLE(),
                new String[]{TblTransaksi.getTanggal(), TblTransaksi.getJam(), TblTransaksi.getNama(),
                        TblTransaksi.getJenis(), TblTransaksi.getJumlah(), TblTransaksi.getUser()},
                new String[]{tanggal, "08:00", nama, jenis, "" + jumlah, user});
        if (kategori != null) {
            // The newest row, ordered by descending id with a limit of 1, is taken as the one just
            // inserted, and its id links it to the category.
            String id = db.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null,
                    TblTransaksi.getId() + " DESC", "1").get(0).get(TblTransaksi.getIndexId()).toString();
            db.insertRow(TblTransaksiKategori.getTABLE(),
                    new String[]{TblTransaksiKategori.getTransaksi(), TblTransaksiKategori.getKategori()},
                    new String[]{id, kategori});
        }
        db.close();
    }

    static ArrayList<ArrayList<Object>> transactionsNamed(String nama) {
        return rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), TblTransaksi.getNama() + "='" + nama + "'");
    }

    static ArrayList<ArrayList<Object>> transactionsOfType(String jenis) {
        return rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), TblTransaksi.getJenis() + "='" + jenis + "'");
    }

    // the category of the first transaction named `nama`, which has exactly one category link
    static Object categoryOf(String nama) {
        // Only the first transaction with that name is checked, and the assertion fails if it has
        // no category link or several.
        Object id = transactionsNamed(nama).get(0).get(TblTransaksi.getIndexId());
        ArrayList<ArrayList<Object>> links = rows(TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(),
                TblTransaksiKategori.getTransaksi() + "='" + id + "'");
        assertEquals(1, links.size());
        return links.get(0).get(TblTransaksiKategori.getIndexKategori());
    }

    // the stored value of the setting `id`, null when there is none
    static String setting(String id) {
        ArrayList<ArrayList<Object>> found = rows(TblSetting.getTABLE(), TblSetting.getRows(), "id='" + id + "'");
        // When there is no row the result is null, not an empty string.
        return found.isEmpty() ? null : found.get(0).get(TblSetting.getIndexNilai()).toString();
    }

    // jenis HUTANG or PIUTANG
    static ArrayList<ArrayList<Object>> debtsOrReceivables(String jenis) {
        return rows(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), TblHutangPiutang.getJenis() + "='" + jenis + "'");
    }

    // fills and saves the open debt or receivable form
    static void fillDebtOrReceivable(String nama, String keterangan, String jumlah) {
        // dialog() is asked again on each line, so every field belongs to whatever dialog is
        // latest at that moment.
        type(dialog(), R.id.textNama, nama);
        type(dialog(), R.id.textKeterangan, keterangan);
        type(dialog(), R.id.textJumlah, jumlah);
        click(dialog(), R.id.btnSimpan);
    }

    // fills and saves the open payment form
    static void fillPayment(String nama, String jumlah) {
        type(dialog(), R.id.textNama, nama);
        type(dialog(), R.id.textJumlah, jumlah);
        click(dialog(), R.id.btnSimpan);
    }

    // main -> the debt or receivable list of `button` -> new entry "Andi" of 1.000.000 -> its detail screen
    static Activity newDebtOrReceivableDetail(MainActivity main, int button) {
        Activity list = open(main, button);
        // The fab opens the form and saving adds the entry, which is then expected at row 0; that
        // holds when the list was empty before.
        click(list, R.id.fab);
        fillDebtOrReceivable("Andi", "Pinjam motor", "1000000");
        clickRow(list, 0);
        return follow(list);
    }

    // opens SplashActivity, lets the splash time pass and opens the screen it leads to
    static Activity start() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // idleFor moves the looper clock ahead four seconds, so the splash's delayed task runs
        // before the screen it started is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return follow(splash);
    }

    // the start: the splash screen leads to the login screen when no user is remembered
    static LoginActivity login() {
        // The cast fails if the splash opened any other screen, as it would with a user already
        // remembered.
        return (LoginActivity) start();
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
        // The password and confirmation match, so registration goes through and opens the main
        // screen.
        return (MainActivity) open(fillRegister(login, "budi", "rahasia", "rahasia"), R.id.btnRegister);
    }

    static MainActivity registered() {
        // Each call goes through splash, login and register anew.
        return register(login());
    }
}
