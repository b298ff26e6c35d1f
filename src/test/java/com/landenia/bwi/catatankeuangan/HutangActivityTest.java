/*
 * Runs the shared debt-screen cases on the HUTANG list and its detail screen.
 */
package com.landenia.bwi.catatankeuangan;

public class HutangActivityTest extends DebtScreenCases {
    public HutangActivityTest() {
        super("HUTANG", "HTG-", R.id.btnHutang, "Masukkan nama pemberi hutang", HutangDetailActivity.class);
    }
}
