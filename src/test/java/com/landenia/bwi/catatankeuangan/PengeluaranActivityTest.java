/*
 * Drives the expense screen through its dialogs. A floating button opens a form for name, amount,
 * spinner category, date and time, and each save, edit or delete is checked both in the shown list
 * and in the transaction table. In the default mode the list shows one day, and after the setting
 * switches to periode mode it shows a from-to range; the total line sums what is listed.
 * Validation, the prompt to create a category first and the budget alert are covered too. The
 * alert depends on the alert setting, the month's budget row and long arithmetic for amounts past
 * the int range.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.landenia.bwi.catatankeuangan.database.TblAnggaran;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PengeluaranActivityTest extends AppDriver {
    /**
     * idle() lets the new screen's queued work run so the list is filled before it is read.
     */
    private static PengeluaranActivity expenses(MainActivity main) {
        PengeluaranActivity screen = (PengeluaranActivity) open(main, R.id.btnPengeluaran);
        idle();
        return screen;
    }

    /**
     * The kategori argument is a spinner position, not a category id; the tests below show
     * position 1 stored as id 2.
     */
    private static View form(PengeluaranActivity screen, String nama, String jumlah, int kategori) {
        click(screen, R.id.fab);
        View form = dialog();
        type(form, R.id.nama, nama);
        type(form, R.id.jumlah, jumlah);
        select(form, R.id.kategori, kategori);
        return form;
    }

    private static void add(PengeluaranActivity screen, String nama, String jumlah, int kategori) {
        click(form(screen, nama, jumlah, kategori), R.id.btnSimpan);
    }

    /**
     * Always picks spinner position 0 and a whole hour, so rows on one date can be told apart by
     * time.
     */
    private static void addOn(PengeluaranActivity screen, String nama, String jumlah, int year, int month, int day, int hour) {
        View form = form(screen, nama, jumlah, 0);
        pickDate(form.findViewById(R.id.btnKalender), year, month, day);
        pickTime(form.findViewById(R.id.btnJam), hour, 0);
        click(form, R.id.btnSimpan);
    }

    private static ListView expenseList(PengeluaranActivity screen) {
        return screen.findViewById(R.id.listPengeluaran);
    }

    /**
     * Each row becomes "name amount" with the amount as the screen formats it, e.g. "Kopi 2.500".
     */
    private static List<String> listed(PengeluaranActivity screen) {
        List<String> names = new ArrayList<>();
        for (View row : rowViews(expenseList(screen))) {
            names.add(text(row, R.id.nama) + " " + text(row, R.id.jumlah));
        }
        return names;
    }

    @Test
    public void addedExpenseIsListedForItsDayWithTheDaysTotal() {
        PengeluaranActivity screen = expenses(registered());
        assertEquals(View.GONE, screen.findViewById(R.id.textTanggalSampai).getVisibility());
        View form = form(screen, "Bakso", "15000", 1);
        // The amount field is shown with thousands dots: 15000 reads back as 15.000.
        assertEquals("15.000", text(form, R.id.jumlah));
        // Month 3 is stored as 2025-03-05 below, so the helper's month argument is 1-based.
        pickDate(form.findViewById(R.id.btnKalender), 2025, 3, 5);
        pickTime(form.findViewById(R.id.btnJam), 7, 5);
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        addOn(screen, "Soto", "12500", 2025, 3, 5, 12);
        // Kopi keeps the form's default date, which is the day the list shows on opening, so only
        // Kopi is listed until the date is changed.
        add(screen, "Kopi", "2500", 0);

        assertEquals(Arrays.asList("Kopi 2.500"), listed(screen));
        assertEquals("Total : 2.500", text(screen, R.id.textTotalPengeluaran));
        pickDate(screen.findViewById(R.id.textTanggalMulai), 2025, 3, 5);
        // Soto at 12:00 lists above Bakso at 07:05, so a day's rows run latest first; total 12500
        // + 15000 = 27500.
        assertEquals(Arrays.asList("Soto 12.500", "Bakso 15.000"), listed(screen));
        assertEquals("Total : 27.500", text(screen, R.id.textTotalPengeluaran));

        ArrayList<Object> bakso = transactionsNamed("Bakso").get(0);
        assertEquals(Arrays.asList("2025-03-05", "07:05", "PENGELUARAN", "15000", Session.getUserId()), Arrays.asList(
                bakso.get(TblTransaksi.getIndexTanggal()), bakso.get(TblTransaksi.getIndexJam()), bakso.get(TblTransaksi.getIndexJenis()),
                bakso.get(TblTransaksi.getIndexJumlah()), bakso.get(TblTransaksi.getIndexUser())));
        // Spinner position 1 was saved as category id 2.
        assertEquals("2", categoryOf("Bakso"));
    }

    @Test
    public void editChangesTheExpenseAndKeepsOrChangesItsCategory() {
        PengeluaranActivity screen = expenses(registered());
        add(screen, "Bakso", "15000", 1);
        View form = openRow(expenseList(screen), 0);
        assertEquals("Bakso", text(form, R.id.nama));
        assertEquals("15.000", text(form, R.id.jumlah));
        // The edit form reopens with the saved category selected at position 1.
        assertEquals(1, ((Spinner) form.findViewById(R.id.kategori)).getSelectedItemPosition());
        type(form, R.id.nama, "Bakso Urat");
        type(form, R.id.jumlah, "20000");
        pickTime(form.findViewById(R.id.btnJam), 19, 30);
        click(form, R.id.btnUbah);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals(Arrays.asList("Bakso Urat 20.000"), listed(screen));
        assertEquals("Total : 20.000", text(screen, R.id.textTotalPengeluaran));
        assertEquals("19:30", transactionsNamed("Bakso Urat").get(0).get(TblTransaksi.getIndexJam()));
        assertEquals("2", categoryOf("Bakso Urat"));

        form = openRow(expenseList(screen), 0);
        select(form, R.id.kategori, 2);
        click(form, R.id.btnUbah);
        // Position 2 is saved as id 3, and the table still has one row, so editing updates the row
        // instead of adding one.
        assertEquals("3", categoryOf("Bakso Urat"));
        assertEquals(1, rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null).size());
    }

    @Test
    public void deleteRemovesOnlyTheChosenExpense() {
        PengeluaranActivity screen = expenses(registered());
        addOn(screen, "Bakso", "15000", 2025, 3, 5, 8);
        addOn(screen, "Kopi", "2500", 2025, 3, 5, 9);
        pickDate(screen.findViewById(R.id.textTanggalMulai), 2025, 3, 5);
        assertEquals(Arrays.asList("Kopi 2.500", "Bakso 15.000"), listed(screen));
        // Index 1 opens Bakso, the second listed row, since Kopi at 09:00 lists first.
        click(openRow(expenseList(screen), 1), R.id.btnHapus);
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertEquals(Arrays.asList("Kopi 2.500"), listed(screen));
        assertEquals("Total : 2.500", text(screen, R.id.textTotalPengeluaran));
        assertEquals(0, transactionsNamed("Bakso").size());
        assertEquals(1, transactionsNamed("Kopi").size());
    }

    @Test
    public void periodeModeListsEveryExpenseOfTheDateRange() {
        MainActivity main = registered();
        // Choosing the periode radio on the settings screen is enough; the expense screen opened
        // afterwards shows the until-date field.
        click(open(main, R.id.btnSetting), R.id.radioModePeriode);
        PengeluaranActivity screen = expenses(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textTanggalSampai).getVisibility());
        addOn(screen, "A", "1000", 2025, 3, 4, 8);
        addOn(screen, "B", "2000", 2025, 3, 5, 8);
        addOn(screen, "C", "4000", 2025, 3, 15, 9);
        addOn(screen, "D", "8000", 2025, 3, 16, 8);
        pickDate(screen.findViewById(R.id.textTanggalMulai), 2025, 3, 5);
        pickDate(screen.findViewById(R.id.textTanggalSampai), 2025, 3, 15);
        // The range 5 to 15 March includes both ends: A (4th) and D (16th) drop out, C and B
        // remain latest first, and 4000 + 2000 = 6000.
        assertEquals(Arrays.asList("C 4.000", "B 2.000"), listed(screen));
        assertEquals("Total : 6.000", text(screen, R.id.textTotalPengeluaran));
    }

    @Test
    public void anEmptyListLaysOutItsHeaderAndFooterAsTwoViews() {
        ListView list = expenseList(expenses(registered()));
        // Even with no rows the list has two child views, header and footer, and they are distinct
        // objects.
        assertEquals(2, list.getChildCount());
        assertNotSame(list.getChildAt(0), list.getChildAt(1));
    }

    @Test
    public void withoutAnExpenseCategoryAddAndEditAskToCreateOneInKategori() {
        MainActivity main = registered();
        PengeluaranActivity screen = expenses(main);
        add(screen, "Bakso", "15000", 0);
        // Emptying the category table after one expense is saved lets the same screen check both
        // the add and the edit path.
        emptyTables(TblKategoriPengeluaran.getTABLE());

        click(screen, R.id.fab);
        // The latest dialog is the alert itself, so no form was opened.
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
        assertEquals(string(R.string.buat_kategori_dulu), alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer starts KategoriActivity.
        assertEquals(KategoriActivity.class, follow(screen).getClass());

        openRow(expenseList(screen), 0);
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
        assertEquals(string(R.string.buat_kategori_dulu), alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(KategoriActivity.class, follow(screen).getClass());
    }

    @Test
    public void addAndEditRefuseAnEmptyNameAnEmptyOrZeroAmountAndAnAmountTooLarge() {
        PengeluaranActivity screen = expenses(registered());
        View form = form(screen, "", "15000", 0);
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.masukkan_transaksi), toast());
        type(form, R.id.nama, "Bakso");
        type(form, R.id.jumlah, "");
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.masukkan_jumlah), toast());
        type(form, R.id.jumlah, "0");
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.masukkan_jumlah), toast());
        // 3000000000 passes the empty and zero checks but is refused as invalid. It lies above the
        // int maximum 2147483647, while 2000000000 is accepted in the last test.
        type(form, R.id.jumlah, "3000000000");
        click(form, R.id.btnSimpan);
        assertEquals(string(R.string.jumlah_tidak_valid), toast());
        // None of the refused attempts stored a row.
        assertEquals(0, rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null).size());

        type(form, R.id.jumlah, "15000");
        click(form, R.id.btnSimpan);
        form = openRow(expenseList(screen), 0);
        type(form, R.id.nama, "");
        click(form, R.id.btnUbah);
        assertEquals(string(R.string.masukkan_transaksi), toast());
        assertEquals(1, transactionsNamed("Bakso").size());
    }

    @Test
    public void budgetAlertOnlyWhenTheMonthsSpendingPassesTheBudgetAndAlertIsYes() {
        MainActivity main = registered();
        SettingActivity setting = (SettingActivity) open(main, R.id.btnSetting);
        // Switching to English shows a restart dialog, answered negatively so the screens keep
        // running. That dialog stays the latest alert, which later checks compare against, and the
        // budget message below is in English.
        click(setting, R.id.radioEn);
        AlertDialog restart = answer(DialogInterface.BUTTON_NEGATIVE);
        click(setting, R.id.radioAlertYes);
        // A budget of 50000 for category id 2, Belanja, in the current month as Waktu reports it.
        insert(TblAnggaran.getTABLE(), new String[]{TblAnggaran.getKategori(), TblAnggaran.getBulan(), TblAnggaran.getAnggaran()},
                "2", "" + new Waktu().getBulanOnlyInt(), "50000");

        PengeluaranActivity screen = expenses(main);
        add(screen, "Sepatu", "30000", 1);
        add(screen, "Tas", "20000", 1);
        // 30000 + 20000 = 50000 only equals the budget, so no alert appears yet.
        assertSame(restart, ShadowAlertDialog.getLatestAlertDialog());
        add(screen, "Kaos", "5000", 1);
        // Another 5000 makes 55000, past 50000, and the alert names the category.
        assertEquals("Belanja expenses have exceeded budget", alertMessage());
        AlertDialog alert = answer(DialogInterface.BUTTON_POSITIVE);

        click(setting, R.id.radioAlertNo);
        add(screen, "Topi", "5000", 1);
        // With the alert setting off, 60000 is still past the budget but no new alert appears; all
        // four expenses were stored.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null).size());
    }

    @Test
    public void noBudgetAlertForACategoryWithoutABudget() {
        MainActivity main = registered();
        click(open(main, R.id.btnSetting), R.id.radioAlertYes);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        add(expenses(main), "Sepatu", "30000", 1);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        // The latest alert is unchanged, so spending in a category that has no budget row raises
        // no alert.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void budgetsAndTotalsPastTheIntRangeAreReadAsLong() {
        MainActivity main = registered();
        click(open(main, R.id.btnSetting), R.id.radioAlertYes);
        AnggaranActivity anggaran = (AnggaranActivity) open(main, R.id.btnAnggaran);
        // Sets the Belanja budget through the budget screen to 3000000000, beyond the int range.
        View form = openRow(anggaran, indexOf(anggaran, "Belanja"));
        type(form, R.id.textAnggaran, "3000000000");
        click(form, R.id.btnSimpan);
        PengeluaranActivity screen = expenses(main);
        add(screen, "Motor", "2000000000", 1);
        add(screen, "Mobil", "2000000000", 1);
        // 2000000000 + 2000000000 = 4000000000 would overflow an int. The total still shows
        // correctly and the alert fires once spending passes 3000000000, so both values are
        // handled as long.
        assertEquals("Total : 4.000.000.000", text(screen, R.id.textTotalPengeluaran));
        assertTrue(alertMessage().contains("Belanja"));
    }
}
