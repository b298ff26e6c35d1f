/*
 * Covers the budget screen: a month spinner, a list of categories whose rows open an amount form,
 * and a total label, all backed by one TblAnggaran row per category and month. The tests type
 * amounts, check the display with thousands separators, and read the table directly to see what
 * was stored.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.landenia.bwi.catatankeuangan.database.TblAnggaran;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class AnggaranActivityTest extends AppDriver {
    private static void setBudget(AnggaranActivity screen, String name, String amount) {
        View form = openRow(screen, indexOf(screen, name));
        type(form, R.id.textAnggaran, amount);
        click(form, R.id.btnSimpan);
    }

    /**
     * Spinner positions are zero-based months, so January is position 0.
     */
    private static int currentMonth(AnggaranActivity screen) {
        return ((Spinner) screen.findViewById(R.id.spinnerBulan)).getSelectedItemPosition();
    }

    private static ArrayList<ArrayList<Object>> budgets() {
        return rows(TblAnggaran.getTABLE(), TblAnggaran.getRows(), null);
    }

    @Test
    public void budgetIsSetForTheChosenMonthAndListedWithTheTotal() {
        AnggaranActivity anggaran = (AnggaranActivity) open(registered(), R.id.btnAnggaran);
        int now = currentMonth(anggaran);
        // The screen opens on the current month; getBulanOnlyInt gives 1 to 12, one more than the
        // position.
        assertEquals(new Waktu().getBulanOnlyInt() - 1, now);
        assertEquals("0", text(anggaran, R.id.textTotalAnggaran));
        // Adding six months always gives a different month and wraps around the year: position 9
        // gives 15 % 12 = 3.
        int other = (now + 6) % 12;
        select(anggaran, R.id.spinnerBulan, other);
        String name = new Waktu().getNamaBulan(other + 1, Session.getBahasa());
        assertTrue(text(anggaran, R.id.textJudul).contains(name));

        View form = openRow(anggaran, indexOf(anggaran, "Belanja"));
        assertEquals("Belanja", text(form, R.id.textNama));
        type(form, R.id.textAnggaran, "1500000");
        // The field reformats while text is typed, yet the table later holds the plain digits
        // "1500000".
        assertEquals("1.500.000", text(form, R.id.textAnggaran));
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals("1.500.000", text(row(anggaran, indexOf(anggaran, "Belanja")), R.id.textAnggaran));
        assertEquals("0", text(row(anggaran, indexOf(anggaran, "Teman")), R.id.textAnggaran));
        assertEquals("1.500.000", text(anggaran, R.id.textTotalAnggaran));
        ArrayList<ArrayList<Object>> budgets = budgets();
        assertEquals(1, budgets.size());
        assertEquals("2", budgets.get(0).get(TblAnggaran.getIndexKategori()).toString());
        // The stored month is one-based, one more than the spinner position chosen.
        assertEquals(String.valueOf(other + 1), budgets.get(0).get(TblAnggaran.getIndexBulan()).toString());
        assertEquals("1500000", budgets.get(0).get(TblAnggaran.getIndexAnggaran()).toString());

        // Budgets belong to their month, so going back to the current month shows nothing set and
        // a total of 0.
        select(anggaran, R.id.spinnerBulan, now);
        assertEquals("0", text(row(anggaran, indexOf(anggaran, "Belanja")), R.id.textAnggaran));
        assertEquals("0", text(anggaran, R.id.textTotalAnggaran));
    }

    @Test
    public void changedBudgetReplacesTheOldOneAndTheTotalSumsAllCategories() {
        AnggaranActivity anggaran = (AnggaranActivity) open(registered(), R.id.btnAnggaran);
        setBudget(anggaran, "Belanja", "1500000");
        setBudget(anggaran, "Makan Dan Minum", "750000");
        // The total adds across categories: 1.500.000 + 750.000 = 2.250.000.
        assertEquals("2.250.000", text(anggaran, R.id.textTotalAnggaran));

        // A second budget for the same category and month overwrites the first: the total becomes
        // 2.000.000 + 750.000 = 2.750.000, and the table still holds two rows.
        setBudget(anggaran, "Belanja", "2000000");
        assertEquals("2.000.000", text(row(anggaran, indexOf(anggaran, "Belanja")), R.id.textAnggaran));
        assertEquals("2.750.000", text(anggaran, R.id.textTotalAnggaran));
        assertEquals(2, budgets().size());
    }

    @Test
    public void emptyAmountIsRefused() {
        AnggaranActivity anggaran = (AnggaranActivity) open(registered(), R.id.btnAnggaran);
        // On an empty amount the form stays open and nothing is written.
        setBudget(anggaran, "Belanja", "");
        assertEquals(string(R.string.masukkan_jumlah_anggaran), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, budgets().size());
        assertEquals("0", text(anggaran, R.id.textTotalAnggaran));
    }
}
