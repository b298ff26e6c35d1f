/*
 * Drives the per-category report screen end to end under Robolectric. A shared fixture seeds one
 * month of mixed transactions, including rows that must stay out: a previous-month row, rows of
 * other types or categories, and a row of another user id. Each test opens the report through the
 * main screen's "type ~ category" entry. It then checks the title, the listed names and the
 * formatted total, and in one case the excel export, which is read back with jxl cell by cell, and
 * the send chooser that follows it.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

public class LaporanByKategoriActivityTest extends AppDriver {
    /**
     * First day of the current month. Every seeded date falls in this month or just before it, and
     * plusDays(1) stays in the same month because a month has at least 28 days.
     */
    private static final LocalDate FIRST = LocalDate.now().withDayOfMonth(1);

    // income category 2 "Gaji" (before the main screen lists the categories); expense categories 1 "Makan Dan Minum",
    // 2 "Belanja", 3 "Transportasi" come from MainActivity
    private static MainActivity mainWithTransactions() {
        insert(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), "2", "Gaji", "0");
        MainActivity main = registered();
        String me = Session.getUserId();
        // Of the five Belanja expenses, only Kaos and Sepatu belong to this user in this month,
        // since Tas is in the previous month and the last row is user "99", so the expected total
        // is 300000 + 150000 = 450000. Kaos is dated a day after Sepatu although inserted first,
        // so the expected order Sepatu, Kaos follows the date, not the insertion.
        transaction(me, FIRST.plusDays(1).toString(), "Kaos", "PENGELUARAN", 150000, "2");
        transaction(me, FIRST.toString(), "Sepatu", "PENGELUARAN", 300000, "2");
        transaction(me, FIRST.toString(), "Bakso", "PENGELUARAN", 25000, "1");
        transaction(me, FIRST.minusMonths(1).toString(), "Tas", "PENGELUARAN", 500000, "2");
        transaction(me, FIRST.toString(), "Gaji bulan ini", "PEMASUKAN", 4000000, "2");
        // Debt and receivable rows carry no category id; their reports are reached through the
        // HUTANG and PIUTANG entries.
        transaction(me, FIRST.toString(), "Cicilan ke Andi", "HUTANG", 200000, null);
        transaction(me, FIRST.toString(), "Dari Sari", "PIUTANG", 100000, null);
        transaction("99", FIRST.toString(), "Belanja orang lain", "PENGELUARAN", 70000, "2");
        return main;
    }

    /**
     * Export folder under external storage, which the tests inspect to count written files.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "CatatanKeuangan");
    }

    @Test
    public void categoryButtonShowsThisMonthsTransactionsOfThatCategoryAndTheirTotal() {
        LaporanByKategoriActivity laporan = openCategoryReport(mainWithTransactions(), "PENGELUARAN ~ Belanja");
        assertEquals("Belanja", text(laporan, R.id.textJudul));
        assertEquals(Arrays.asList("Sepatu", "Kaos"), shownNames(laporan));
        assertEquals("450.000", text(laporan, R.id.textTotal));
        RelativeLayout layout = laporan.findViewById(R.id.layoutTransaksi);
        // Child 0 of the layout holds the earliest row's date and time and child 2 its amount;
        // 08:00 is the time the transaction helper gives these rows, as this expectation shows.
        assertEquals(FIRST + " 08:00", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("300.000", ((TextView) layout.getChildAt(2)).getText().toString());
    }

    @Test
    public void incomeCategoryDebtsAndReceivablesHaveTheirOwnReports() {
        MainActivity main = mainWithTransactions();
        LaporanByKategoriActivity laporan = openCategoryReport(main, "PEMASUKAN ~ Gaji");
        assertEquals(Arrays.asList("Gaji bulan ini"), shownNames(laporan));
        assertEquals("4.000.000", text(laporan, R.id.textTotal));

        // HUTANG is listed under PENGELUARAN and PIUTANG under PEMASUKAN; the title shows only the
        // part after the tilde.
        laporan = openCategoryReport(main, "PENGELUARAN ~ HUTANG");
        assertEquals("HUTANG", text(laporan, R.id.textJudul));
        assertEquals(Arrays.asList("Cicilan ke Andi"), shownNames(laporan));
        assertEquals("200.000", text(laporan, R.id.textTotal));

        laporan = openCategoryReport(main, "PEMASUKAN ~ PIUTANG");
        assertEquals(Arrays.asList("Dari Sari"), shownNames(laporan));
        assertEquals("100.000", text(laporan, R.id.textTotal));
    }

    @Test
    public void exportWritesTheCategoryReportToAnXlsThatCanBeSent() throws Exception {
        LaporanByKategoriActivity laporan = openCategoryReport(mainWithTransactions(), "PENGELUARAN ~ Belanja");
        // Storage permission is granted before the menu item so the export can write to the
        // folder.
        grantStoragePermission();
        menu(laporan, R.id.action_excel);

        File[] written = folder().listFiles();
        assertEquals(1, written.length);
        File file = written[0];
        // The name starts with type and category and ends with the year, e.g.
        // PENGELUARAN_Belanja_..._<year>.xls; the middle part is not pinned.
        assertTrue(file.getName(), file.getName().startsWith("PENGELUARAN_Belanja_") && file.getName().endsWith("_" + FIRST.getYear() + ".xls"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Export to excel berhasil.\nLokasi: " + file.getPath(), shadowOf(done).getMessage().toString());

        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet("PENGELUARAN");
        // The header sits at sheet row 2 (counting from 0). One line follows per transaction, with
        // a running total in the last column (300000, then 300000 + 150000 = 450000), and a
        // closing total line fills only that last column.
        String[][] expected = {
                {string(R.string.tanggal), string(R.string.jam), string(R.string.transaksi),
                        string(R.string.kategori), string(R.string.jumlah), "Total"},
                {FIRST.toString(), "08:00", "Sepatu", "Belanja", "300000", "300000"},
                {FIRST.plusDays(1).toString(), "08:00", "Kaos", "Belanja", "150000", "450000"},
                {string(R.string.total), "", "", "", "", "450000"}};
        for (int row = 0; row < expected.length; row++) {
            for (int col = 0; col < 6; col++) {
                // jxl's getCell takes the column first, then the row.
                assertEquals("row " + row + " col " + col, expected[row][col], sheet.getCell(col, 2 + row).getContents());
            }
        }
        book.close();

        // Registers an activity that can take ACTION_SEND, so the share step has a target to
        // resolve.
        canHandle(new Intent(Intent.ACTION_SEND).setType("*/*"));
        // The success dialog's negative button starts the share; idle() lets the posted work run
        // before the started activity is read.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(laporan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the app's provider authority, mapping the export
        // folder to the external_files path.
        assertEquals(Uri.parse("content://com.landenia.bwi.catatankeuangan.provider/external_files/CatatanKeuangan/" + file.getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void categoryWithoutTransactionsThisMonthSaysSoAndExportsNothing() {
        // Transportasi has no rows in the fixture, so the report toasts that there is no data,
        // shows total 0 and an empty list.
        LaporanByKategoriActivity laporan = openCategoryReport(mainWithTransactions(), "PENGELUARAN ~ Transportasi");
        assertEquals("Tidak ada data", toast());
        assertEquals("0", text(laporan, R.id.textTotal));
        assertTrue(shownNames(laporan).isEmpty());

        grantStoragePermission();
        menu(laporan, R.id.action_excel);
        // On an empty report the export writes no file, and the folder may be absent or empty, and
        // no dialog appears.
        assertFalse(folder().exists() && folder().list().length > 0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
