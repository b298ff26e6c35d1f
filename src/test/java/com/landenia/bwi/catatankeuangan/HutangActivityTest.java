package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.landenia.bwi.catatankeuangan.database.TblHutangPiutang;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class HutangActivityTest extends AppDriver {
    private static final String DEBTS = TblHutangPiutang.getJenis() + "='HUTANG'";
    private static final String PAYMENTS = TblTransaksi.getJenis() + "='HUTANG'";

    private static View row(Activity screen, int index) {
        ListView list = screen.findViewById(R.id.listView);
        int position = index + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(Activity screen, int index) {
        ListView list = screen.findViewById(R.id.listView);
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(screen, index), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static void fillDebt(String nama, String keterangan, String jumlah) {
        type(dialog(), R.id.textNama, nama);
        type(dialog(), R.id.textKeterangan, keterangan);
        type(dialog(), R.id.textJumlah, jumlah);
        click(dialog(), R.id.btnSimpan);
    }

    private static void fillPayment(String nama, String jumlah) {
        type(dialog(), R.id.textNama, nama);
        type(dialog(), R.id.textJumlah, jumlah);
        click(dialog(), R.id.btnSimpan);
    }

    private static void menu(Activity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        idle();
    }

    private static ArrayList<ArrayList<Object>> payments() {
        return rows(TblTransaksi.getTABLE(), TblTransaksi.getRows(), PAYMENTS);
    }

    // main -> debt list -> new debt of 1.000.000 -> its detail screen
    private static HutangDetailActivity debtDetail(MainActivity main) {
        Activity list = open(main, R.id.btnHutang);
        click(list, R.id.fab);
        fillDebt("Andi", "Pinjam motor", "1000000");
        clickRow(list, 0);
        return (HutangDetailActivity) follow(list);
    }

    @Test
    public void addedDebtOpensAndItsPaymentsSettleIt() {
        MainActivity main = registered();
        Activity list = open(main, R.id.btnHutang);
        click(list, R.id.fab);
        fillDebt("Andi", "Pinjam motor", "1000000");
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals("Andi", text(row(list, 0), R.id.textNama));
        assertEquals("1.000.000", text(row(list, 0), R.id.textSisa));

        clickRow(list, 0);
        HutangDetailActivity detail = (HutangDetailActivity) follow(list);
        assertEquals("Andi", text(detail, R.id.textNama));
        assertEquals("Pinjam motor", text(detail, R.id.textKeterangan));
        assertEquals("1.000.000", text(detail, R.id.textJumlah));
        assertEquals("1.000.000", text(detail, R.id.textSisa));

        click(detail, R.id.fab);
        fillPayment("Cicilan 1", "400000");
        assertEquals("600.000", text(detail, R.id.textSisa));
        String id = rows(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), DEBTS).get(0).get(TblHutangPiutang.getIndexId()).toString();
        assertEquals("HTG-" + id + "# Cicilan 1", payments().get(0).get(TblTransaksi.getIndexNama()));
        assertEquals("400.000", text(row(detail, 0), R.id.textJumlah));

        clickRow(detail, 0);
        assertEquals("Cicilan 1", text(dialog(), R.id.textNama));
        fillPayment("Lunas", "1000000");
        assertEquals("0", text(detail, R.id.textSisa));
        assertEquals(View.GONE, detail.findViewById(R.id.fab).getVisibility());
        assertEquals("1000000", payments().get(0).get(TblTransaksi.getIndexJumlah()).toString());
        list = open(main, R.id.btnHutang);
        assertEquals("LUNAS", text(row(list, 0), R.id.textStatus));
        assertEquals("0", text(row(list, 0), R.id.textSisa));

        clickRow(detail, 0);
        click(dialog(), R.id.btnHapus);
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertEquals("1.000.000", text(detail, R.id.textSisa));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab).getVisibility());
        assertEquals(0, payments().size());
    }

    @Test
    public void refusesIncompleteDebtOverpaymentAndShrinkingOrDeletingAPaidDebt() {
        MainActivity main = registered();
        Activity list = open(main, R.id.btnHutang);
        click(list, R.id.fab);
        fillDebt("", "Pinjam motor", "1000000");
        assertEquals("Masukkan nama pemberi hutang", toast());
        fillDebt("Andi", "Pinjam motor", "");
        assertEquals(string(R.string.masukkan_jumlah), toast());
        assertEquals(0, rows(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), DEBTS).size());

        HutangDetailActivity detail = debtDetail(main);
        click(detail, R.id.fab);
        fillPayment("Cicilan", "1000001");
        assertEquals("Jumlah bayar melebihi sisa hutang", toast());
        assertEquals(0, payments().size());

        fillPayment("Cicilan", "400000");
        clickRow(detail, 0);
        fillPayment("Cicilan", "1000001");
        assertEquals("Jumlah bayar melebihi sisa hutang", toast());
        assertEquals("400000", payments().get(0).get(TblTransaksi.getIndexJumlah()).toString());

        menu(detail, R.id.action_ubah);
        fillDebt("Andi", "Pinjam motor", "300000");
        assertEquals("Jumlah hutang lebih sedikit dari pada yang sudah dibayarkan", toast());
        assertEquals("1000000", rows(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), DEBTS).get(0).get(TblHutangPiutang.getIndexJumlah()).toString());

        menu(detail, R.id.action_hapus);
        assertEquals("Hapus pembayaran terlebih dahulu", toast());
        assertEquals(1, rows(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), DEBTS).size());
    }

    @Test
    public void editedDebtShowsInTheHeaderAndAnUnpaidDebtCanBeDeleted() {
        HutangDetailActivity detail = debtDetail(registered());
        menu(detail, R.id.action_ubah);
        assertEquals("1.000.000", text(dialog(), R.id.textJumlah));
        fillDebt("Andi S", "Motor dan helm", "2500000");
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals("Andi S", text(detail, R.id.textNama));
        assertEquals("Motor dan helm", text(detail, R.id.textKeterangan));
        assertEquals("2.500.000", text(detail, R.id.textJumlah));
        assertEquals("2.500.000", text(detail, R.id.textSisa));
        ArrayList<Object> debt = rows(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), DEBTS).get(0);
        assertEquals("Andi S", debt.get(TblHutangPiutang.getIndexNama()));
        assertEquals("2500000", debt.get(TblHutangPiutang.getIndexJumlah()).toString());

        menu(detail, R.id.action_hapus);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertTrue(detail.isFinishing());
        assertEquals(0, rows(TblHutangPiutang.getTABLE(), TblHutangPiutang.getRows(), DEBTS).size());
    }
}
