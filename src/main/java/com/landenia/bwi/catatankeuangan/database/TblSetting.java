/*
 * Describes a key-value settings table as static constants: a text id used as the key and a nilai
 * column holding the value.
 */
package com.landenia.bwi.catatankeuangan.database;

public class TblSetting {
    private static String TABLE = "setting";
    private static int INDEX_ID = 0;
    private static int INDEX_NILAI = 1;
    private static String ID="id";
    private static String NILAI="nilai";

    private static String[] ROWS = { ID, NILAI };

    /**
     * With id as a text primary key, each setting key has at most one row, so looking up one key
     * returns at most two values: id at index 0 and nilai at index 1.
     */
    private static String CREATE_TBL =
            "create table if not exists " + TABLE + " (" +
            ID + " text PRIMARY KEY, " +
            NILAI + " text"+
            ")";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexId() {
        return INDEX_ID;
    }

    public static int getIndexNilai() {
        return INDEX_NILAI;
    }

    public static String getId() {
        return ID;
    }

    public static String getNILAI() {
        return NILAI;
    }

    public static String[] getRows() {
        return ROWS;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }
}
