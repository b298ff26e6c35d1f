/*
 * Runs the same scenarios against a debt or receivable list screen and its detail screen: adding a
 * record, paying it off in instalments, editing and deleting payments, and refusing invalid input.
 * Each case works through the UI helpers inherited from AppDriver and checks both the values shown
 * on screen and the rows stored in the database. A subclass picks the screen family through the
 * constructor arguments.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.landenia.bwi.catatankeuangan.database.TblHutangPiutang;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;

import org.junit.Test;

import java.util.ArrayList;

// The debt (HUTANG) and receivable (PIUTANG) screens are separate copies of the same code: each family runs these cases.
public abstract class DebtScreenCases extends AppDriver {
    /**
     * Transaction type that the payments of this family are stored under, used to filter the
     * tables.
     */
    private final String jenis;
    /**
     * Text that starts the stored name of each payment transaction, followed by the record id.
     */
    private final String prefix;
    /**
     * Id of the main-screen button that opens this family's list.
     */
    private final int button;
    /**
     * Toast expected when the name field is left empty.
     */
    private final String namaKosong;
    /**
     * Activity class the list must open when a row is clicked.
     */
    private final Class<?> detailScreen;

    DebtScreenCases(String jenis, String prefix, int button, String namaKosong, Class<?> detailScreen) {
        this.jenis = jenis;
        this.prefix = prefix;
        this.button = button;
        this.namaKosong = namaKosong;
        this.detailScreen = detailScreen;
    }

    @Test
    public void addedOneOpensAndItsPaymentsSettleIt() {
        MainActivity main = registered();
        Activity list = open(main, button);
        click(list, R.id.fab);
        fillDebtOrReceivable("Andi", "Pinjam motor", "1000000");
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals("Andi", text(row(list, 0), R.id.textNama));
        // Screens show amounts with dot thousand separators, while the database holds plain
        // digits, as the stored amount checks below show.
        assertEquals("1.000.000", text(row(list, 0), R.id.textSisa));

        clickRow(list, 0);
        Activity detail = follow(list);
        assertEquals(detailScreen, detail.getClass());
        assertEquals("Andi", text(detail, R.id.textNama));
        assertEquals("Pinjam motor", text(detail, R.id.textKeterangan));
        assertEquals("1.000.000", text(detail, R.id.textJumlah));
        assertEquals("1.000.000", text(detail, R.id.textSisa));

        click(detail, R.id.fab);
        fillPayment("Cicilan 1", "400000");
        // Remaining amount is 1,000,000 minus 400,000 = 600,000.
        assertEquals("600.000", text(detail, R.id.textSisa));
        String id = debtsOrReceivables(jenis).get(0).get(TblHutangPiutang.getIndexId()).toString();
        // A payment transaction is named prefix + record id + "# " + payment note, for example
        // "HTG-" + id + "# Cicilan 1".
        assertEquals(prefix + id + "# Cicilan 1", transactionsOfType(jenis).get(0).get(TblTransaksi.getIndexNama()));
        assertEquals("400.000", text(row(detail, 0), R.id.textJumlah));

        clickRow(detail, 0);
        assertEquals("Cicilan 1", text(dialog(), R.id.textNama));
        // Editing the only payment to 1,000,000 replaces the 400,000 rather than adding to it,
        // leaving 0 and hiding the add button.
        fillPayment("Lunas", "1000000");
        assertEquals("0", text(detail, R.id.textSisa));
        assertEquals(View.GONE, detail.findViewById(R.id.fab).getVisibility());
        assertEquals("1000000", transactionsOfType(jenis).get(0).get(TblTransaksi.getIndexJumlah()).toString());
        // The list is opened again so that it shows the paid status.
        list = open(main, button);
        assertEquals("LUNAS", text(row(list, 0), R.id.textStatus));
        assertEquals("0", text(row(list, 0), R.id.textSisa));

        // Deleting the single payment brings the remaining amount back to the full 1,000,000 and
        // shows the add button again.
        clickRow(detail, 0);
        click(dialog(), R.id.btnHapus);
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertEquals("1.000.000", text(detail, R.id.textSisa));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab).getVisibility());
        assertEquals(0, transactionsOfType(jenis).size());
    }

    @Test
    public void refusesIncompleteFormOverpaymentAndShrinkingOrDeletingAPaidOne() {
        MainActivity main = registered();
        Activity list = open(main, button);
        click(list, R.id.fab);
        fillDebtOrReceivable("", "Pinjam motor", "1000000");
        assertEquals(namaKosong, toast());
        fillDebtOrReceivable("Andi", "Pinjam motor", "");
        assertEquals(string(R.string.masukkan_jumlah), toast());
        assertEquals(0, debtsOrReceivables(jenis).size());

        // The helper yields the detail screen of a record worth 1,000,000, as the later
        // overpayment and edit checks show.
        Activity detail = newDebtOrReceivableDetail(main, button);
        click(detail, R.id.fab);
        // 1,000,001 is one more than the 1,000,000 still owed, so it is refused and nothing is
        // stored.
        fillPayment("Cicilan", "1000001");
        assertEquals("Jumlah bayar melebihi sisa hutang", toast());
        assertEquals(0, transactionsOfType(jenis).size());

        fillPayment("Cicilan", "400000");
        clickRow(detail, 0);
        // Editing the 400,000 payment to 1,000,001 still exceeds the 1,000,000 total, so the
        // stored payment keeps 400,000.
        fillPayment("Cicilan", "1000001");
        assertEquals("Jumlah bayar melebihi sisa hutang", toast());
        assertEquals("400000", transactionsOfType(jenis).get(0).get(TblTransaksi.getIndexJumlah()).toString());

        menu(detail, R.id.action_ubah);
        // 300,000 is below the 400,000 already paid, so the edit is refused.
        fillDebtOrReceivable("Andi", "Pinjam motor", "300000");
        assertEquals("Jumlah hutang lebih sedikit dari pada yang sudah dibayarkan", toast());
        // Text that is not plain digits is refused, and the stored amount stays 1,000,000.
        fillDebtOrReceivable("Andi", "Pinjam motor", "2,5 juta");
        assertEquals(string(R.string.jumlah_tidak_valid), toast());
        assertEquals("1000000", debtsOrReceivables(jenis).get(0).get(TblHutangPiutang.getIndexJumlah()).toString());

        // Deletion is refused outright while a payment exists, whereas the unpaid record in the
        // next case asks for confirmation first.
        menu(detail, R.id.action_hapus);
        assertEquals("Hapus pembayaran terlebih dahulu", toast());
        assertEquals(1, debtsOrReceivables(jenis).size());
    }

    @Test
    public void editedOneShowsInTheHeaderAndAnUnpaidOneCanBeDeleted() {
        Activity detail = newDebtOrReceivableDetail(registered(), button);
        menu(detail, R.id.action_ubah);
        assertEquals("1.000.000", text(dialog(), R.id.textJumlah));
        fillDebtOrReceivable("Andi S", "Motor dan helm", "2500000");
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals("Andi S", text(detail, R.id.textNama));
        assertEquals("Motor dan helm", text(detail, R.id.textKeterangan));
        assertEquals("2.500.000", text(detail, R.id.textJumlah));
        assertEquals("2.500.000", text(detail, R.id.textSisa));
        ArrayList<Object> debt = debtsOrReceivables(jenis).get(0);
        assertEquals("Andi S", debt.get(TblHutangPiutang.getIndexNama()));
        assertEquals("2500000", debt.get(TblHutangPiutang.getIndexJumlah()).toString());

        menu(detail, R.id.action_hapus);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertTrue(detail.isFinishing());
        assertEquals(0, debtsOrReceivables(jenis).size());
    }
}
