/*
 * Checks the report screen, which shows balances and transactions for a chosen date range, filters
 * them by category, and exports them to an .xls file. openReport stores transactions for February,
 * March and April, plus one belonging to another user. Most cases then pick the March range
 * through the date fields. The export cases read the written workbook back with jxl and follow the
 * open, send and permission flows of the dialog that the export shows.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

public class LaporanActivityTest extends AppDriver {
    /**
     * File path relative to external storage; its name carries the start and end dates of the
     * range.
     */
    private static final String XLS = "CatatanKeuangan/CatatanKeuangan_2026-03-01_2026-03-31.xls";

    // income category 1 "Gaji"; expense categories 1 "Makan Dan Minum", 2 "Belanja"
    private static LaporanActivity openReport() {
        MainActivity main = registered();
        String me = Session.getUserId();
        // Income category id 1 is added here, while expense ids 1 and 2 are among the default
        // categories.
        insert(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), "1", "Gaji", "0");
        transaction(me, "2026-02-10", "Gaji Februari", "PEMASUKAN", 5000000, "1");
        transaction(me, "2026-02-15", "Makan Februari", "PENGELUARAN", 1000000, "1");
        transaction(me, "2026-03-05", "Gaji Maret", "PEMASUKAN", 4000000, "1");
        transaction(me, "2026-03-07", "Sepatu", "PENGELUARAN", 300000, "2");
        transaction(me, "2026-03-08", "Bakso", "PENGELUARAN", 25000, "1");
        // Debt and receivable transactions carry no category.
        transaction(me, "2026-03-09", "Cicilan ke Andi", "HUTANG", 200000, null);
        transaction(me, "2026-03-11", "Dari Sari", "PIUTANG", 100000, null);
        // April lies after the March range and must be left out.
        transaction(me, "2026-04-01", "Gaji April", "PEMASUKAN", 4000000, "1");
        // This row belongs to user "99", not the logged-in user, so it must never appear.
        transaction("99", "2026-03-06", "Orang lain", "PEMASUKAN", 7000000, "1");
        return (LaporanActivity) open(main, R.id.btnLaporan);
    }

    private static LaporanActivity marchReport() {
        LaporanActivity laporan = openReport();
        pickDate(laporan.findViewById(R.id.textTanggalMulai), 2026, 3, 1);
        pickDate(laporan.findViewById(R.id.textTanggalSampai), 2026, 3, 31);
        return laporan;
    }

    private static AlertDialog export(LaporanActivity laporan) {
        menu(laporan, R.id.action_excel);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsTheBalancesAndTransactionsOfTheChosenRange() {
        LaporanActivity laporan = openReport();
        // With no date picked, the range runs from the first of the current month to today.
        assertEquals(LocalDate.now().withDayOfMonth(1).toString(), text(laporan, R.id.textTanggalMulai));
        assertEquals(LocalDate.now().toString(), text(laporan, R.id.textTanggalSampai));

        pickDate(laporan.findViewById(R.id.textTanggalMulai), 2026, 3, 1);
        pickDate(laporan.findViewById(R.id.textTanggalSampai), 2026, 3, 31);
        assertEquals("2026-03-01", text(laporan, R.id.textTanggalMulai));
        assertEquals("2026-03-31", text(laporan, R.id.textTanggalSampai));
        // The balance before March is February's 5,000,000 income minus its 1,000,000 expense,
        // which gives 4,000,000.
        assertEquals("4.000.000", text(laporan, R.id.textSaldo));
        // Income 4,000,000 + receivable 100,000 = 4,100,000; expenses 300,000 + 25,000 + debt
        // 200,000 = 525,000.
        assertEquals("4.100.000", text(laporan, R.id.textTotalPemasukan));
        assertEquals("525.000", text(laporan, R.id.textTotalPengeluaran));
        // Closing balance 4,000,000 + 4,100,000 - 525,000 = 7,575,000.
        assertEquals("7.575.000", text(laporan, R.id.textSaldoAkhir));
        assertEquals(Arrays.asList("Gaji Maret", "Sepatu", "Bakso", "Cicilan ke Andi", "Dari Sari"), shownNames(laporan));
        RelativeLayout layout = laporan.findViewById(R.id.layoutTransaksi);
        // Children 4 and 6 of the transaction layout hold the time stamp and amount of the
        // "Sepatu" row.
        assertEquals("2026-03-07 08:00", ((TextView) layout.getChildAt(4)).getText().toString());
        assertEquals("300.000", ((TextView) layout.getChildAt(6)).getText().toString());
    }

    @Test
    public void categoryFilterShowsOnlyThatCategoryAndItsTotal() {
        LaporanActivity laporan = marchReport();
        select(laporan, R.id.spinnerKategori, "HUTANG");
        assertEquals(Arrays.asList("Cicilan ke Andi"), shownNames(laporan));
        assertEquals("Total 200.000", text(laporan, R.id.textTotalKategori));

        select(laporan, R.id.spinnerKategori, "PIUTANG");
        assertEquals(Arrays.asList("Dari Sari"), shownNames(laporan));
        assertEquals("Total 100.000", text(laporan, R.id.textTotalKategori));

        select(laporan, R.id.spinnerKategori, string(R.string.pemasukan) + " ~ Gaji");
        assertEquals(Arrays.asList("Gaji Maret"), shownNames(laporan));
        assertEquals("Total 4.000.000", text(laporan, R.id.textTotalKategori));

        select(laporan, R.id.spinnerKategori, string(R.string.pengeluaran) + " ~ Belanja");
        assertEquals(Arrays.asList("Sepatu"), shownNames(laporan));
        assertEquals("Total 300.000", text(laporan, R.id.textTotalKategori));

        select(laporan, R.id.spinnerKategori, string(R.string.semua));
        assertEquals(5, shownNames(laporan).size());
        // Choosing the "all" entry clears the category total.
        assertEquals("", text(laporan, R.id.textTotalKategori));
    }

    @Test
    public void exportWritesTheRangeToAnXlsThatCanBeOpenedOrSent() throws Exception {
        LaporanActivity laporan = marchReport();
        // Permission is granted first, so the export writes straight away without asking.
        grantStoragePermission();
        File file = new File(Environment.getExternalStorageDirectory(), XLS);
        AlertDialog done = export(laporan);
        assertEquals("Export to excel berhasil.\nLokasi: " + file.getPath(), shadowOf(done).getMessage().toString());

        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet("Laporan");
        assertEquals(string(R.string.laporan_keuangan) + " 2026-03-01 2026-03-31", sheet.getCell(0, 0).getContents());
        assertEquals(string(R.string.saldo_bulan_lalu), sheet.getCell(0, 3).getContents());
        // jxl's getCell takes column then row, so the opening balance is column 6 of row 3.
        assertEquals("4000000", sheet.getCell(6, 3).getContents());
        // Rows 4 to 8 carry a running balance: 4,000,000 + 4,000,000 = 8,000,000, then minus
        // 300,000, 25,000 and 200,000 gives 7,475,000, and plus 100,000 gives 7,575,000.
        String[][] expected = {
                {"2026-03-05", "08:00", "Gaji Maret", "Gaji", "4000000", "0", "8000000"},
                {"2026-03-07", "08:00", "Sepatu", "Belanja", "0", "300000", "7700000"},
                {"2026-03-08", "08:00", "Bakso", "Makan Dan Minum", "0", "25000", "7675000"},
                {"2026-03-09", "08:00", "Cicilan ke Andi", "", "0", "200000", "7475000"},
                {"2026-03-11", "08:00", "Dari Sari", "", "100000", "0", "7575000"}};
        for (int row = 0; row < expected.length; row++) {
            for (int col = 0; col < 7; col++) {
                assertEquals("row " + row + " col " + col, expected[row][col], sheet.getCell(col, 4 + row).getContents());
            }
        }
        assertEquals(string(R.string.saldo_akhir), sheet.getCell(0, 9).getContents());
        assertEquals("7575000", sheet.getCell(6, 9).getContents());
        book.close();

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        canHandle(view);
        // The positive button of the result dialog opens the file with ACTION_VIEW and the Excel
        // MIME type.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(laporan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(file), opened.getData());
        assertEquals("application/vnd.ms-excel", opened.getType());

        canHandle(new Intent(Intent.ACTION_SEND).setType("*/*"));
        // A second export is run so that its negative button can be tested, which shares the file
        // through a chooser.
        export(laporan).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(laporan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a content URI under the app's provider authority, not the file URI.
        assertEquals(Uri.parse("content://com.landenia.bwi.catatankeuangan.provider/external_files/" + XLS),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void exportWithoutStoragePermissionAsksForItAndPointsToAppSettingsWhenDenied() {
        LaporanActivity laporan = marchReport();
        // Without a granted permission, the export asks for WRITE_EXTERNAL_STORAGE and writes
        // nothing.
        menu(laporan, R.id.action_excel);
        ShadowActivity.PermissionsRequest request = shadowOf(laporan).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        File file = new File(Environment.getExternalStorageDirectory(), XLS);
        assertFalse(file.exists());

        laporan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(file.exists());
        // After a denial, the positive answer of the dialog opens this app's details page in the
        // system settings.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(laporan).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.landenia.bwi.catatankeuangan"), settings.getData());

        // A later grant for the same request runs the export and writes the file.
        laporan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(file.exists());
    }
}
