/*
 * Holds the name, columns, positional indexes and create statement of the anggaran table as static
 * constants. ROWS lists the columns in the same order as the INDEX values, so a row read with
 * getRows() can be indexed with getIndexKategori() and the other index getters.
 */
package com.landenia.bwi.catatankeuangan.database;

public class TblAnggaran {
    private static String TABLE = "anggaran";
    private static int INDEX_ID = 0;
    private static int INDEX_KATEGORI = 1;
    private static int INDEX_BULAN = 2;
    private static int INDEX_ANGGARAN = 3;
    private static String ID="id";
    private static String KATEGORI = "kategori";
    private static String BULAN = "bulan";
    private static String ANGGARAN = "anggaran";

    /**
     * The order must match the INDEX constants, because DatabaseManager reads cursor columns by
     * position; anggaran is index 3 only while it stays fourth here.
     */
    private static String[] ROWS = { ID, KATEGORI, BULAN, ANGGARAN };

    /**
     * Both the table and one of its columns are named anggaran, and kategori and bulan are stored
     * as integers.
     */
    private static String CREATE_TBL =
            "create table if not exists " + TABLE + " (" +
            ID + " integer PRIMARY KEY autoincrement, " +
            KATEGORI + " integer, " +
            BULAN + " integer, " +
            ANGGARAN + " integer"+
            ")";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexId() {
        return INDEX_ID;
    }

    public static int getIndexKategori() {
        return INDEX_KATEGORI;
    }

    public static int getIndexBulan() {
        return INDEX_BULAN;
    }

    public static int getIndexAnggaran() {
        return INDEX_ANGGARAN;
    }

    public static String getId() {
        return ID;
    }

    public static String getKategori() {
        return KATEGORI;
    }

    public static String getBulan() {
        return BULAN;
    }

    public static String getAnggaran() {
        return ANGGARAN;
    }

    public static String[] getRows() {
        return ROWS;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }
}
