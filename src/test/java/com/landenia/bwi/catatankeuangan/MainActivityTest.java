/*
 * Exercises the main menu screen. Each menu button must open its screen, whose ad view shows
 * unless the static Session.isPro is set. The category report entries come from both category
 * tables plus fixed HUTANG and PIUTANG entries. Default expense categories are seeded only into an
 * empty table, and the transaction mode is read from the settings table at start. restart()
 * reopens the app from the splash screen with a fresh session, so a test can check what a second
 * start does with the data the first left.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblSetting;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainActivityTest extends AppDriver {
    @Rule
    public final StubServerRule server = new StubServerRule();

    // the remembered user's next start: Splash -> Main
    private MainActivity restart() {
        freshSession();
        return (MainActivity) start();
    }

    /**
     * Collects each child's label, assuming every child of the report layout is a Button; any
     * other child type would throw ClassCastException.
     */
    private static List<String> entries(MainActivity main) {
        LinearLayout layout = main.findViewById(R.id.layoutLaporanKategori);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((Button) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void everyButtonOpensItsScreenAndItsAdShowsWhileNotPro() {
        MainActivity main = registered();
        Object[][] screens = {
                {R.id.btnPengeluaran, PengeluaranActivity.class}, {R.id.btnKategori, KategoriActivity.class},
                {R.id.btnAnggaran, AnggaranActivity.class}, {R.id.btnRencana, RencanaBelanjaActivity.class},
                {R.id.btnHutang, HutangActivity.class}, {R.id.btnPiutang, PiutangActivity.class},
                {R.id.btnLaporan, LaporanActivity.class}, {R.id.btnLaporanBulanan, LaporanBulananActivity.class},
                {R.id.btnProfil, ProfilActivity.class}, {R.id.btnSetting, SettingActivity.class},
                {R.id.btnAbout, AboutActivity.class}, {R.id.btnApps, AppsActivity.class}};
        for (Object[] screen : screens) {
            Activity opened = open(main, (Integer) screen[0]);
            assertEquals(screen[1], opened.getClass());
            assertEquals(View.VISIBLE, opened.findViewById(R.id.adView).getVisibility());
        }
        // isPro is shared static state, so finally restores false even if the assertion fails,
        // keeping later tests on the non-pro default.
        Session.isPro = true;
        try {
            assertEquals(View.GONE, open(main, R.id.btnPengeluaran).findViewById(R.id.adView).getVisibility());
        } finally {
            Session.isPro = false;
        }
    }

    @Test
    public void categoryEntriesCarryTypeAndNameToTheReportTitle() {
        // The income category is inserted before the main screen is built so it appears among the
        // entries.
        insert(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), new String[]{"50", "Gaji", "3"});
        MainActivity main = registered();
        // One income category, ten default expense categories and the fixed PIUTANG and HUTANG
        // entries: thirteen in all.
        List<String> expected = new ArrayList<>(Arrays.asList("PEMASUKAN ~ Gaji", "PEMASUKAN ~ PIUTANG",
                "PENGELUARAN ~ Makan Dan Minum", "PENGELUARAN ~ Belanja", "PENGELUARAN ~ Transportasi",
                "PENGELUARAN ~ Hiburan", "PENGELUARAN ~ Kesehatan", "PENGELUARAN ~ Pendidikan", "PENGELUARAN ~ Ibadah",
                "PENGELUARAN ~ Keluarga", "PENGELUARAN ~ Teman", "PENGELUARAN ~ Lain-Lain", "PENGELUARAN ~ HUTANG"));
        List<String> actual = entries(main);
        // Both lists are sorted so the check ignores the order in which the screen lays out the
        // entries.
        Collections.sort(expected);
        Collections.sort(actual);
        assertEquals(expected, actual);

        String[][] cases = {{"PEMASUKAN", "Gaji"}, {"PEMASUKAN", "PIUTANG"}, {"PENGELUARAN", "Belanja"}, {"PENGELUARAN", "HUTANG"}};
        for (String[] c : cases) {
            LaporanByKategoriActivity laporan = openCategoryReport(main, c[0] + " ~ " + c[1]);
            Intent intent = laporan.getIntent();
            // The label is split at " ~ " into the tipe and kategori extras, and the title shows
            // the kategori.
            assertEquals(c[0], intent.getStringExtra("tipe"));
            assertEquals(c[1], intent.getStringExtra("kategori"));
            assertEquals(c[1], text(laporan, R.id.textJudul));
        }
    }

    @Test
    public void startsTheReminderAndFillsExpenseCategoriesOnlyWhenEmpty() {
        MainActivity main = registered();
        // The reminder service is the next service the main screen started.
        assertEquals(CKeuanganService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        ArrayList<ArrayList<Object>> kategori = rows(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(), null);
        // Ten default expense categories, ids 1 to 10 in row order.
        assertEquals(10, kategori.size());
        assertEquals("1", kategori.get(0).get(TblKategoriPengeluaran.getIndexId()).toString());
        assertEquals("Makan Dan Minum", kategori.get(0).get(TblKategoriPengeluaran.getIndexNama()));
        assertEquals("10", kategori.get(9).get(TblKategoriPengeluaran.getIndexId()).toString());
        assertEquals("Lain-Lain", kategori.get(9).get(TblKategoriPengeluaran.getIndexNama()));

        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Deletes every expense category except id 2 so the table is not empty; the restart must
        // then leave it at that one row instead of refilling it.
        db.deleteRow(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getId() + "!='2'");
        db.close();
        restart();
        assertEquals(1, rows(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(), null).size());
    }

    @Test
    public void modeIsTakenFromTheModeTransaksiSetting() {
        registered();
        // With no Mode Transaksi row the mode is HARIAN; a row inserted before the restart makes
        // its value the session mode.
        assertEquals("HARIAN", Session.getMode());
        insert(TblSetting.getTABLE(), TblSetting.getRows(), new String[]{"Mode Transaksi", "PERIODE"});
        restart();
        assertEquals("PERIODE", Session.getMode());
    }
}
