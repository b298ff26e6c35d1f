/*
 * Plain getter/setter holder for one transaction row, with no checks in the setters. The id, date
 * and time are strings while the amount is a long and the category and icon are ints, so values
 * read from text columns must be converted before they are set.
 */
package com.landenia.bwi.catatankeuangan.entity;

// A transaction row shown in a list; kategori is the category id, icon a position in IconKategori's icon list
public class Transaksi {
    private String id;
    private String tanggal;
    private String jam;
    private String nama;
    /**
     * A long holds amounts above int's limit of 2,147,483,647.
     */
    private long jumlah;
    private int kategori;
    private int icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getJam() {
        return jam;
    }

    public void setJam(String jam) {
        this.jam = jam;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public long getJumlah() {
        return jumlah;
    }

    public void setJumlah(long jumlah) {
        this.jumlah = jumlah;
    }

    public int getKategori() {
        return kategori;
    }

    public void setKategori(int kategori) {
        this.kategori = kategori;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
