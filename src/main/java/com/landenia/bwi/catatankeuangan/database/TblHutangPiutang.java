/*
 * Describes the hutangpiutang table as static constants: its name, eight column names, their
 * positions in ROWS and the create statement used by DatabaseManager's helper. Callers query with
 * getRows() and read each value with the matching getIndex method, so the two must stay aligned.
 */
package com.landenia.bwi.catatankeuangan.database;

public class TblHutangPiutang {
    private static String TABLE = "hutangpiutang";

    private static int INDEX_ID = 0;
    private static int INDEX_TANGGAL = 1;
    private static int INDEX_JAM = 2;
    private static int INDEX_NAMA = 3;
    private static int INDEX_KETERANGAN = 4;
    private static int INDEX_JENIS = 5;
    private static int INDEX_JUMLAH = 6;
    private static int INDEX_USER = 7;
    private static String ID = "id";
    private static String TANGGAL = "tanggal";
    private static String JAM = "jam";
    private static String NAMA = "nama";
    private static String KETERANGAN = "keterangan";
    private static String JENIS = "jenis";
    private static String JUMLAH = "jumlah";
    private static String USER = "user";

    /**
     * This order sets result positions: for a row fetched with these columns,
     * get(getIndexJumlah()) reads position 6, the jumlah column, and get(getIndexUser()) reads
     * position 7, the user column.
     */
    private static String[] ROWS = { ID, TANGGAL, JAM, NAMA, KETERANGAN, JENIS, JUMLAH, USER };

    /**
     * SQLite assigns the autoincrement id when an insert leaves it out. tanggal and jam are stored
     * as text while jumlah and user are integers, but DatabaseManager still returns every value as
     * a string.
     */
    private static String CREATE_TBL =
            "create table if not exists " + TABLE + " (" +
            ID + " integer PRIMARY KEY autoincrement, " +
            TANGGAL + " text, " +
            JAM + " text, " +
            NAMA + " text, " +
            KETERANGAN + " text, " +
            JENIS + " text, "+
            JUMLAH + " integer, "+
            USER + " integer"+
            ")";

    public static String getTABLE() {
        return TABLE;
    }

    public static int getIndexId() {
        return INDEX_ID;
    }

    public static int getIndexTanggal() {
        return INDEX_TANGGAL;
    }

    public static int getIndexJam() {
        return INDEX_JAM;
    }

    public static int getIndexNama() {
        return INDEX_NAMA;
    }

    public static int getIndexKeterangan() {
        return INDEX_KETERANGAN;
    }

    public static int getIndexJenis() {
        return INDEX_JENIS;
    }

    public static int getIndexJumlah() {
        return INDEX_JUMLAH;
    }

    public static int getIndexUser() {
        return INDEX_USER;
    }

    public static String getId() {
        return ID;
    }

    public static String getTanggal() {
        return TANGGAL;
    }

    public static String getJam() {
        return JAM;
    }

    public static String getNama() {
        return NAMA;
    }

    public static String getKeterangan() {
        return KETERANGAN;
    }

    public static String getJenis() {
        return JENIS;
    }

    public static String getJumlah() {
        return JUMLAH;
    }

    public static String getUser() {
        return USER;
    }

    public static String getCreateTbl() {
        return CREATE_TBL;
    }

    public static String[] getRows() {
        return ROWS;
    }
}
