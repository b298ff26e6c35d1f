/*
 * Holds the name, the three column names and positions, and the create statement for the
 * "kategoritransaksi" table, whose rows pair a transaksi value with a kategori value, both stored
 * as text.
 */
package com.landenia.bwi.catatankeuangan.database;

public class TblTransaksiKategori {
    private static String TABLE = "kategoritransaksi";
    private static String ID = "id";
    private static String TRANSAKSI = "transaksi";
    private static String KATEGORI = "kategori";

    /**
     * Positions follow ROWS and the column order of CREATE_TBL, so INDEX_KATEGORI 2 is the third
     * column.
     */
    private static int INDEX_ID = 0;
    private static int INDEX_TRANSAKSI = 1;
    private static int INDEX_KATEGORI = 2;

    private static String[] ROWS = {ID, TRANSAKSI, KATEGORI};

    /**
     * SQLite fills the id column itself on insert through autoincrement.
     */
    private static String CREATE_TBL = "create table if not exists " + TABLE+" (" +
            ID + " integer PRIMARY KEY autoincrement, " +
            TRANSAKSI + " text, " +
            KATEGORI+" text)";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexId() {
        return INDEX_ID;
    }

    public static int getIndexTransaksi() {
        return INDEX_TRANSAKSI;
    }

    public static int getIndexKategori() {
        return INDEX_KATEGORI;
    }

    public static String getId() {
        return ID;
    }

    public static String getTransaksi() {
        return TRANSAKSI;
    }

    public static String getKategori() {
        return KATEGORI;
    }

    public static String[] getRows() {
        return ROWS;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }
}
