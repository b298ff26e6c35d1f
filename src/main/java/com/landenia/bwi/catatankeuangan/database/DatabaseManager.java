/*
 * Wraps the app's single SQLite database. The constructor opens it for writing through the nested
 * helper, which creates or upgrades tables from the Tbl classes' SQL. The public methods query or
 * change rows using a table name, column arrays and raw where clauses. Query results come back as
 * strings in the order of the requested columns, so callers index them with the Tbl classes' INDEX
 * constants. Each instance is closed with close after use, as the splash screen does.
 */
package com.landenia.bwi.catatankeuangan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseManager {
    private static final String NAMA_DB = "catatankeuangan";
    /**
     * Raising this makes the helper call onUpgrade on databases that already exist.
     */
    private static final int DB_VERSION = 9;
    private DatabaseOpenHelper dbHelper;
    private SQLiteDatabase db;

    public DatabaseManager(Context context) {
        dbHelper = new DatabaseOpenHelper(context);
        // Opening here means a failure to open or create the database is thrown from the
        // constructor rather than from later calls.
        db = dbHelper.getWritableDatabase();
    }

    public void close(){
        dbHelper.close();
    }

    /**
     * Returns one list per row, each holding the kolom values as strings in kolom order. where,
     * orderBy and limit are passed as raw SQL fragments with no bound arguments. No match gives an
     * empty list; on an exception the stack trace is printed and the rows read so far are
     * returned.
     */
    public  ArrayList<ArrayList<Object>> ambilSemuaBaris(String tabel, String[] kolom, String where, String orderBy, String limit) {
        Cursor cursor;
        ArrayList <ArrayList<Object>> dataArray = new ArrayList<>();

        try {
            cursor = db.query(tabel, kolom, where, null, null, null, orderBy, limit);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    ArrayList<Object> dataList	= new ArrayList<>();

                    for (int i = 0; i < kolom.length; i++) {
                        // Reading by position ties index i to kolom[i], which is why the INDEX
                        // constants must match the ROWS order.
                        dataList.add(cursor.getString(i));
                    }

                    dataArray.add(dataList);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataArray;
    }

    /**
     * Appends the values of every matching row into one flat list. With two matching rows of two
     * columns the list has four entries, so index 1 is only the first row's second column. Callers
     * treat an empty list as no match.
     */
    public  ArrayList<Object> ambilBaris(String tabel, String[] kolom, String where) {
        Cursor cursor;
        ArrayList<Object> dataList	= new ArrayList<>();

        try {
            cursor = db.query(tabel, kolom, where, null, null, null, null, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                do {
                    for (int i = 0; i < kolom.length; i++){
                        dataList.add(cursor.getString(i));
                    }

                } while (cursor.moveToNext());

                String.valueOf(dataList);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataList;
    }

    public boolean insertRow(String namaTabel, String[] kolom, String[] nilai){
        ContentValues data = new ContentValues();

        // kolom and nilai are paired by index, so nilai needs at least as many entries as kolom.
        for(int i=0; i<kolom.length; i++){
            data.put(kolom[i], nilai[i]);
        }

        try{
            // insert reports a failure as -1 rather than by throwing, so both paths return false.
            if (db.insert(namaTabel, null, data) == -1) {
                return false;
            }
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean updateRow(String namaTabel, String[] kolom, String[] nilai, String where){
        ContentValues data = new ContentValues();

        for(int i=0; i<kolom.length; i++){
            data.put(kolom[i], nilai[i]);
        }

        try{
            // The affected row count is ignored, so a where clause that matches nothing still
            // returns true.
            db.update(namaTabel, data, where, null);
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean deleteRow(String namaTabel, String where){
        try{
            db.delete(namaTabel,where, null);
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean emptyTable(String namaTabel){
        try{
            // A null where clause deletes every row but keeps the table.
            db.delete(namaTabel, null, null);
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean executeQuery(String query){
        try{
            // execSQL returns no rows, so this only reports whether the statement succeeded.
            db.execSQL(query);
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context){
            super(context, NAMA_DB, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(TblAnggaran.getCreateTbl());
            sqLiteDatabase.execSQL(TblKategoriPemasukan.getCreateTbl());
            sqLiteDatabase.execSQL(TblKategoriPengeluaran.getCreateTbl());
            sqLiteDatabase.execSQL(TblHutangPiutang.getCreateTbl());
            sqLiteDatabase.execSQL(TblRencanaBelanja.getCreateTbl());
            sqLiteDatabase.execSQL(TblSetting.getCreateTbl());
            sqLiteDatabase.execSQL(TblTransaksi.getCreateTbl());
            sqLiteDatabase.execSQL(TblTransaksiKategori.getCreateTbl());
            sqLiteDatabase.execSQL(TblUser.getCreateTbl());
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            // Reruns the create statements. Those built with "create table if not exists", as in
            // TblSetting and TblAnggaran, keep existing tables and their rows, only add missing
            // tables, and never alter columns.
            onCreate(sqLiteDatabase);
        }
    }
}
