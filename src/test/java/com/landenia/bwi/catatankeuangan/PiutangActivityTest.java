/*
 * Runs the shared debt-screen cases with the receivable type, prefix, button, prompt and detail
 * screen.
 */
package com.landenia.bwi.catatankeuangan;

public class PiutangActivityTest extends DebtScreenCases {
    public PiutangActivityTest() {
        super("PIUTANG", "PTG-", R.id.btnPiutang, "Masukkan nama penerima piutang", PiutangDetailActivity.class);
    }
}
