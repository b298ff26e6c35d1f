/*
 * Holds the signed-in user and app-wide preferences in static fields that every screen shares for
 * the life of the process. Values are written through the setters, for example by the splash
 * screen's auto-login, and read back elsewhere. Nothing here saves them to storage.
 */
package com.landenia.bwi.catatankeuangan;

public class Session {
    /**
     * Empty until a login fills it; the splash screen treats an empty id, username or name as not
     * logged in.
     */
    private static String userId = ""; // ID User sesuai dengan di database
    private static String userUsername = ""; // Username User
    private static String userNama = ""; // Nama User
    /**
     * Starts as HARIAN on each process start, because only setMode changes it.
     */
    private static String mode = "HARIAN";
    private static int totalSaldo = 0; // Total Pemasukan - Pengeluaran
    private static String bahasa = "en"; // Bahasa default English

    public static boolean isPro = false;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        Session.userId = userId;
    }

    public static String getUserUsername() {
        return userUsername;
    }

    public static void setUserUsername(String userUsername) {
        Session.userUsername = userUsername;
    }

    public static String getUserNama() {
        return userNama;
    }

    public static void setUserNama(String userNama) {
        Session.userNama = userNama;
    }

    public static int getTotalSaldo() {
        return totalSaldo;
    }

    public static void setTotalSaldo(int totalSaldo) {
        Session.totalSaldo = totalSaldo;
    }

    public static String getBahasa() {
        return bahasa;
    }

    public static void setBahasa(String bahasa) {
        Session.bahasa = bahasa;
    }

    public static String getMode() {
        return mode;
    }

    public static void setMode(String mode) {
        Session.mode = mode;
    }
}
