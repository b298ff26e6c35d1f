package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

public class LaporanByKategoriActivityTest extends AppDriver {
    // FileProvider keeps the storage roots of the first test that shared a file; each test has its own storage
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static final LocalDate FIRST = LocalDate.now().withDayOfMonth(1);

    private static void tx(String user, LocalDate tanggal, String nama, String jenis, int jumlah, String kategori) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.insertRow(TblTransaksi.getTABLE(),
                new String[]{TblTransaksi.getTanggal(), TblTransaksi.getJam(), TblTransaksi.getNama(),
                        TblTransaksi.getJenis(), TblTransaksi.getJumlah(), TblTransaksi.getUser()},
                new String[]{tanggal.toString(), "08:00", nama, jenis, "" + jumlah, user});
        if (kategori != null) {
            String id = db.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null,
                    TblTransaksi.getId() + " DESC", "1").get(0).get(TblTransaksi.getIndexId()).toString();
            db.insertRow(TblTransaksiKategori.getTABLE(),
                    new String[]{TblTransaksiKategori.getTransaksi(), TblTransaksiKategori.getKategori()},
                    new String[]{id, kategori});
        }
        db.close();
    }

    // income category 2 "Gaji" (before the main screen lists the categories); expense categories 1 "Makan Dan Minum",
    // 2 "Belanja", 3 "Transportasi" come from MainActivity
    private static MainActivity mainWithTransactions() {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.insertRow(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), new String[]{"2", "Gaji", "0"});
        db.close();
        MainActivity main = registered();
        String me = Session.getUserId();
        tx(me, FIRST.plusDays(1), "Kaos", "PENGELUARAN", 150000, "2");
        tx(me, FIRST, "Sepatu", "PENGELUARAN", 300000, "2");
        tx(me, FIRST, "Bakso", "PENGELUARAN", 25000, "1");
        tx(me, FIRST.minusMonths(1), "Tas", "PENGELUARAN", 500000, "2");
        tx(me, FIRST, "Gaji bulan ini", "PEMASUKAN", 4000000, "2");
        tx(me, FIRST, "Cicilan ke Andi", "HUTANG", 200000, null);
        tx(me, FIRST, "Dari Sari", "PIUTANG", 100000, null);
        tx("99", FIRST, "Belanja orang lain", "PENGELUARAN", 70000, "2");
        return main;
    }

    private static LaporanByKategoriActivity report(MainActivity main, String button) {
        LinearLayout buttons = main.findViewById(R.id.layoutLaporanKategori);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(button)) {
                buttons.getChildAt(i).performClick();
                return (LaporanByKategoriActivity) follow(main);
            }
        }
        throw new AssertionError("no button " + button);
    }

    private static List<String> shownNames(LaporanByKategoriActivity laporan) {
        RelativeLayout layout = laporan.findViewById(R.id.layoutTransaksi);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < layout.getChildCount(); i += 4) {
            names.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "CatatanKeuangan");
    }

    @Test
    public void categoryButtonShowsThisMonthsTransactionsOfThatCategoryAndTheirTotal() {
        LaporanByKategoriActivity laporan = report(mainWithTransactions(), "PENGELUARAN ~ Belanja");
        assertEquals("Belanja", text(laporan, R.id.textJudul));
        assertEquals(Arrays.asList("Sepatu", "Kaos"), shownNames(laporan));
        assertEquals("450.000", text(laporan, R.id.textTotal));
        RelativeLayout layout = laporan.findViewById(R.id.layoutTransaksi);
        assertEquals(FIRST + " 08:00", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("300.000", ((TextView) layout.getChildAt(2)).getText().toString());
    }

    @Test
    public void incomeCategoryDebtsAndReceivablesHaveTheirOwnReports() {
        MainActivity main = mainWithTransactions();
        LaporanByKategoriActivity laporan = report(main, "PEMASUKAN ~ Gaji");
        assertEquals(Arrays.asList("Gaji bulan ini"), shownNames(laporan));
        assertEquals("4.000.000", text(laporan, R.id.textTotal));

        laporan = report(main, "PENGELUARAN ~ HUTANG");
        assertEquals("HUTANG", text(laporan, R.id.textJudul));
        assertEquals(Arrays.asList("Cicilan ke Andi"), shownNames(laporan));
        assertEquals("200.000", text(laporan, R.id.textTotal));

        laporan = report(main, "PEMASUKAN ~ PIUTANG");
        assertEquals(Arrays.asList("Dari Sari"), shownNames(laporan));
        assertEquals("100.000", text(laporan, R.id.textTotal));
    }

    @Test
    public void exportWritesTheCategoryReportToAnXlsThatCanBeSent() throws Exception {
        LaporanByKategoriActivity laporan = report(mainWithTransactions(), "PENGELUARAN ~ Belanja");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(laporan).clickMenuItem(R.id.action_excel);
        idle();

        File[] written = folder().listFiles();
        assertEquals(1, written.length);
        File file = written[0];
        assertTrue(file.getName(), file.getName().startsWith("PENGELUARAN_Belanja_") && file.getName().endsWith("_" + FIRST.getYear() + ".xls"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Export to excel berhasil.\nLokasi: " + file.getPath(), shadowOf(done).getMessage().toString());

        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet("PENGELUARAN");
        String[][] expected = {
                {string(R.string.tanggal), string(R.string.jam), string(R.string.transaksi),
                        string(R.string.kategori), string(R.string.jumlah), "Total"},
                {FIRST.toString(), "08:00", "Sepatu", "Belanja", "300000", "300000"},
                {FIRST.plusDays(1).toString(), "08:00", "Kaos", "Belanja", "150000", "450000"},
                {string(R.string.total), "", "", "", "", "450000"}};
        for (int row = 0; row < expected.length; row++) {
            for (int col = 0; col < 6; col++) {
                assertEquals("row " + row + " col " + col, expected[row][col], sheet.getCell(col, 2 + row).getContents());
            }
        }
        book.close();

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), info);
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(laporan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.landenia.bwi.catatankeuangan.provider/external_files/CatatanKeuangan/" + file.getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void categoryWithoutTransactionsThisMonthSaysSoAndExportsNothing() {
        LaporanByKategoriActivity laporan = report(mainWithTransactions(), "PENGELUARAN ~ Transportasi");
        assertEquals("Tidak ada data", toast());
        assertEquals("0", text(laporan, R.id.textTotal));
        assertTrue(shownNames(laporan).isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(laporan).clickMenuItem(R.id.action_excel);
        idle();
        assertFalse(folder().exists() && folder().list().length > 0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
