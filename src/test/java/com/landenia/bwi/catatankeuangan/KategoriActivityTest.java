/*
 * Drives the category screen, whose tabs each show one category list, one for income and one for
 * expense. Helpers pick a tab and read its visible list, open the add or edit form, fill in a name
 * and an icon position, and read back each table as sorted "name:icon" strings. Tests go through
 * add, edit and delete, the layout of empty lists, and the refusal of empty or duplicate names.
 * Assertions always compare the rows shown on screen with the rows stored in the database.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KategoriActivityTest extends AppDriver {
    // clicks the tab with this title and gives the list of the page it shows
    private static ListView tab(KategoriActivity screen, String title) {
        // The first child of the tabs view is the strip that holds one view per tab title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        // Checks the tab order before clicking, so a change in order fails here rather than
        // opening the wrong page.
        assertEquals(Arrays.asList("PEMASUKAN", "PENGELUARAN"), titles);
        strip.getChildAt(titles.indexOf(title)).performClick();
        idle();
        // Only the page the pager currently shows has its user-visible hint set, so its list is
        // the one returned.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> names(ListView list) {
        return texts(rowViews(list), R.id.textNama);
    }

    private static View add(ListView list) {
        // The add button sits in the page layout next to the list, so it is looked up from the
        // list's parent.
        click((View) list.getParent(), R.id.fab);
        return dialog();
    }

    private static void save(View form, String name, int icon) {
        type(form, R.id.nama, name);
        // The icon is chosen by spinner position, and that position is what the table stores.
        select(form, R.id.icon, icon);
        click(form, R.id.btnSimpan);
    }

    /**
     * Each row becomes "name:icon" and the list is sorted, so comparisons do not depend on the
     * order of rows in the table.
     */
    private static List<String> stored(String table, String[] columns, int nama, int icon) {
        List<String> stored = new ArrayList<>();
        for (ArrayList<Object> row : rows(table, columns, null)) {
            stored.add(row.get(nama) + ":" + row.get(icon));
        }
        Collections.sort(stored);
        return stored;
    }

    private static List<String> pemasukan() {
        return stored(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(),
                TblKategoriPemasukan.getIndexNama(), TblKategoriPemasukan.getIndexIcon());
    }

    private static List<String> pengeluaran() {
        return stored(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(),
                TblKategoriPengeluaran.getIndexNama(), TblKategoriPengeluaran.getIndexIcon());
    }

    private static boolean dialogShowing() {
        // A save that is refused leaves the form dialog open, and one that succeeds closes it.
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void incomeCategoryIsAddedEditedAndDeletedWithItsIcon() {
        KategoriActivity kategori = (KategoriActivity) open(registered(), R.id.btnKategori);
        ListView list = tab(kategori, "PEMASUKAN");
        // The income table starts empty, while the expense table starts with the ten defaults
        // listed below.
        assertEquals(0, names(list).size());

        save(add(list), "Gaji", 5);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertFalse(dialogShowing());
        assertEquals(Arrays.asList("Gaji"), names(list));
        assertEquals(Arrays.asList("Gaji:5"), pemasukan());

        View form = openRow(list, indexOf(list, "Gaji"));
        assertEquals("Gaji", text(form, R.id.nama));
        // The edit form opens with the stored icon already selected in the spinner.
        assertEquals(5, ((Spinner) form.findViewById(R.id.icon)).getSelectedItemPosition());
        save(form, "Gaji Bulanan", 7);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals(Arrays.asList("Gaji Bulanan"), names(list));
        assertEquals(Arrays.asList("Gaji Bulanan:7"), pemasukan());

        click(openRow(list, indexOf(list, "Gaji Bulanan")), R.id.btnHapus);
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertEquals(0, names(list).size());
        assertEquals(0, pemasukan().size());
    }

    @Test
    public void expenseCategoryIsAddedEditedAndDeletedWithItsIcon() {
        KategoriActivity kategori = (KategoriActivity) open(registered(), R.id.btnKategori);
        ListView list = tab(kategori, "PENGELUARAN");
        // Default expense categories in display order.
        assertEquals(Arrays.asList("Makan Dan Minum", "Belanja", "Transportasi", "Hiburan", "Kesehatan",
                "Pendidikan", "Ibadah", "Keluarga", "Teman", "Lain-Lain"), names(list));

        save(add(list), "Pulsa", 24);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertEquals(11, names(list).size());
        assertTrue(pengeluaran().contains("Pulsa:24"));

        View form = openRow(list, indexOf(list, "Belanja"));
        // The default "Belanja" category is stored with icon 1.
        assertEquals(1, ((Spinner) form.findViewById(R.id.icon)).getSelectedItemPosition());
        save(form, "Belanja Bulanan", 16);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertTrue(pengeluaran().contains("Belanja Bulanan:16"));
        assertFalse(pengeluaran().contains("Belanja:1"));

        click(openRow(list, indexOf(list, "Pulsa")), R.id.btnHapus);
        assertEquals(string(R.string.data_berhasil_dihapus), toast());
        assertFalse(names(list).contains("Pulsa"));
        // Back to 10: one default was renamed and one added category was removed.
        assertEquals(10, pengeluaran().size());
    }

    @Test
    public void emptyListsLayOutTheirHeaderAndFooterAsTwoViews() {
        MainActivity main = registered();
        // The expense defaults are removed so that both tabs show an empty list.
        emptyTables(TblKategoriPengeluaran.getTABLE());
        KategoriActivity kategori = (KategoriActivity) open(main, R.id.btnKategori);
        for (String title : Arrays.asList("PEMASUKAN", "PENGELUARAN")) {
            ListView list = tab(kategori, title);
            // An empty list still lays out two children, a header and a footer, and they must be
            // different views.
            assertEquals(2, list.getChildCount());
            assertNotSame(list.getChildAt(0), list.getChildAt(1));
        }
    }

    @Test
    public void emptyAndDuplicateNamesAreRefused() {
        KategoriActivity kategori = (KategoriActivity) open(registered(), R.id.btnKategori);
        ListView list = tab(kategori, "PENGELUARAN");
        List<String> before = pengeluaran();

        View form = add(list);
        save(form, "", 3);
        assertEquals(string(R.string.masukkan_nama_kategori), toast());
        save(form, "Belanja", 3);
        assertEquals(string(R.string.kategori_sudah_ada), toast());
        // After a refusal the form stays open, so the same form can be saved again.
        assertTrue(dialogShowing());

        form = openRow(list, indexOf(list, "Transportasi"));
        save(form, "", 2);
        assertEquals(string(R.string.masukkan_nama_kategori), toast());
        save(form, "Belanja", 2);
        assertEquals(string(R.string.kategori_sudah_ada), toast());
        assertTrue(dialogShowing());
        assertEquals(before, pengeluaran());
        // Saving an existing category under its own name with a new icon is accepted and is not
        // counted as a duplicate of itself.
        save(form, "Transportasi", 20);
        assertEquals(string(R.string.data_berhasil_disimpan), toast());
        assertTrue(pengeluaran().contains("Transportasi:20"));

        list = tab(kategori, "PEMASUKAN");
        // "Belanja" is accepted as an income category although an expense category has that name,
        // so duplicates are checked only within one table.
        save(add(list), "Belanja", 0);
        save(add(list), "Gaji", 0);
        assertEquals(Arrays.asList("Belanja:0", "Gaji:0"), pemasukan());
        save(add(list), "Gaji", 1);
        assertEquals(string(R.string.kategori_sudah_ada), toast());
        form = openRow(list, indexOf(list, "Gaji"));
        save(form, "", 0);
        assertEquals(string(R.string.masukkan_nama_kategori), toast());
        save(form, "Belanja", 0);
        assertEquals(string(R.string.kategori_sudah_ada), toast());
        assertEquals(Arrays.asList("Belanja:0", "Gaji:0"), pemasukan());
    }
}
