/*
 * Unit tests for Waktu's date helpers. Month numbers must survive a round trip through the English
 * ("en") and Indonesian ("in") month names. The first, last and current dates must fall in the
 * current month.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class WaktuTest {
    private final Waktu waktu = new Waktu();

    @Test
    public void monthNamesOfBothLanguagesGiveTheirNumberBack() {
        for (int bulan = 1; bulan <= 12; bulan++) {
            for (String bahasa : new String[]{"en", "in"}) {
                String nama = waktu.getNamaBulan(bulan, bahasa);
                // The month name is the assertion message, so a failure shows which month and
                // language broke.
                assertEquals(nama, bulan, waktu.getBulanInt(nama));
                // Month strings are expected zero-padded to two digits, so 7 gives "07".
                assertEquals(nama, String.format("%02d", bulan), waktu.getBulanString(nama));
            }
        }
        assertEquals("Pebruari", waktu.getNamaBulan(2, "in"));
        assertEquals("February", waktu.getNamaBulan(2, "en"));
        assertEquals("July", waktu.getNamaBulan(7, "en"));
        // The one-argument getNamaBulan must match the current month's name in the given language.
        assertEquals(waktu.getNamaBulan(waktu.getBulanOnlyInt(), "in"), waktu.getNamaBulan("in"));
        // A text that is not a month name must fall back to the current month's number.
        assertEquals(waktu.getBulanOnlyInt(), waktu.getBulanInt("bukan bulan"));
    }

    @Test
    public void firstAndLastDateSpanThisMonth() {
        // The prefix comes from Waktu's own year and month getters, so these asserts check that
        // the methods agree with each other rather than with a fixed date.
        String prefix = waktu.getTahunOnly() + "-" + waktu.getBulanOnly() + "-";
        // This is the real length of the current month, for example 28 or 29 in February. It is
        // never below 28, so appending it unpadded still gives two digits.
        int hari = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(prefix + "01", waktu.getFirstDateThismonth());
        assertEquals(prefix + hari, waktu.getLastDateThismonth());
        assertTrue(waktu.getTanggal().startsWith(prefix));
    }
}
