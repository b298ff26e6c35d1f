/*
 * Exercises the shopping-plan screen reached from the main screen: plans are added through its
 * floating button dialog, filtered by the year and month spinners, realised into expense
 * transactions and deleted by long press. Small helpers wrap each gesture. listed() reads back
 * what the list shows as name/status strings, while plansStored() and the AppDriver queries check
 * the database side. Realising stores a PENGELUARAN transaction tied to the chosen category and
 * turns the plan status from 0 to 1. After that, opening the row brings up no form.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblRencanaBelanja;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RencanaBelanjaActivityTest extends AppDriver {
    /**
     * Registers, opens the plan screen from the main screen, then calls idle() so that work queued
     * while the screen opens has run before the list is read.
     */
    private static RencanaBelanjaActivity plans() {
        RencanaBelanjaActivity screen = (RencanaBelanjaActivity) open(registered(), R.id.btnRencana);
        idle();
        return screen;
    }

    /**
     * The year is set before the month, and the month is 1-based: month 3 selects spinner position
     * 2.
     */
    private static void month(RencanaBelanjaActivity screen, int month, String year) {
        select(screen, R.id.spinnerTahun, year);
        select(screen, R.id.spinnerBulan, month - 1);
    }

    private static void addPlan(RencanaBelanjaActivity screen, String rencana) {
        click(screen, R.id.fab);
        View form = dialog();
        type(form, R.id.rencana, rencana);
        click(form, R.id.btnSimpan);
    }

    /**
     * Each row becomes name/status, so an unrealised plan reads as "Beli kado/" with an empty
     * status text.
     */
    private static List<String> listed(RencanaBelanjaActivity screen) {
        List<String> plans = new ArrayList<>();
        for (View row : rowViews(screen.findViewById(R.id.listView))) {
            plans.add(text(row, R.id.textRencana) + "/" + text(row, R.id.textStatus));
        }
        return plans;
    }

    /**
     * Every call picks the same date and time, so two realisations get identical timestamps;
     * kategori is a spinner position, not a category id.
     */
    private static void realise(RencanaBelanjaActivity screen, int position, String jumlah, int kategori) {
        View form = openRow(screen, position);
        type(form, R.id.jumlah, jumlah);
        select(form, R.id.kategori, kategori);
        pickDate(form.findViewById(R.id.btnKalender), 2025, 6, 1);
        pickTime(form.findViewById(R.id.btnJam), 10, 0);
        click(form, R.id.btnSimpan);
    }

    private static ArrayList<ArrayList<Object>> plansStored() {
        return rows(TblRencanaBelanja.getTABLE(), TblRencanaBelanja.getRows(), null);
    }

    @Test
    public void addedPlanIsListedUnderItsMonthAndYear() {
        RencanaBelanjaActivity screen = plans();
        addPlan(screen, "Beli kado");
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals(Arrays.asList("Beli kado/"), listed(screen));
        // A plan added without touching the spinners is filed under the current year and month.
        assertEquals(new Waktu().getTahunOnly() + "-" + new Waktu().getBulanOnly(), plansStored().get(0).get(TblRencanaBelanja.getIndexBulan()));

        // In March 2025 the list starts empty, and a plan added now is filed under that month
        // instead of today's.
        month(screen, 3, "2025");
        assertEquals(Arrays.asList(), listed(screen));
        addPlan(screen, "Beli beras");
        assertEquals(Arrays.asList("Beli beras/"), listed(screen));
        ArrayList<Object> beras = plansStored().get(1);
        // The month is stored zero-padded, for example 2025-03.
        assertEquals("2025-03", beras.get(TblRencanaBelanja.getIndexBulan()));
        // Status 0 marks a plan that has not been realised yet.
        assertEquals("0", beras.get(TblRencanaBelanja.getIndexStatus()));
        // Neither another month of the same year nor the same month of another year lists the
        // March 2025 plan.
        month(screen, 4, "2025");
        assertEquals(Arrays.asList(), listed(screen));
        month(screen, 3, "2024");
        assertEquals(Arrays.asList(), listed(screen));
    }

    @Test
    public void realisingAPlanRecordsAnExpenseInTheChosenCategory() {
        RencanaBelanjaActivity screen = plans();
        addPlan(screen, "Beli beras");
        View form = openRow(screen, 0);
        // Kept so the test can later prove that reopening a realised row shows no new dialog.
        Dialog realisation = ShadowDialog.getLatestDialog();
        assertEquals("Beli beras", text(form, R.id.nama));
        type(form, R.id.jumlah, "125000");
        // The amount field reformats as it is typed, grouping thousands with dots: 125000 shows as
        // 125.000, while 125000 is what gets stored.
        assertEquals("125.000", text(form, R.id.jumlah));
        select(form, R.id.kategori, 1);
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals(Arrays.asList("Beli beras/" + string(R.string.terealisasi)), listed(screen));
        assertEquals("1", plansStored().get(0).get(TblRencanaBelanja.getIndexStatus()));

        ArrayList<Object> expense = transactionsNamed("Beli beras").get(0);
        // No date was picked here, so the expense carries today's date, the PENGELUARAN kind and
        // the logged-in user.
        assertEquals(Arrays.asList(new Waktu().getTanggal(), "PENGELUARAN", "125000", Session.getUserId()), Arrays.asList(
                expense.get(TblTransaksi.getIndexTanggal()), expense.get(TblTransaksi.getIndexJenis()),
                expense.get(TblTransaksi.getIndexJumlah()), expense.get(TblTransaksi.getIndexUser())));
        // Spinner position 1 maps to expense category id 2.
        assertEquals("2", categoryOf("Beli beras"));

        // A realised plan opens no form, so the transaction count stays at one.
        openRow(screen, 0);
        assertSame(realisation, ShadowDialog.getLatestDialog());
        assertEquals(1, rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null).size());
    }

    @Test
    public void plansRealisedInTheSameMinuteEachKeepTheirOwnCategory() {
        RencanaBelanjaActivity screen = plans();
        addPlan(screen, "Beras");
        addPlan(screen, "Sabun");
        realise(screen, 0, "50000", 1);
        realise(screen, 1, "20000", 2);
        // Both expenses share the same stored values in columns 1 and 2, yet each keeps its own
        // category: Beras at position 1 gets id 2 and Sabun at position 2 gets id 3.
        assertEquals(transactionsNamed("Beras").get(0).subList(1, 3), transactionsNamed("Sabun").get(0).subList(1, 3));
        assertEquals("2", categoryOf("Beras"));
        assertEquals("3", categoryOf("Sabun"));
    }

    @Test
    public void longPressDeletesThePlan() {
        RencanaBelanjaActivity screen = plans();
        addPlan(screen, "Beras");
        addPlan(screen, "Sabun");
        ListView list = screen.findViewById(R.id.listView);
        // The long-press listener is called directly with the first row's view and position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, 0), 0, 0);
        idle();
        View form = dialog();
        assertEquals("Beras", text(form, R.id.rencana));
        // The delete dialog shows the plan text but hides the save button.
        assertEquals(View.GONE, form.findViewById(R.id.btnSimpan).getVisibility());
        click(form, R.id.btnHapus);
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertEquals(Arrays.asList("Sabun/"), listed(screen));
        assertEquals(1, plansStored().size());
    }

    @Test
    public void refusesAnEmptyPlanAnIncompleteRealisationAndRealisingWithoutCategories() {
        RencanaBelanjaActivity screen = plans();
        addPlan(screen, "");
        assertEquals(string(R.string.masukkan_rencana_belanja), toast());
        assertEquals(0, plansStored().size());

        addPlan(screen, "Beras");
        // Each missing field gives its own message: the amount is checked first, then the name
        // once an amount is filled in.
        View form = openRow(screen, 0);
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.masukkan_jumlah), toast());
        type(form, R.id.jumlah, "5000");
        type(form, R.id.nama, "");
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.masukkan_transaksi), toast());
        // Neither refusal realised the plan or wrote a transaction.
        assertEquals("0", plansStored().get(0).get(TblRencanaBelanja.getIndexStatus()));
        assertEquals(0, rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null).size());

        // With no expense categories left, opening a row only asks for a category to be created
        // first, and no dialog opens.
        emptyTables(TblKategoriPengeluaran.getTABLE());
        Dialog before = ShadowDialog.getLatestDialog();
        openRow(screen, 0);
        assertEquals(string(R.string.buat_kategori_dulu), toast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
