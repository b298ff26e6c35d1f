/*
 * Checks the monthly report, which lists one row per month of the selected year. Each row holds
 * the balance carried over, the month's income and expenses, and the closing balance. Receivables
 * count as income and debts as expenses, and transactions of other users or of later years are
 * left out.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

public class LaporanBulananActivityTest extends AppDriver {
    /**
     * The current year, read once when the class loads.
     */
    private static final int YEAR = LocalDate.now().getYear();

    private static int months(ListView list) {
        return rowViews(list).size();
    }

    // month name, previous balance, income, expense, closing balance of the month's row
    private static List<String> month(ListView list, int index) {
        View row = row(list, index);
        return Arrays.asList(text(row, R.id.textJudul), text(row, R.id.textSaldoSebelumnya),
                text(row, R.id.textTotalPemasukan), text(row, R.id.textTotalPengeluaran), text(row, R.id.textSaldoAkhir));
    }

    @Test
    public void opensInTheCurrentYearWithEachMonthsBalances() {
        MainActivity main = registered();
        String me = Session.getUserId();
        // The carried balance into January is 1,000,000 - 200,000 + 50,000 - 150,000 = 700,000.
        transaction(me, (YEAR - 1) + "-06-01", "pemasukan", "PEMASUKAN", 1000000, null);
        transaction(me, (YEAR - 1) + "-06-02", "pengeluaran", "PENGELUARAN", 200000, null);
        transaction(me, (YEAR - 1) + "-07-03", "piutang", "PIUTANG", 50000, null);
        transaction(me, (YEAR - 1) + "-12-31", "hutang", "HUTANG", 150000, null);
        transaction(me, YEAR + "-01-01", "pemasukan", "PEMASUKAN", 500000, null);
        transaction(me, YEAR + "-01-15", "pengeluaran", "PENGELUARAN", 120000, null);
        transaction(me, YEAR + "-01-20", "piutang", "PIUTANG", 30000, null);
        transaction(me, YEAR + "-01-31", "hutang", "HUTANG", 10000, null);
        // Another user's income in January must not count.
        transaction("99", YEAR + "-01-10", "pemasukan", "PEMASUKAN", 999000, null);

        LaporanBulananActivity laporan = (LaporanBulananActivity) open(main, R.id.btnLaporanBulanan);
        assertEquals("" + YEAR, ((Spinner) laporan.findViewById(R.id.spinnerTahun)).getSelectedItem());
        ListView list = laporan.findViewById(R.id.listKeuangan);
        // For the current year, only months up to the present one are listed.
        assertEquals(LocalDate.now().getMonthValue(), months(list));
        // January income is 500,000 + 30,000 = 530,000, expenses are 120,000 + 10,000 = 130,000,
        // and 700,000 + 530,000 - 130,000 = 1,100,000.
        assertEquals(Arrays.asList("Januari", "700.000", "530.000", "130.000", "1.100.000"), month(list, 0));
    }

    @Test
    public void anotherYearListsAllTwelveMonthsCarryingTheBalance() {
        MainActivity main = registered();
        String me = Session.getUserId();
        int last = YEAR - 1;
        transaction(me, (last - 1) + "-12-31", "pemasukan", "PEMASUKAN", 400000, null);
        transaction(me, last + "-01-05", "pengeluaran", "PENGELUARAN", 100000, null);
        transaction(me, last + "-03-05", "pemasukan", "PEMASUKAN", 250000, null);
        transaction(me, last + "-12-24", "pengeluaran", "PENGELUARAN", 50000, null);
        // This income falls in the current year and must not appear in last year's rows.
        transaction(me, YEAR + "-01-05", "pemasukan", "PEMASUKAN", 777000, null);

        LaporanBulananActivity laporan = (LaporanBulananActivity) open(main, R.id.btnLaporanBulanan);
        select(laporan, R.id.spinnerTahun, "" + last);

        ListView list = laporan.findViewById(R.id.listKeuangan);
        // A past year lists all twelve months.
        assertEquals(12, months(list));
        // Only the 400,000 from the year before carries into January, and 400,000 - 100,000 =
        // 300,000.
        assertEquals(Arrays.asList("Januari", "400.000", "0", "100.000", "300.000"), month(list, 0));
        assertEquals(Arrays.asList("Pebruari", "300.000", "0", "0", "300.000"), month(list, 1));
        // February has no activity and carries 300,000, and March adds 250,000 to reach 550,000.
        assertEquals(Arrays.asList("Maret", "300.000", "250.000", "0", "550.000"), month(list, 2));
        // December subtracts 50,000 from 550,000, which leaves 500,000.
        assertEquals(Arrays.asList("Desember", "550.000", "0", "50.000", "500.000"), month(list, 11));
    }
}
