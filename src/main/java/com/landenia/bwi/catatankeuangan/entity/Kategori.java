/*
 * Mutable holder of a category's numeric id, name and icon position; MainActivity writes id and
 * icon as text when seeding rows.
 */
package com.landenia.bwi.catatankeuangan.entity;

// A category; icon is a position in IconKategori's icon list
public class Kategori {
    private int id;
    private String nama;
    private int icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
