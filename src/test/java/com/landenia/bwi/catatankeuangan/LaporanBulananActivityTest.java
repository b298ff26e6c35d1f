package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

public class LaporanBulananActivityTest extends AppDriver {
    private static final int YEAR = LocalDate.now().getYear();

    private static void tx(String user, String tanggal, String jenis, int jumlah) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.insertRow(TblTransaksi.getTABLE(),
                new String[]{TblTransaksi.getTanggal(), TblTransaksi.getJam(), TblTransaksi.getNama(),
                        TblTransaksi.getJenis(), TblTransaksi.getJumlah(), TblTransaksi.getUser()},
                new String[]{tanggal, "08:00", jenis.toLowerCase(), jenis, "" + jumlah, user});
        db.close();
    }

    private static int months(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    // month name, previous balance, income, expense, closing balance of the month's row
    private static List<String> month(ListView list, int index) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
        return Arrays.asList(text(row, R.id.textJudul), text(row, R.id.textSaldoSebelumnya),
                text(row, R.id.textTotalPemasukan), text(row, R.id.textTotalPengeluaran), text(row, R.id.textSaldoAkhir));
    }

    @Test
    public void opensInTheCurrentYearWithEachMonthsBalances() {
        MainActivity main = registered();
        String me = Session.getUserId();
        tx(me, (YEAR - 1) + "-06-01", "PEMASUKAN", 1000000);
        tx(me, (YEAR - 1) + "-06-02", "PENGELUARAN", 200000);
        tx(me, (YEAR - 1) + "-07-03", "PIUTANG", 50000);
        tx(me, (YEAR - 1) + "-12-31", "HUTANG", 150000);
        tx(me, YEAR + "-01-01", "PEMASUKAN", 500000);
        tx(me, YEAR + "-01-15", "PENGELUARAN", 120000);
        tx(me, YEAR + "-01-20", "PIUTANG", 30000);
        tx(me, YEAR + "-01-31", "HUTANG", 10000);
        tx("99", YEAR + "-01-10", "PEMASUKAN", 999000);

        LaporanBulananActivity laporan = (LaporanBulananActivity) open(main, R.id.btnLaporanBulanan);
        assertEquals("" + YEAR, ((Spinner) laporan.findViewById(R.id.spinnerTahun)).getSelectedItem());
        ListView list = laporan.findViewById(R.id.listKeuangan);
        assertEquals(LocalDate.now().getMonthValue(), months(list));
        assertEquals(Arrays.asList("Januari", "700.000", "530.000", "130.000", "1.100.000"), month(list, 0));
    }

    @Test
    public void anotherYearListsAllTwelveMonthsCarryingTheBalance() {
        MainActivity main = registered();
        String me = Session.getUserId();
        int last = YEAR - 1;
        tx(me, (last - 1) + "-12-31", "PEMASUKAN", 400000);
        tx(me, last + "-01-05", "PENGELUARAN", 100000);
        tx(me, last + "-03-05", "PEMASUKAN", 250000);
        tx(me, last + "-12-24", "PENGELUARAN", 50000);
        tx(me, YEAR + "-01-05", "PEMASUKAN", 777000);

        LaporanBulananActivity laporan = (LaporanBulananActivity) open(main, R.id.btnLaporanBulanan);
        Spinner spinner = laporan.findViewById(R.id.spinnerTahun);
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition("" + last);
        spinner.setSelection(position);
        idle();

        ListView list = laporan.findViewById(R.id.listKeuangan);
        assertEquals(12, months(list));
        assertEquals(Arrays.asList("Januari", "400.000", "0", "100.000", "300.000"), month(list, 0));
        assertEquals(Arrays.asList("Pebruari", "300.000", "0", "0", "300.000"), month(list, 1));
        assertEquals(Arrays.asList("Maret", "300.000", "250.000", "0", "550.000"), month(list, 2));
        assertEquals(Arrays.asList("Desember", "550.000", "0", "50.000", "500.000"), month(list, 11));
    }
}
