/*
 * Formats long amounts with '.' between thousands and spells int amounts as Indonesian words,
 * using the fixed huruf table as its only state.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

public class Uang {
    /**
     * Index equals the number from 0 to 11; index 0 is empty, so a zero part adds no word.
     */
    private String[] huruf = {"", "Satu", "Dua", "Tiga", "Empat", "Lima", "Enam", "Tujuh", "Delapan", "Sembilan", "Sepuluh", "Sebelas"};

    private String convertToRupiah(long uang) {
        // 2500 becomes "Rp 2.500,-".
        return "Rp " + setToRibuan("" + Long.valueOf("" + uang)) + ",-";
    }

    public String convertToRibuan(long uang) {
        String plus = "";
        // The sign is removed before grouping and put back in front, so -1500 gives "-1.500".
        if (uang < 0) {
            plus = "-";
            uang = uang * -1;
        }
        return plus + setToRibuan("" + Long.valueOf("" + uang));
    }

    private String setToRibuan(String angka) {
        Long ang = Long.parseLong(angka);
        if (ang < 1000) {
            return ang.toString();
        } else {
            // Recurses on the thousands and pads the low group to three digits: 1005 gives "1" +
            // ".00" + "5" = "1.005", and 1234567 gives "1.234.567".
            if (ang % 1000 < 10) {
                return setToRibuan("" + ang / 1000) + ".00" + ang % 1000;
            } else if (ang % 1000 < 100) {
                return setToRibuan("" + ang / 1000) + ".0" + ang % 1000;
            } else {
                return setToRibuan("" + ang / 1000) + "." + ang % 1000;
            }
        }
    }

    public String convertToAngka(String rupiah) {
        // Undoes convertToRupiah's decoration, so "Rp 2.500,-" gives "2500".
        return rupiah.replace("Rp ", "").replace(".", "").replace(",-", "");
    }

    public String terbilang(int rp) {
        if (rp < 12) {
            return huruf[rp];
        }
        if (rp >= 12 && rp <= 19) {
            // 15 gives huruf[5] + " Belas" = "Lima Belas".
            return huruf[rp % 10] + " Belas";
        }
        if (rp >= 20 && rp <= 99) {
            // 45 gives "Empat" + " Puluh " + "Lima".
            return terbilang(rp / 10) + " Puluh " + huruf[rp % 10];
        }
        if (rp >= 100 && rp <= 199) {
            return "Seratus " + terbilang(rp % 100);
        }
        if (rp >= 200 && rp <= 999) {
            return terbilang(rp / 100) + " Ratus " + terbilang(rp % 100);
        }
        if (rp >= 1000 && rp <= 1999) {
            // 1000 to 1999 use "Seribu" instead of "Satu Ribu".
            return "Seribu " + terbilang(rp % 1000);
        }
        if (rp >= 2000 && rp <= 999999) {
            return terbilang(rp / 1000) + " Ribu " + terbilang(rp % 1000);
        }
        if (rp >= 1000000 && rp <= 999999999) {
            return terbilang(rp / 1000000) + " Juta " + terbilang(rp % 1000000);
        } else {
            // Reached for 1,000,000,000 and above: 1,500,000,000 gives "Satu Milyar " followed by
            // the words for 500,000,000.
            return terbilang(rp / 1000000000) + " Milyar " + terbilang(rp % 1000000000);
        }
    }
}
