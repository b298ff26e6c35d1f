/*
 * Mutable record with a getter and setter per field and no checks in any setter. The date and time
 * are stored as plain strings, the amount as a long and the remaining amount as a String, so
 * callers convert values themselves when filling or reading it.
 */
package com.landenia.bwi.catatankeuangan.entity;

// A debt (HUTANG) or receivable (PIUTANG) with its payment status and remaining amount
public class Hutang {
    private String id;
    private String tanggal;
    private String jam;
    private String nama;
    private String keterangan;
    /**
     * Any string is accepted; nothing here limits the values.
     */
    private String jenis;
    /**
     * Stored as a long, so amounts above int's 2,147,483,647 fit.
     */
    private long jumlah;
    private String user;
    /**
     * Free text; no fixed set of status values is enforced here.
     */
    private String status;
    /**
     * Stored as text, unlike jumlah, so it must be parsed before any arithmetic with the amount.
     */
    private String sisa;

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

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public long getJumlah() {
        return jumlah;
    }

    public void setJumlah(long jumlah) {
        this.jumlah = jumlah;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSisa() {
        return sisa;
    }

    public void setSisa(String sisa) {
        this.sisa = sisa;
    }
}
