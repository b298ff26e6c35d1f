/*
 * Supplies fixed application settings: nine key strings read through getters, a default list of
 * ten categories, and two numeric limits. The category list is rebuilt in each constructor call,
 * so each Config instance owns a separate list in the same order.
 */
package com.landenia.bwi.catatankeuangan.entity;

import java.util.ArrayList;
import java.util.List;

public class Config {
    /**
     * These strings are returned unchanged by the matching getters; they contain spaces and
     * capitals, so any lookup by key must use this exact text.
     */
    String key_setting_login = "Login Otomatis";
    String key_setting_user = "User";
    String key_setting_reminder = "Reminder";
    String key_bahasa = "Bahasa";
    String key_alert = "Alert Anggaran";
    String key_pertanyaan_keamanan = "Pertanyaan Keamanan";
    String key_jawaban_keamanan = "Jawaban Keamanan";
    String key_email = "Email";
    String key_mode = "Mode Transaksi";

    /**
     * getKategori hands out this list itself, so adding or removing entries through it changes
     * this instance's list but not that of a new Config.
     */
    List<Kategori> kategori = new ArrayList<>();

    /**
     * Categories are added in id order from 1 to 10 with icon set to id minus one, so list index,
     * id and icon line up; for example "Lain-Lain" sits at index 9 with id 10 and icon 9.
     */
    public Config() {
        // icon values are positions in IconKategori's icon list
        Kategori kategori1 = new Kategori();
        kategori1.setId(1);
        kategori1.setNama("Makan Dan Minum");
        kategori1.setIcon(0);
        kategori.add(kategori1);

        Kategori kategori2 = new Kategori();
        kategori2.setId(2);
        kategori2.setNama("Belanja");
        kategori2.setIcon(1);
        kategori.add(kategori2);

        Kategori kategori3 = new Kategori();
        kategori3.setId(3);
        kategori3.setNama("Transportasi");
        kategori3.setIcon(2);
        kategori.add(kategori3);

        Kategori kategori4 = new Kategori();
        kategori4.setId(4);
        kategori4.setNama("Hiburan");
        kategori4.setIcon(3);
        kategori.add(kategori4);

        Kategori kategori5 = new Kategori();
        kategori5.setId(5);
        kategori5.setNama("Kesehatan");
        kategori5.setIcon(4);
        kategori.add(kategori5);

        Kategori kategori6 = new Kategori();
        kategori6.setId(6);
        kategori6.setNama("Pendidikan");
        kategori6.setIcon(5);
        kategori.add(kategori6);

        Kategori kategori7 = new Kategori();
        kategori7.setId(7);
        kategori7.setNama("Ibadah");
        kategori7.setIcon(6);
        kategori.add(kategori7);

        Kategori kategori8 = new Kategori();
        kategori8.setId(8);
        kategori8.setNama("Keluarga");
        kategori8.setIcon(7);
        kategori.add(kategori8);

        Kategori kategori9 = new Kategori();
        kategori9.setId(9);
        kategori9.setNama("Teman");
        kategori9.setIcon(8);
        kategori.add(kategori9);

        Kategori kategori10 = new Kategori();
        kategori10.setId(10);
        kategori10.setNama("Lain-Lain");
        kategori10.setIcon(9);
        kategori.add(kategori10);
    }

    public List<Kategori> getKategori() {
        return kategori;
    }

    public String getKey_setting_login() {
        return key_setting_login;
    }

    public String getKey_setting_user() {
        return key_setting_user;
    }

    public String getKey_setting_reminder() {
        return key_setting_reminder;
    }

    public String getKey_bahasa() {
        return key_bahasa;
    }

    public String getKey_alert() {
        return key_alert;
    }

    public String getKey_pertanyaan_keamanan() {
        return key_pertanyaan_keamanan;
    }

    public String getKey_jawaban_keamanan() {
        return key_jawaban_keamanan;
    }

    public String getKey_email() {
        return key_email;
    }

    public String getKey_mode() {
        return key_mode;
    }

    /**
     * Always returns the constant 20; no field or argument changes it.
     */
    public int getLimitKategori(){
        return 20;
    }

    /**
     * The constant 1,000,000,000 fits in an int because it is below Integer.MAX_VALUE of
     * 2,147,483,647, though adding two of them would overflow.
     */
    public int getLimitSaldo(){
        return 1000000000;
    }
}
