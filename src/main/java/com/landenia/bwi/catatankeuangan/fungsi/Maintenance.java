/*
 * Turns every row of nine database tables into one string of quoted SQL INSERT statements,
 * encrypts it and writes it to a file. Restore runs the same path in reverse: it reads and
 * decrypts the file, splits the text into statements with pisahQuery, empties the tables and then
 * replays each statement. Two reset methods empty a chosen set of tables instead. Each public
 * method opens its own DatabaseManager and closes it before showing a Toast whose language follows
 * Session.getBahasa(). Backup and both restore methods build Encryption with the same three
 * arguments, and a file only decrypts if those match.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import android.content.Context;
import android.widget.Toast;

import com.landenia.bwi.catatankeuangan.Session;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblAnggaran;
import com.landenia.bwi.catatankeuangan.database.TblHutangPiutang;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblRencanaBelanja;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;
import com.landenia.bwi.catatankeuangan.database.TblUser;

import java.util.ArrayList;

public class Maintenance {
    /**
     * The only shared state: used to open each DatabaseManager and to show every Toast.
     */
    Context context;

    public Maintenance(Context c) {
        context = c;
    }

    public void backup() {
        DatabaseManager dbManager = new DatabaseManager(context);
        // Statements are appended with no separator beyond the ';' that ends each one, and
        // pisahQuery depends on that ';' to split them again on restore.
        String text = "";
        //Anggaran
        ArrayList<ArrayList<Object>> anggaran = dbManager.ambilSemuaBaris(TblAnggaran.getTABLE(), TblAnggaran.getRows(), null, TblAnggaran.getId(), null);
        for (int a = 0; a < anggaran.size(); a++) {
            ArrayList o = anggaran.get(a);
            // The column list and the value list must stay in the same order; each getIndex… call
            // picks that column's position in the row list from ambilSemuaBaris. Every value is
            // stringified, wrapped in single quotes and has each ' doubled, so Jum'at is written
            // as 'Jum''at'. Numbers are therefore restored as quoted text too.
            text = text + "INSERT INTO " + TblAnggaran.getTABLE() + " (" + TblAnggaran.getId() + "," + TblAnggaran.getKategori() + "," + TblAnggaran.getBulan() + "," + TblAnggaran.getAnggaran() + ") VALUES ('" + o.get(TblAnggaran.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblAnggaran.getIndexKategori()).toString().replace("'", "''") + "','" + o.get(TblAnggaran.getIndexBulan()).toString().replace("'", "''") + "','" + o.get(TblAnggaran.getIndexAnggaran()).toString().replace("'", "''") + "');";
        }
        //Hutang Piutang
        ArrayList<ArrayList<Object>> hutangPiutang = dbManager.ambilSemuaBaris(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), null, TblHutangPiutang.getId(), null);
        for (int a = 0; a < hutangPiutang.size(); a++) {
            ArrayList o = hutangPiutang.get(a);
            // Same pattern for eight columns. Adding a column to the table means adding it to both
            // lists here, or restore will not bring it back.
            text = text + "INSERT INTO " + TblHutangPiutang.getTABLE() + " (" + TblHutangPiutang.getId() + "," + TblHutangPiutang.getTanggal() + "," + TblHutangPiutang.getJam() + "," + TblHutangPiutang.getNama() + "," + TblHutangPiutang.getKeterangan() + "," + TblHutangPiutang.getJenis() + "," + TblHutangPiutang.getJumlah() + "," + TblHutangPiutang.getUser() + ") VALUES ('" + o.get(TblHutangPiutang.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblHutangPiutang.getIndexTanggal()).toString().replace("'", "''") + "','" + o.get(TblHutangPiutang.getIndexJam()).toString().replace("'", "''") + "','" + o.get(TblHutangPiutang.getIndexNama()).toString().replace("'", "''") + "','" + o.get(TblHutangPiutang.getIndexKeterangan()).toString().replace("'", "''") + "','" + o.get(TblHutangPiutang.getIndexJenis()).toString().replace("'", "''") + "','" + o.get(TblHutangPiutang.getIndexJumlah()).toString().replace("'", "''") + "','" + o.get(TblHutangPiutang.getIndexUser()).toString().replace("'", "''") + "');";
        }
        //Kategori Pemasukan
        ArrayList<ArrayList<Object>> kategoriPemasukan = dbManager.ambilSemuaBaris(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(), null, TblKategoriPemasukan.getId(), null);
        for (int a = 0; a < kategoriPemasukan.size(); a++) {
            ArrayList o = kategoriPemasukan.get(a);
            text = text + "INSERT INTO " + TblKategoriPemasukan.getTABLE() + " (" + TblKategoriPemasukan.getId() + "," + TblKategoriPemasukan.getNama() + "," + TblKategoriPemasukan.getIcon() + ") VALUES ('" + o.get(TblKategoriPemasukan.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblKategoriPemasukan.getIndexNama()).toString().replace("'", "''") + "','" + o.get(TblKategoriPemasukan.getIndexIcon()).toString().replace("'", "''") + "');";
        }
        //Kategori Pengeluaran
        ArrayList<ArrayList<Object>> kategoriPengeluaran = dbManager.ambilSemuaBaris(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(), null, TblKategoriPengeluaran.getId(), null);
        for (int a = 0; a < kategoriPengeluaran.size(); a++) {
            ArrayList o = kategoriPengeluaran.get(a);
            text = text + "INSERT INTO " + TblKategoriPengeluaran.getTABLE() + " (" + TblKategoriPengeluaran.getId() + "," + TblKategoriPengeluaran.getNama() + "," + TblKategoriPengeluaran.getIcon() + ") VALUES ('" + o.get(TblKategoriPengeluaran.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblKategoriPengeluaran.getIndexNama()).toString().replace("'", "''") + "','" + o.get(TblKategoriPengeluaran.getIndexIcon()).toString().replace("'", "''") + "');";
        }
        //Rencana Belanja
        ArrayList<ArrayList<Object>> rencanaBelanja = dbManager.ambilSemuaBaris(TblRencanaBelanja.getTABLE(), TblRencanaBelanja.getRows(), null, TblRencanaBelanja.getId(), null);
        for (int a = 0; a < rencanaBelanja.size(); a++) {
            ArrayList o = rencanaBelanja.get(a);
            text = text + "INSERT INTO " + TblRencanaBelanja.getTABLE() + " (" + TblRencanaBelanja.getId() + "," + TblRencanaBelanja.getBulan() + "," + TblRencanaBelanja.getRencana() + "," + TblRencanaBelanja.getStatus() + ") VALUES ('" + o.get(TblRencanaBelanja.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblRencanaBelanja.getIndexBulan()).toString().replace("'", "''") + "','" + o.get(TblRencanaBelanja.getIndexRencana()).toString().replace("'", "''") + "','" + o.get(TblRencanaBelanja.getIndexStatus()).toString().replace("'", "''") + "');";
        }
        //Setting
        ArrayList<ArrayList<Object>> setting = dbManager.ambilSemuaBaris(TblSetting.getTABLE(), TblSetting.getRows(), null, TblSetting.getId(), null);
        for (int a = 0; a < setting.size(); a++) {
            ArrayList o = setting.get(a);
            // Settings are backed up and emptied on restore, although neither reset method clears
            // them.
            text = text + "INSERT INTO " + TblSetting.getTABLE() + " (" + TblSetting.getId() + "," + TblSetting.getNILAI() + ") VALUES ('" + o.get(TblSetting.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblSetting.getIndexNilai()).toString().replace("'", "''") + "');";
        }
        //Transaksi
        ArrayList<ArrayList<Object>> transaksi = dbManager.ambilSemuaBaris(TblTransaksi.getTABLE(), TblTransaksi.getRows(), null, TblTransaksi.getId(), null);
        for (int a = 0; a < transaksi.size(); a++) {
            ArrayList o = transaksi.get(a);
            text = text + "INSERT INTO " + TblTransaksi.getTABLE() + " (" + TblTransaksi.getId() + "," + TblTransaksi.getTanggal() + "," + TblTransaksi.getJam() + "," + TblTransaksi.getNama() + "," + TblTransaksi.getJenis() + "," + TblTransaksi.getJumlah() + "," + TblTransaksi.getUser() + ") VALUES ('" + o.get(TblTransaksi.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblTransaksi.getIndexTanggal()).toString().replace("'", "''") + "','" + o.get(TblTransaksi.getIndexJam()).toString().replace("'", "''") + "','" + o.get(TblTransaksi.getIndexNama()).toString().replace("'", "''") + "','" + o.get(TblTransaksi.getIndexJenis()).toString().replace("'", "''") + "','" + o.get(TblTransaksi.getIndexJumlah()).toString().replace("'", "''") + "','" + o.get(TblTransaksi.getIndexUser()).toString().replace("'", "''") + "');";
        }
        //Transaksi Kategori
        ArrayList<ArrayList<Object>> transaksiKategori = dbManager.ambilSemuaBaris(TblTransaksiKategori.getTABLE(), TblTransaksiKategori.getRows(), null, TblTransaksiKategori.getId(), null);
        for (int a = 0; a < transaksiKategori.size(); a++) {
            ArrayList o = transaksiKategori.get(a);
            text = text + "INSERT INTO " + TblTransaksiKategori.getTABLE() + " (" + TblTransaksiKategori.getId() + "," + TblTransaksiKategori.getTransaksi() + "," + TblTransaksiKategori.getKategori() + ") VALUES ('" + o.get(TblTransaksiKategori.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblTransaksiKategori.getIndexTransaksi()).toString().replace("'", "''") + "','" + o.get(TblTransaksiKategori.getIndexKategori()).toString().replace("'", "''") + "');";
        }
        //User
        ArrayList<ArrayList<Object>> user = dbManager.ambilSemuaBaris(TblUser.getTABLE(), TblUser.getRows(), null, TblUser.getId(), null);
        for (int a = 0; a < user.size(); a++) {
            ArrayList o = user.get(a);
            // Users go in last, password column included. The whole text is encrypted before it
            // reaches the file.
            text = text + "INSERT INTO " + TblUser.getTABLE() + " (" + TblUser.getId() + "," + TblUser.getUsername() + "," + TblUser.getPassword() + "," + TblUser.getNama() + ") VALUES ('" + o.get(TblUser.getIndexId()).toString().replace("'", "''") + "','" + o.get(TblUser.getIndexUsername()).toString().replace("'", "''") + "','" + o.get(TblUser.getIndexPassword()).toString().replace("'", "''") + "','" + o.get(TblUser.getIndexNama()).toString().replace("'", "''") + "');";
        }
        // Closed before encryption and file writing; every row is already copied into text.
        dbManager.close();
        // Must match the arguments in restore and restoreFile, otherwise decryptOrNull there
        // yields null and the restore stops.
        Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY", "ENCRYPTION_SALT", new byte[16]);
        String encryptedText = encryption.encryptOrNull(text);
        InputOutputFile inputOutputFile = new InputOutputFile();
        // Colons in the time are replaced with '-', so a time of 14:30 becomes 14-30 in the name.
        // The name pattern is catatankeuangan_<date>_<time>.msapp.
        if (!inputOutputFile.writeFile("catatankeuangan_" + new Waktu().getTanggal() + "_" + new Waktu().getJam().replace(":", "-") + ".msapp", encryptedText)) {
            // A false result from writeFile means failure; only then is the failure message shown.
            pesan("Backup database failed", "Backup database gagal");
        } else if (Session.getBahasa().equals("en")) {
            Toast.makeText(context, "Backup database success", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Backup database selesai", Toast.LENGTH_SHORT).show();
        }
    }

    public void restore(String fileName) {
        InputOutputFile inputOutputFile = new InputOutputFile();
        // Differs from restoreFile only in reading through readFile with a name instead of
        // readPath with a path.
        String d = inputOutputFile.readFile(fileName);
        Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY", "ENCRYPTION_SALT", new byte[16]);
        String decryptedText = encryption.decryptOrNull(d);
        // Checked before any table is emptied, so a file that fails to decrypt leaves the current
        // data as it was.
        if (decryptedText == null) {
            pesan("Load database failed", "Load database gagal");
            return;
        }
        String[] text = pisahQuery(decryptedText);
        DatabaseManager dbManager = new DatabaseManager(context);
        // All nine backed-up tables are emptied first, so the restored rows replace the current
        // ones rather than being added to them; this includes settings and users.
        dbManager.emptyTable(TblAnggaran.getTABLE());
        dbManager.emptyTable(TblHutangPiutang.getTABLE());
        dbManager.emptyTable(TblKategoriPemasukan.getTABLE());
        dbManager.emptyTable(TblKategoriPengeluaran.getTABLE());
        dbManager.emptyTable(TblRencanaBelanja.getTABLE());
        dbManager.emptyTable(TblSetting.getTABLE());
        dbManager.emptyTable(TblTransaksi.getTABLE());
        dbManager.emptyTable(TblTransaksiKategori.getTABLE());
        dbManager.emptyTable(TblUser.getTABLE());
        // Statements run in the order backup wrote them, one table after another.
        for (int l = 0; l < text.length; l++) {
            dbManager.executeQuery(text[l]);
        }
        dbManager.close();
        if (Session.getBahasa().equals("en")) {
            Toast.makeText(context, "Load database success", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Load database selesai", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as restore. Keep the two in step when changing the table list or the emptying
     * order.
     */
    public void restoreFile(String filePath) {
        InputOutputFile inputOutputFile = new InputOutputFile();
        String d = inputOutputFile.readPath(filePath);
        Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY", "ENCRYPTION_SALT", new byte[16]);
        String decryptedText = encryption.decryptOrNull(d);
        if (decryptedText == null) {
            pesan("Load database failed", "Load database gagal");
            return;
        }
        String[] text = pisahQuery(decryptedText);
        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.emptyTable(TblAnggaran.getTABLE());
        dbManager.emptyTable(TblHutangPiutang.getTABLE());
        dbManager.emptyTable(TblKategoriPemasukan.getTABLE());
        dbManager.emptyTable(TblKategoriPengeluaran.getTABLE());
        dbManager.emptyTable(TblRencanaBelanja.getTABLE());
        dbManager.emptyTable(TblSetting.getTABLE());
        dbManager.emptyTable(TblTransaksi.getTABLE());
        dbManager.emptyTable(TblTransaksiKategori.getTABLE());
        dbManager.emptyTable(TblUser.getTABLE());
        for (int l = 0; l < text.length; l++) {
            dbManager.executeQuery(text[l]);
        }
        dbManager.close();
        if (Session.getBahasa().equals("en")) {
            Toast.makeText(context, "Load database success", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Load database selesai", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears only the transaction-related tables. Both category tables, settings and users keep
     * their rows.
     */
    public void resetData() {
        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.emptyTable(TblAnggaran.getTABLE());
        dbManager.emptyTable(TblHutangPiutang.getTABLE());
        dbManager.emptyTable(TblRencanaBelanja.getTABLE());
        dbManager.emptyTable(TblTransaksi.getTABLE());
        dbManager.emptyTable(TblTransaksiKategori.getTABLE());
        dbManager.close();
        if (Session.getBahasa().equals("en")) {
            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Reset data transaksi selesai", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also clears both category tables, but settings and users still keep their rows.
     */
    public void resetAllData() {
        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.emptyTable(TblAnggaran.getTABLE());
        dbManager.emptyTable(TblHutangPiutang.getTABLE());
        dbManager.emptyTable(TblKategoriPemasukan.getTABLE());
        dbManager.emptyTable(TblKategoriPengeluaran.getTABLE());
        dbManager.emptyTable(TblRencanaBelanja.getTABLE());
        dbManager.emptyTable(TblTransaksi.getTABLE());
        dbManager.emptyTable(TblTransaksiKategori.getTABLE());
        dbManager.close();
        if (Session.getBahasa().equals("en")) {
            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Reset data selesai", Toast.LENGTH_SHORT).show();
        }
    }

    private void pesan(String en, String in) {
        // Any language value other than "en" gets the Indonesian text.
        Toast.makeText(context, Session.getBahasa().equals("en") ? en : in, Toast.LENGTH_SHORT).show();
    }

    // each INSERT ends at a ';' outside its quoted values, so a value may hold a ';'
    private String[] pisahQuery(String text) {
        // Holds each statement without its ending ';'.
        ArrayList<String> query = new ArrayList<>();
        // Flips on every single quote. A doubled quote inside a value flips it twice, so after
        // 'Jum''at' the state is back outside.
        boolean dalamKutip = false;
        int awal = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\'') {
                // In 'a;b' the ';' comes while dalamKutip is true, so it does not split.
                dalamKutip = !dalamKutip;
            } else if (text.charAt(i) == ';' && !dalamKutip) {
                query.add(text.substring(awal, i));
                // The next statement starts just after this ';'.
                awal = i + 1;
            }
        }
        // Text after the last ';' is never added; backup ends every statement with ';', so nothing
        // is lost. Empty input gives an empty array.
        return query.toArray(new String[0]);
    }
}
