/*
 * Describes the table named "kategori" with static constants for its name, its id, nama and icon
 * columns, their ROWS positions, and its create statement.
 */
package com.landenia.bwi.catatankeuangan.database;

public class TblKategoriPengeluaran {
    private static String TABLE = "kategori";
    private static int INDEX_ID = 0;
    private static int INDEX_NAMA = 1;
    private static int INDEX_ICON = 2;

    private static String ID = "id";
    private static String NAMA = "nama";
    private static String ICON = "icon";

    /**
     * Positions 0, 1 and 2 match the INDEX constants, which code reading DatabaseManager results
     * relies on.
     */
    private static String[] ROWS = { ID, NAMA, ICON };

    /**
     * id is an integer primary key without autoincrement, so an insert may set it explicitly; if
     * it is left out, SQLite picks the next rowid.
     */
    private static String CREATE_TBL =
            "create table if not exists " + TABLE + " (" +
            ID + " integer PRIMARY KEY, " +
            NAMA + " text, " +
            ICON + " text"+
            ")";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexId() {
        return INDEX_ID;
    }

    public static int getIndexNama() {
        return INDEX_NAMA;
    }

    public static int getIndexIcon() {
        return INDEX_ICON;
    }

    public static String getId() {
        return ID;
    }

    public static String getNama() {
        return NAMA;
    }

    public static String getIcon() {
        return ICON;
    }

    public static String[] getRows() {
        return ROWS;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }
}
