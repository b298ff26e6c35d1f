/*
 * Tests the settings screen opened from the main screen. Theme, remembered user, reminder,
 * language, budget alert and transaction mode are each changed through the UI, then read back from
 * the setting table, the session or a reopened screen. Backup writes a timestamped .msapp file
 * into a CatatanKeuangan folder under public Pictures, and Load, or a file picked through the
 * chooser, restores the database from it; snapshot() compares table contents before and after.
 * Further tests cover backups that cannot be written or read, sharing a backup through the
 * FileProvider, and the two reset buttons, which differ in which tables they empty.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.landenia.bwi.catatankeuangan.database.TblAnggaran;
import com.landenia.bwi.catatankeuangan.database.TblHutangPiutang;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblRencanaBelanja;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;
import com.landenia.bwi.catatankeuangan.database.TblUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingActivityTest extends AppDriver {
    /**
     * The nine tables checked after a full data reset, each name held in a one-element array.
     */
    private static final String[][] TABLES = {
            {TblTransaksi.getTABLE()}, {TblTransaksiKategori.getTABLE()}, {TblAnggaran.getTABLE()},
            {TblHutangPiutang.getTABLE()}, {TblRencanaBelanja.getTABLE()}, {TblKategoriPemasukan.getTABLE()},
            {TblKategoriPengeluaran.getTABLE()}, {TblSetting.getTABLE()}, {TblUser.getTABLE()}};

    /**
     * Backups are written to this folder and Load reads from it.
     */
    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CatatanKeuangan");
    }

    /**
     * Adds a 25000 expense for the logged-in user on a fixed date in category 1.
     */
    private static void spend(String nama) {
        transaction(Session.getUserId(), "2026-03-01", nama, "PENGELUARAN", 25000, "1");
    }

    private static void emptyTransactions() {
        emptyTables(TblTransaksi.getTABLE(), TblTransaksiKategori.getTABLE());
    }

    /**
     * Only the id column is read, so any table that has one can be counted.
     */
    private static int count(String table) {
        return rows(table, new String[]{"id"}, null).size();
    }

    /**
     * Each row becomes its table name followed by its values, and sorting makes the comparison
     * independent of row order; settings and users are included, so a restore that skips them
     * shows up as a difference.
     */
    private static List<String> snapshot() {
        List<String> all = new ArrayList<>();
        String[][] tables = {{TblTransaksi.getTABLE()}, {TblTransaksiKategori.getTABLE()}, {TblKategoriPengeluaran.getTABLE()}, {TblSetting.getTABLE()}, {TblUser.getTABLE()}};
        String[][] columns = {TblTransaksi.getRows(), TblTransaksiKategori.getRows(), TblKategoriPengeluaran.getRows(), TblSetting.getRows(), TblUser.getRows()};
        for (int t = 0; t < tables.length; t++) {
            for (ArrayList<Object> row : rows(tables[t][0], columns[t], null)) {
                all.add(tables[t][0] + row);
            }
        }
        Collections.sort(all);
        return all;
    }

    /**
     * Presses Open, checks that it asks a chooser for ACTION_GET_CONTENT, then answers that
     * request with the file's URI as if the user had picked it.
     */
    private static void choose(SettingActivity setting, File file) {
        click(setting, R.id.btnOpen);
        Intent request = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(setting).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void chosenThemeIsUsedByScreensOpenedAfterwards() {
        MainActivity main = registered();
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        // Each theme name is paired with the colorPrimary it must resolve to in a screen opened
        // afterwards.
        String[] themes = {"MERAH", "UNGU", "BIRU", "HIJAU", "KUNING", "OREN"};
        int[] colors = {0xFFF44336, 0xFF9C27B0, 0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFFF9800};
        for (int i = 0; i < themes.length; i++) {
            // The spinner lists OREN at position 0, so (i + 1) % 6 walks positions 1 to 5 for
            // MERAH to KUNING, then wraps to 0 for OREN.
            select(setting, R.id.spinnerTheme, (i + 1) % themes.length);
            assertEquals(themes[i], ((Spinner) setting.findViewById(R.id.spinnerTheme)).getSelectedItem());
            assertEquals("Restart aplikasi untuk melihat hasilnya", alertMessage());
            answer(DialogInterface.BUTTON_POSITIVE);

            Activity pengeluaran = open(main, R.id.btnPengeluaran);
            TypedValue color = new TypedValue();
            assertTrue(pengeluaran.getTheme().resolveAttribute(R.attr.colorPrimary, color, true));
            assertEquals(themes[i], colors[i], color.data);
        }
        // Position 5 is KUNING, and a reopened settings screen must come back with it selected, so
        // the choice was stored.
        select(setting, R.id.spinnerTheme, 5);
        answer(DialogInterface.BUTTON_POSITIVE);
        setting = (SettingActivity) open(main, R.id.btnSetting);
        assertEquals("KUNING", ((Spinner) setting.findViewById(R.id.spinnerTheme)).getSelectedItem());
    }

    @Test
    public void rememberedUserOrNoneDecidesWhereTheAppStarts() {
        LoginActivity login = login();
        register(login);
        // A second user registered after budi becomes the logged-in one, so the user spinner
        // starts on Ani.
        RegisterActivity register = fillRegister(login, "ani", "sandi", "sandi");
        type(register, R.id.nama, "Ani");
        MainActivity main = (MainActivity) open(register, R.id.btnRegister);
        String budiId = rows(TblUser.getTABLE(), TblUser.getRows(), "username='budi'").get(0).get(TblUser.getIndexId()).toString();

        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        Spinner users = (Spinner) setting.findViewById(R.id.spinnerUser);
        assertEquals("Ani", users.getSelectedItem());
        // Position 0 means no remembered user; choosing it stores TIDAK, and a restart with a
        // fresh session lands on login.
        assertEquals(string(R.string.tidak), users.getItemAtPosition(0));
        select(setting, R.id.spinnerUser, 0);
        assertEquals("TIDAK", setting("Login Otomatis"));
        freshSession();
        assertEquals(LoginActivity.class, start().getClass());

        // Position 1 is Budi: auto-login turns back to YA and the User setting takes budi's id, so
        // a restart logs in budi even though Ani registered last.
        select(setting, R.id.spinnerUser, 1);
        assertEquals("Budi", users.getSelectedItem());
        assertEquals("YA", setting("Login Otomatis"));
        assertEquals(budiId, setting("User"));
        freshSession();
        assertEquals(MainActivity.class, start().getClass());
        assertEquals("budi", Session.getUserUsername());
    }

    @Test
    public void reminderHourOrOffIsStored() {
        MainActivity main = registered();
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        // Position 8 is stored as 08:00, and position 0 is stored as MATI.
        select(setting, R.id.spinnerReminder, 8);
        assertEquals("08:00", setting("Reminder"));

        setting = (SettingActivity) open(main, R.id.btnSetting);
        assertEquals("08:00", ((Spinner) setting.findViewById(R.id.spinnerReminder)).getSelectedItem());
        select(setting, R.id.spinnerReminder, 0);
        assertEquals("MATI", setting("Reminder"));
        // Changing the reminder rewrites the single Reminder row instead of adding another.
        assertEquals(1, rows(TblSetting.getTABLE(), TblSetting.getRows(), "id='Reminder'").size());
    }

    @Test
    public void languageIsStoredAndARestartIsOffered() {
        MainActivity main = registered();
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        // Indonesian is selected for a new user.
        assertTrue(((RadioButton) setting.findViewById(R.id.radioId)).isChecked());

        click(setting, R.id.radioEn);
        assertEquals("en", setting("Bahasa"));
        assertEquals("en", Session.getBahasa());
        // The restart prompt is shown in both languages at once.
        assertEquals("Restart application now?\nMuat ulang aplikasi sekarang?", alertMessage());
        // Declining the restart closes the dialog but leaves the settings screen running, while
        // the stored language still takes effect on the next start.
        assertFalse(answer(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertFalse(setting.isFinishing());
        assertEquals("Delete all transactions?", resetQuestionAfterRestart());

        setting = (SettingActivity) open(main, R.id.btnSetting);
        assertTrue(((RadioButton) setting.findViewById(R.id.radioEn)).isChecked());
        click(setting, R.id.radioId);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("in", setting("Bahasa"));
        assertEquals("in", Session.getBahasa());
        assertEquals("Hapus semua transaksi?", resetQuestionAfterRestart());
    }

    // starts the app again and gives the question its Settings screen asks before a reset, as shown
    private static String resetQuestionAfterRestart() {
        SettingActivity setting = (SettingActivity) open(start(), R.id.btnSetting);
        click(setting, R.id.btnReset);
        String question = alertMessage();
        answer(DialogInterface.BUTTON_NEGATIVE);
        return question;
    }

    @Test
    public void budgetAlertAndModeAreStored() {
        MainActivity main = registered();
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        // A new user starts with the budget alert off and daily transaction mode.
        assertTrue(((RadioButton) setting.findViewById(R.id.radioAlertNo)).isChecked());
        assertTrue(((RadioButton) setting.findViewById(R.id.radioModeHarian)).isChecked());
        click(setting, R.id.radioAlertYes);
        click(setting, R.id.radioModePeriode);
        assertEquals("YES", setting("Alert Anggaran"));
        assertEquals("PERIODE", setting("Mode Transaksi"));
        // The mode is copied into the session at once, besides being stored.
        assertEquals("PERIODE", Session.getMode());

        setting = (SettingActivity) open(main, R.id.btnSetting);
        assertTrue(((RadioButton) setting.findViewById(R.id.radioAlertYes)).isChecked());
        assertTrue(((RadioButton) setting.findViewById(R.id.radioModePeriode)).isChecked());
        click(setting, R.id.radioAlertNo);
        click(setting, R.id.radioModeHarian);
        assertEquals("NO", setting("Alert Anggaran"));
        assertEquals("HARIAN", setting("Mode Transaksi"));
        assertEquals("HARIAN", Session.getMode());
    }

    @Test
    public void backupIsEncryptedAndLoadGivesBackTheSameRows() throws Exception {
        MainActivity main = registered();
        spend("Makan siang");
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        List<String> before = snapshot();
        // No backup exists yet, so the file label is empty.
        assertEquals("", text(setting, R.id.textFile));

        click(setting, R.id.btnBackup);
        assertEquals("Backup database selesai", toast());
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        // The name carries the date and time of the backup and ends in .msapp.
        assertTrue(files[0].getName(), files[0].getName().matches("catatankeuangan_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.msapp"));
        assertEquals(files[0].getName(), text(setting, R.id.textFile));
        String content = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // Neither SQL keywords nor the transaction name appear in the file, so its contents are
        // not plain text.
        assertFalse(content.contains("INSERT"));
        assertFalse(content.contains("Makan siang"));

        // The data is changed in three ways: the old expense is removed, a new one is added and an
        // extra setting row is inserted.
        emptyTransactions();
        spend("Bensin");
        insert(TblSetting.getTABLE(), TblSetting.getRows(), "Email", "budi@mail.example");
        click(setting, R.id.btnLoad);
        assertEquals("Load database selesai", toast());
        // Load must undo all three changes, including removing the Email row that did not exist
        // when the backup was made.
        assertEquals(before, snapshot());
    }

    @Test
    public void backupAndLoadKeepANameWithAnApostropheOrASemicolon() {
        MainActivity main = registered();
        // An apostrophe and a semicolon in transaction names must survive backup and load
        // unchanged.
        spend("Infaq Jum'at");
        spend("Bensin; oli");
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        List<String> before = snapshot();
        click(setting, R.id.btnBackup);
        emptyTransactions();
        click(setting, R.id.btnLoad);
        assertEquals(before, snapshot());
    }

    @Test
    public void loadTakesTheNewestBackup() throws Exception {
        MainActivity main = registered();
        spend("Makan siang");
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        click(setting, R.id.btnBackup);
        // The first backup is renamed to an older timestamp, so the second backup is surely the
        // newer one.
        File old = new File(folder(), "catatankeuangan_2020-01-01_00-00-00.msapp");
        assertTrue(folder().listFiles()[0].renameTo(old));

        spend("Bensin");
        List<String> newest = snapshot();
        click(setting, R.id.btnBackup);
        emptyTransactions();
        File[] files = folder().listFiles();
        assertEquals(2, files.length);
        // listFiles gives no order, so the newest backup is whichever file is not the renamed one.
        String newestName = files[0].equals(old) ? files[1].getName() : files[0].getName();

        setting = (SettingActivity) open(main, R.id.btnSetting);
        // A reopened screen names the newest backup, and Load restores its rows instead of those
        // in the older file.
        assertEquals(newestName, text(setting, R.id.textFile));
        click(setting, R.id.btnLoad);
        assertEquals(newest, snapshot());
    }

    @Test
    public void restoresAChosenMsappFileOnlyAfterYes() throws Exception {
        MainActivity main = registered();
        spend("Makan siang");
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        List<String> before = snapshot();
        click(setting, R.id.btnBackup);
        // The backup is moved to Downloads under a new .msapp name, and a .txt copy with identical
        // bytes is placed beside it.
        File chosen = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "simpanan.msapp");
        chosen.getParentFile().mkdirs();
        Files.move(folder().listFiles()[0].toPath(), chosen.toPath());
        File plain = new File(chosen.getParentFile(), "simpanan.txt");
        Files.copy(chosen.toPath(), plain.toPath());
        emptyTransactions();
        spend("Bensin");
        List<String> changed = snapshot();

        choose(setting, plain);
        // The .txt copy is refused on its extension alone, and the data is left as it was.
        assertEquals("Format File Harus .msapp", toast());
        assertEquals(changed, snapshot());

        choose(setting, chosen);
        // A .msapp file first asks for confirmation, showing its path, and answering No keeps the
        // changed data.
        assertEquals("Restore Data Dari File Berikut?\n" + chosen.getPath(), alertMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(changed, snapshot());

        choose(setting, chosen);
        // The positive button carries the app's yes string, and pressing it restores the rows from
        // the backup.
        assertEquals(string(R.string.ya), ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Load database selesai", toast());
        assertEquals(before, snapshot());
    }

    @Test
    public void aBackupThatCannotBeWrittenOrReadIsToldAndTheDataStays() throws Exception {
        MainActivity main = registered();
        spend("Makan siang");
        // A plain file sitting where the backup folder should be makes the backup write fail.
        folder().getParentFile().mkdirs();
        assertTrue(folder().createNewFile());
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        List<String> before = snapshot();
        click(setting, R.id.btnBackup);
        assertEquals("Backup database gagal", toast());

        // The folder comes back holding a single .msapp file whose bytes are not a backup, so Load
        // finds it and fails.
        assertTrue(folder().delete() && folder().mkdirs());
        Files.write(new File(folder(), "catatankeuangan_2026-01-01_00-00-00.msapp").toPath(), "rusak".getBytes("UTF-8"));
        setting = (SettingActivity) open(main, R.id.btnSetting);
        click(setting, R.id.btnLoad);
        assertEquals("Load database gagal", toast());
        // Neither failure changed the data.
        assertEquals(before, snapshot());

        click(setting, R.id.btnOpen);
        Intent request = shadowOf(setting).getNextStartedActivityForResult().intent;
        // This content URI cannot be read, so a load error is shown and no restore question
        // appears.
        shadowOf(setting).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://tidak.ada/simpanan.msapp")));
        idle();
        assertEquals("Load data gagal", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sendsTheBackupThroughTheFileProvider() throws Exception {
        // as on a device: the public Pictures folder lies inside the external storage root that provider_paths names
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        SettingActivity setting = (SettingActivity) open(registered(), R.id.btnSetting);
        click(setting, R.id.btnKirim);
        // With no backup yet, sending starts nothing.
        assertNull(shadowOf(setting).getNextStartedActivity());

        click(setting, R.id.btnBackup);
        File backup = folder().listFiles()[0];
        click(setting, R.id.btnKirim);
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream is a content URI from the app's provider
        // authority, pointing at the backup inside the CatatanKeuangan folder.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.landenia.bwi.catatankeuangan.provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/CatatanKeuangan/" + backup.getName()));
        // Querying that URI through the content resolver returns the file's display name and byte
        // size.
        try (Cursor shared = setting.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(backup.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(backup.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void resetTransactionsKeepsCategoriesAfterYesOnly() {
        MainActivity main = registered();
        spend("Makan siang");
        // One row goes into each table the reset must clear, plus an income category that it must
        // keep.
        insert(TblAnggaran.getTABLE(), TblAnggaran.getRows(), "1", "1", "2026-03", "500000");
        insert(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), "1", "2026-03-01", "10:00", "Andi", "-", "HUTANG", "100000", Session.getUserId());
        insert(TblRencanaBelanja.getTABLE(), TblRencanaBelanja.getRows(), "1", "2026-03", "Sepatu", "0");
        insert(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), "1", "Gaji", "0");
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);

        click(setting, R.id.btnReset);
        assertEquals(string(R.string.pesan_reset), alertMessage());
        // Answering No leaves the expense in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(TblTransaksi.getTABLE()));

        click(setting, R.id.btnReset);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reset data transaksi selesai", toast());
        // Yes empties TblTransaksi, TblTransaksiKategori, TblAnggaran, TblHutangPiutang and
        // TblRencanaBelanja.
        for (String table : new String[]{TblTransaksi.getTABLE(), TblTransaksiKategori.getTABLE(), TblAnggaran.getTABLE(), TblHutangPiutang.getTABLE(), TblRencanaBelanja.getTABLE()}) {
            assertEquals(table, 0, count(table));
        }
        // The test inserts no expense categories, so the 10 that remain are those present after
        // registration; the inserted income category and the user also stay.
        assertEquals(10, count(TblKategoriPengeluaran.getTABLE()));
        assertEquals(1, count(TblKategoriPemasukan.getTABLE()));
        assertEquals(1, count(TblUser.getTABLE()));
    }

    @Test
    public void resetAllDataRemovesCategoriesButKeepsUsersAndSettings() {
        MainActivity main = registered();
        spend("Makan siang");
        insert(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), "1", "Gaji", "0");
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);

        click(setting, R.id.btnResetData);
        assertEquals(string(R.string.pesan_resetdata), alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reset data selesai", toast());
        // Only the user and setting tables still hold rows, so the remembered login stays YA.
        for (String[] table : TABLES) {
            boolean kept = table[0].equals(TblUser.getTABLE()) || table[0].equals(TblSetting.getTABLE());
            assertEquals(table[0], kept, count(table[0]) > 0);
        }
        assertEquals("YA", setting("Login Otomatis"));
    }
}
