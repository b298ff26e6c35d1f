/*
 * Holds the name, the four column names and positions, and the create statement for the "user"
 * table as static values read through getters, in the same pattern as the other table classes
 * here.
 */
package com.landenia.bwi.catatankeuangan.database;

public class TblUser {
    private static String TABLE = "user";
    private static String ID = "id";
    private static String USERNAME = "username";
    private static String PASSWORD = "password";
    private static String NAMA = "nama";

    /**
     * Each index matches the name's place in ROWS and in CREATE_TBL, e.g. INDEX_PASSWORD 2 pairs
     * with ROWS[2]; the three must change together.
     */
    private static int INDEX_ID = 0;
    private static int INDEX_USERNAME = 1;
    private static int INDEX_PASSWORD = 2;
    private static int INDEX_NAMA = 3;

    private static String[] ROWS = {ID, USERNAME, PASSWORD, NAMA};

    private static String CREATE_TBL = "create table if not exists "+TABLE+" (" +
            ID+" integer PRIMARY KEY autoincrement, " +
            USERNAME+" text, " +
            PASSWORD+" text, " +
            NAMA+" text)";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexId() {
        return INDEX_ID;
    }

    public static int getIndexUsername() {
        return INDEX_USERNAME;
    }

    public static int getIndexPassword() {
        return INDEX_PASSWORD;
    }

    public static int getIndexNama() {
        return INDEX_NAMA;
    }

    public static String getId() {
        return ID;
    }

    public static String getUsername() {
        return USERNAME;
    }

    public static String getPassword() {
        return PASSWORD;
    }

    public static String getNama() {
        return NAMA;
    }

    /**
     * Returns the shared array, not a copy.
     */
    public static String[] getRows() {
        return ROWS;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }
}
