/*
 * Unit tests for Uang's money formatting: dotted thousands grouping, turning formatted text back
 * into plain digits, and spelling amounts out as Indonesian words.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UangTest {
    private final Uang uang = new Uang();

    @Test
    public void thousandDotsKeepTheZerosOfEachGroupAndTheSign() {
        assertEquals("999", uang.convertToRibuan(999));
        // 1005 and 1050 check that a group with inner or leading zeros keeps all three digits,
        // giving "1.005" rather than "1.5".
        assertEquals("1.005", uang.convertToRibuan(1005));
        assertEquals("1.050", uang.convertToRibuan(1050));
        assertEquals("12.345.678", uang.convertToRibuan(12345678));
        assertEquals("-2.500", uang.convertToRibuan(-2500));
    }

    @Test
    public void convertToAngkaUndoesTheFormatting() {
        // The "Rp " prefix, the dots and the trailing ",-" must all drop out, leaving only the
        // digits.
        assertEquals("1500000", uang.convertToAngka("Rp 1.500.000,-"));
        assertEquals("1050", uang.convertToAngka(uang.convertToRibuan(1050)));
    }

    @Test
    public void terbilangSpellsTheAmountInIndonesian() {
        assertEquals("Sebelas", uang.terbilang(11));
        assertEquals("Dua Belas", uang.terbilang(12));
        assertEquals("Dua Puluh Satu", uang.terbilang(21));
        // The expected texts for 1250 and 3251000 end in a space, so any change to the trailing
        // spacing breaks these asserts.
        assertEquals("Seribu Dua Ratus Lima Puluh ", uang.terbilang(1250));
        assertEquals("Tiga Juta Dua Ratus Lima Puluh Satu Ribu ", uang.terbilang(3251000));
    }
}
