/*
 * Describes the rencana table as static constants: its name, the id, bulan, rencana and status
 * columns, their positions in ROWS, and the create statement run by DatabaseManager's helper.
 */
package com.landenia.bwi.catatankeuangan.database;

public class TblRencanaBelanja {
    private static String TABLE = "rencana";
    private static int INDEX_ID = 0;
    private static int INDEX_BULAN = 1;
    private static int INDEX_RENCANA = 2;
    private static int INDEX_STATUS = 3;
    private static String ID = "id";
    private static String BULAN = "bulan";
    private static String RENCANA = "rencana";
    private static String STATUS = "status";

    /**
     * ROWS order sets result positions; for example, get(getIndexStatus()) reads position 3, the
     * status column.
     */
    private static String[] ROWS = { ID, BULAN, RENCANA, STATUS };

    /**
     * The table and one of its columns are both named rencana, and bulan is text here, unlike the
     * integer bulan column of the anggaran table.
     */
    private static String CREATE_TBL =
            "create table if not exists " + TABLE + " (" +
            ID + " integer PRIMARY KEY autoincrement, " +
            BULAN + " text, " +
            RENCANA + " text, " +
            STATUS + " integer"+
            ")";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexId() {
        return INDEX_ID;
    }

    public static int getIndexBulan() {
        return INDEX_BULAN;
    }

    public static int getIndexRencana() {
        return INDEX_RENCANA;
    }

    public static int getIndexStatus() {
        return INDEX_STATUS;
    }

    public static String getId() {
        return ID;
    }

    public static String getBulan() {
        return BULAN;
    }

    public static String getRencana() {
        return RENCANA;
    }

    public static String getStatus() {
        return STATUS;
    }

    public static String[] getRows() {
        return ROWS;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }
}
