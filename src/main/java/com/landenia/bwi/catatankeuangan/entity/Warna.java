/*
 * Gathers Android color resource ids into one ordered list and also exposes each color through its
 * own getter. The values are R.color identifiers, not ARGB colors, so a caller has to resolve them
 * through the app's resources before painting.
 */
package com.landenia.bwi.catatankeuangan.entity;

import com.landenia.bwi.catatankeuangan.R;

import java.util.ArrayList;
import java.util.List;

public class Warna {
    /**
     * Filled once in the constructor; each new Warna builds a new list.
     */
    List<Integer> warna;

    /**
     * The insertion order fixes each color's index, starting with hitam at 0 and merah at 1 and
     * ending with abutua at 20, so inserting an entry shifts every later index by one.
     */
    public Warna() {
        warna = new ArrayList<>();
        warna.add(R.color.hitam);
        warna.add(R.color.merah);
        warna.add(R.color.kuningmuda);
        warna.add(R.color.oren);
        warna.add(R.color.coklat);
        warna.add(R.color.hijaumengkilap);
        warna.add(R.color.ungu);
        warna.add(R.color.abumudabanget);
        warna.add(R.color.biru);
        warna.add(R.color.pink);
        warna.add(R.color.hijaumuda);
        warna.add(R.color.orenmuda);
        warna.add(R.color.abu);
        warna.add(R.color.merahtua);
        warna.add(R.color.ungutua);
        warna.add(R.color.coklatmuda);
        warna.add(R.color.birumuda);
        warna.add(R.color.abumuda);
        warna.add(R.color.hijau);
        warna.add(R.color.birutua);
        warna.add(R.color.abutua);
    }

    /**
     * Returns the list itself, so changes made through it persist in this instance.
     */
    public List<Integer> getWarna() {
        return warna;
    }

    /**
     * These getters return the same resource ids that appear in the list, not their positions;
     * getAbu gives R.color.abu, which sits at index 12.
     */
    public int getAbu() {
        return R.color.abu;
    }

    public int getAbuMuda() {
        return R.color.abumuda;
    }

    public int getAbuMudaBanget() {
        return R.color.abumudabanget;
    }

    public int getAbuTua() {
        return R.color.abutua;
    }

    public int getBiru() {
        return R.color.biru;
    }

    public int getBiruMuda() {
        return R.color.birumuda;
    }

    public int getBiruTua() {
        return R.color.birutua;
    }

    public int getCoklat() {
        return R.color.coklat;
    }

    public int getCoklatMuda() {
        return R.color.coklatmuda;
    }

    public int getHijau() {
        return R.color.hijau;
    }

    public int getHijauMengkilap() {
        return R.color.hijaumengkilap;
    }

    public int getHijauMuda() {
        return R.color.hijaumuda;
    }

    public int getHitam() {
        return R.color.hitam;
    }

    public int getKuningMuda() {
        return R.color.kuningmuda;
    }

    public int getMerah() {
        return R.color.merah;
    }

    public int getMerahTua() {
        return R.color.merahtua;
    }

    public int getOren() {
        return R.color.oren;
    }

    public int getOrenMuda() {
        return R.color.orenmuda;
    }

    public int getPink() {
        return R.color.pink;
    }

    public int getUngu() {
        return R.color.ungu;
    }

    public int getUnguTua() {
        return R.color.ungutua;
    }
}
