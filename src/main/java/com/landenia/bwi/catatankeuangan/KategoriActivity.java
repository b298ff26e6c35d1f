/*
 * Shows two tabbed lists of categories, one backed by TblKategoriPemasukan and one by
 * TblKategoriPengeluaran, and lets the user add, rename, re-icon and delete rows through one
 * shared dialog layout. SectionsPagerAdapter creates the two fragments. Each fragment inflates a
 * list, asks the hosting activity to load it, and routes row taps and its floating button to the
 * activity's detail and create methods. Those methods open a Dialog, check the name for
 * duplicates, write through DatabaseManager and reload the same ListView. The spinner position
 * picked in a dialog is the number stored in the icon column, which MyAdapter reads back to choose
 * an image.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPemasukan;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.entity.IconKategori;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Hosts both category tabs and does all database work for them. The fragments reach it through
 * getActivity() and a cast, so they only work when hosted by this activity.
 */
public class KategoriActivity extends AppCompatActivity {

    /**
     * Created once in onCreate. The pager asks it for the two fragments and the tab strip asks it
     * for the tab titles.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    // icon names and images for the spinner
    String[] textArray;
    Integer[] imageArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ambil theme
        Theme theme = new Theme(KategoriActivity.this);
        // theme
        setTheme(theme.getStyle(false));

        // setTheme above must run before setContentView. Otherwise the views inflated from
        // activity_kategori would not use the style returned by Theme.getStyle(false).
        setContentView(R.layout.activity_kategori);

        // toolbar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists. Tapping the arrow arrives in onOptionsItemSelected as
        // android.R.id.home.
        if (actionBar != null) {
            // up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // permit all operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Every DatabaseManager call in this class runs on the UI thread, inside click handlers
        // and fragment view creation. permitAll keeps StrictMode from flagging those disk reads
        // and writes.
        StrictMode.setThreadPolicy(policy);

        // -- images --
        IconKategori images = new IconKategori();

        // Both arrays take every IconKategori entry except the last one, at the same indices. For
        // 20 names they hold 19 entries, at positions 0..18. getIcons must have at least that many
        // entries. Entry i of each array describes one icon, and i is the value later saved in a
        // category's icon column.
        textArray = new String[images.getNamaIcons().size() - 1];
        imageArray = new Integer[images.getNamaIcons().size() - 1];

        for (int i = 0; i < images.getNamaIcons().size() - 1; i++) {
            textArray[i] = images.getNamaIcons().get(i);
            imageArray[i] = images.getIcons().get(i);
        }

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Bind the tabs to the ViewPager
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Dividers, tab text and indicator all use the theme's dark primary colour resource, so
        // the strip follows whichever Theme is active.
        tabs.setDividerColorResource(theme.getColorPrimaryDark());
        tabs.setTextColorResource(theme.getColorPrimaryDark());
        tabs.setIndicatorColorResource(theme.getColorPrimaryDark());
        tabs.setShouldExpand(true);
        tabs.setSmoothScrollingEnabled(true);
        // The strip builds its tabs from the pager's adapter and its getPageTitle, which is why
        // the adapter is attached to mViewPager first.
        tabs.setViewPager(mViewPager);

        // load ads
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The ad request is sent in every case. Only the banner's visibility depends on
        // Session.isPro, and GONE also removes its layout space.
        adView.loadAd(adRequest);
        if (Session.isPro) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and tapping it just closes this
        // screen. Every other menu item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // -------------- KATEGORI PEMASUKAN --------------
    public void createKategoriPemasukan(final ListView listView) {

        // Opens the add dialog for a Pemasukan category. listView is the calling fragment's list,
        // reloaded after a successful insert so the new row appears at once.
        final Dialog loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_kategori);
        loginDialog.setTitle(R.string.tambah_kategori);

        final TextView textNama = (TextView) loginDialog.findViewById(R.id.nama);
        final Spinner textIcon = (Spinner) loginDialog.findViewById(R.id.icon);
        // A fresh SpinnerAdapter over the shared arrays. The spinner starts at position 0, so a
        // category saved without touching the spinner gets icon 0.
        textIcon.setAdapter(new SpinnerAdapter(KategoriActivity.this, R.layout.spinner_with_icon, textArray, imageArray));
        Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
        Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
        Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
        btnBatal.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnHapus.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnSimpan.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        // dialog_kategori is shared with the edit dialog, and delete has no meaning for a row that
        // does not exist yet.
        btnHapus.setVisibility(View.GONE);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // id
                Random rand = new Random();
                // nextInt(10000000) yields 0..9999999, so ids fall in 10..10000009. The id is
                // chosen here, not by the database, and written explicitly by insertRow.
                int id = rand.nextInt(10000000) + 10;
                String nama = textNama.getText().toString();
                int indexIcon = textIcon.getSelectedItemPosition();

                // Only an exactly empty name is rejected. The dialog stays open so the user can
                // type one.
                if (nama.equals("")) {
                    Toast.makeText(KategoriActivity.this, R.string.masukkan_nama_kategori, Toast.LENGTH_SHORT).show();
                } else {

                    // save data
                    DatabaseManager databaseManager = new DatabaseManager(KategoriActivity.this);

                    // Duplicate check. The name is spliced into the WHERE clause with each single
                    // quote doubled, so Kid's becomes name column = 'Kid''s'. Any returned row
                    // means the name is taken: the insert is skipped and the dialog stays open.
                    if (!databaseManager.ambilBaris(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(),
                            TblKategoriPemasukan.getNama() + "='" + nama.replace("'", "''") + "'").isEmpty()
                            ) {

                        Toast.makeText(KategoriActivity.this,
                                R.string.kategori_sudah_ada, Toast.LENGTH_SHORT).show();

                    } else if (databaseManager.insertRow(TblKategoriPemasukan.getTABLE(),
                            new String[]{TblKategoriPemasukan.getId(), TblKategoriPemasukan.getNama(),
                                    TblKategoriPemasukan.getIcon()},
                            new String[]{id + "", nama, indexIcon + ""}
                    )) {
                        // On success the list is rebuilt from the table and the dialog closed. On
                        // failure the dialog stays open with its input so the user can retry.
                        Toast.makeText(KategoriActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                        loadKategoriPemasukan(listView);
                        loginDialog.dismiss();
                    } else {
                        Toast.makeText(KategoriActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both the duplicate path and the insert path. No manager is opened
                    // for an empty name, so none is closed there.
                    databaseManager.close();
                }
            }
        });

        loginDialog.show();
    }

    /**
     * Opens the edit dialog for a tapped row. view must be a row built by MyAdapter.getView,
     * because the id, name and icon are read back from its textId, textNama and textIcon views
     * rather than from the database.
     */
    public void detailKategoriPemasukan(View view, final ListView listView) {

        // data of the clicked row
        final String id = ((TextView) view.findViewById(R.id.textId)).getText().toString();
        final String namaAwal = ((TextView) view.findViewById(R.id.textNama)).getText().toString();
        final String iconAwal = ((TextView) view.findViewById(R.id.textIcon)).getText().toString();

        final Dialog loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_kategori);
        loginDialog.setTitle(R.string.kategori);

        final TextView textNama = (TextView) loginDialog.findViewById(R.id.nama);
        final Spinner textIcon = (Spinner) loginDialog.findViewById(R.id.icon);
        textIcon.setAdapter(new SpinnerAdapter(KategoriActivity.this, R.layout.spinner_with_icon, textArray, imageArray));
        textNama.setText(namaAwal);
        // The icon text must parse as an int, or Integer.parseInt throws NumberFormatException
        // before the dialog is shown. The parsed value becomes the spinner position, so a stored 4
        // preselects textArray[4].
        textIcon.setSelection(Integer.parseInt(iconAwal));
        Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
        Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
        Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
        btnBatal.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnHapus.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnSimpan.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        // The shared layout's save button is relabelled here to mark the dialog as an edit.
        btnSimpan.setText("UBAH");
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        // Delete is shown here, unlike in the add dialog, because the row already has an id to
        // delete by.
        btnHapus.setVisibility(View.VISIBLE);
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // delete data
                DatabaseManager databaseManager = new DatabaseManager(KategoriActivity.this);

                // Deletes by the id string taken from the tapped row. On success the list reloads
                // and the dialog closes; on failure the dialog stays open.
                if (databaseManager.deleteRow(TblKategoriPemasukan.getTABLE(),
                        TblKategoriPemasukan.getId() + "='" + id + "'"
                )) {
                    Toast.makeText(KategoriActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
                    loadKategoriPemasukan(listView);
                    loginDialog.dismiss();
                } else {
                    Toast.makeText(KategoriActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                }
                databaseManager.close();
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String nama = textNama.getText().toString();
                int indexIcon = textIcon.getSelectedItemPosition();

                if (nama.equals("")) {
                    Toast.makeText(KategoriActivity.this, R.string.masukkan_nama_kategori, Toast.LENGTH_SHORT).show();
                } else {

                    // save data
                    DatabaseManager databaseManager = new DatabaseManager(KategoriActivity.this);

                    // This duplicate query excludes the row's own id. Saving with the name
                    // unchanged, or changing only the icon, is therefore not reported as a
                    // duplicate, while another row with the same name still is.
                    if (!databaseManager.ambilBaris(TblKategoriPemasukan.getTABLE(), TblKategoriPemasukan.getRows(),
                            TblKategoriPemasukan.getNama() + "='" + nama.replace("'", "''") + "' AND "
                                    + TblKategoriPemasukan.getId() + "!='" + id + "'").isEmpty()
                            ) {

                        Toast.makeText(KategoriActivity.this,
                                R.string.kategori_sudah_ada, Toast.LENGTH_SHORT).show();

                    } else if (databaseManager.updateRow(TblKategoriPemasukan.getTABLE(),
                            new String[]{TblKategoriPemasukan.getNama(),
                                    TblKategoriPemasukan.getIcon()},
                            new String[]{nama, indexIcon + ""},
                            TblKategoriPemasukan.getId() + "='" + id + "'"
                    )) {
                        // Only name and icon are rewritten; the id stays the same, so the row
                        // keeps its place in the id-based reload.
                        Toast.makeText(KategoriActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                        loadKategoriPemasukan(listView);
                        loginDialog.dismiss();
                    } else {
                        Toast.makeText(KategoriActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                    }
                    databaseManager.close();
                }
            }
        });

        loginDialog.show();
    }

    /**
     * Rebuilds the Pemasukan list. It reads every row and copies the id, name and icon columns
     * into maps under the keys id, nama and icon, which MyAdapter.getView reads. It then closes
     * the manager and installs a new MyAdapter. Each call replaces the adapter rather than
     * updating the old one, so callers simply call this again after any change.
     */
    public void loadKategoriPemasukan(ListView listView) {

        // adapter
        List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

        // ambil semua baris
        DatabaseManager databaseManager = new DatabaseManager(this);
        // The selection argument is null, so no row filter applies. Values in each returned row
        // are found by the column positions from getIndexId, getIndexNama and getIndexIcon, not by
        // column name.
        ArrayList<ArrayList<Object>> data = databaseManager.ambilSemuaBaris(TblKategoriPemasukan.getTABLE(),
                TblKategoriPemasukan.getRows(),
                null, TblKategoriPemasukan.getId(),
                null);

        for (int i = 0; i < data.size(); i++) {

            // baris
            ArrayList<Object> baris = data.get(i);

            // Create a new map of values, where column names are the keys
            HashMap<String, String> map = new HashMap<>();
            // toString turns whatever type the database returned into text. A numeric icon 3
            // becomes "3" and is parsed back both in getView and in the detail dialog.
            map.put("id", baris.get(TblKategoriPemasukan.getIndexId()).toString());
            map.put("nama", baris.get(TblKategoriPemasukan.getIndexNama()).toString());
            map.put("icon", baris.get(TblKategoriPemasukan.getIndexIcon()).toString());

            // Add the new row to the list
            mList.add(map);
        }

        // close database
        databaseManager.close();

        // adapter
        MyAdapter myAdapter = new MyAdapter(mList);

        // Set the Adapter of the ListView
        listView.setAdapter(myAdapter);

    }

    // -------------- KATEGORI PENGELUARAN --------------
    public void createKategoriPengeluaran(final ListView listView) {

        // Same add flow as the Pemasukan version. The duplicate check and the insert go to
        // TblKategoriPengeluaran, and the list reloads through loadKategoriPengeluaran.
        final Dialog loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_kategori);
        loginDialog.setTitle(R.string.tambah_kategori);

        final TextView textNama = (TextView) loginDialog.findViewById(R.id.nama);
        final Spinner textIcon = (Spinner) loginDialog.findViewById(R.id.icon);
        textIcon.setAdapter(new SpinnerAdapter(KategoriActivity.this, R.layout.spinner_with_icon, textArray, imageArray));
        Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
        Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
        Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
        btnBatal.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnHapus.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnSimpan.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        btnHapus.setVisibility(View.GONE);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // id
                Random rand = new Random();
                // Same 10..10000009 range as the Pemasukan ids. The two tables draw ids
                // independently, so one number can occur in both.
                int id = rand.nextInt(10000000) + 10;
                String nama = textNama.getText().toString();
                int indexIcon = textIcon.getSelectedItemPosition();

                if (nama.equals("")) {
                    Toast.makeText(KategoriActivity.this, R.string.masukkan_nama_kategori, Toast.LENGTH_SHORT).show();
                } else {

                    // save data
                    DatabaseManager databaseManager = new DatabaseManager(KategoriActivity.this);

                    // Only TblKategoriPengeluaran is queried, so a name already used as a
                    // Pemasukan category is still accepted here.
                    if (!databaseManager.ambilBaris(
                            TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(),
                            TblKategoriPengeluaran.getNama() + "='" + nama.replace("'", "''") + "'").isEmpty()
                            ) {

                        Toast.makeText(KategoriActivity.this,
                                R.string.kategori_sudah_ada, Toast.LENGTH_SHORT).show();

                    } else if (databaseManager.insertRow(
                            TblKategoriPengeluaran.getTABLE(),
                            new String[]{TblKategoriPengeluaran.getId(),
                                    TblKategoriPengeluaran.getNama(),
                                    TblKategoriPengeluaran.getIcon()},
                            new String[]{id + "", nama, indexIcon + ""}
                    )) {
                        Toast.makeText(KategoriActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                        loadKategoriPengeluaran(listView);
                        loginDialog.dismiss();
                    } else {
                        Toast.makeText(KategoriActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                    }
                    databaseManager.close();
                }
            }
        });

        loginDialog.show();
    }

    /**
     * Edit dialog for a Pengeluaran row. As in the Pemasukan variant, view must be a MyAdapter
     * row. Delete and update both target TblKategoriPengeluaran by the row's id.
     */
    public void detailKategoriPengeluaran(View view, final ListView listView) {

        // data of the clicked row
        final String id = ((TextView) view.findViewById(R.id.textId)).getText().toString();
        final String namaAwal = ((TextView) view.findViewById(R.id.textNama)).getText().toString();
        final String iconAwal = ((TextView) view.findViewById(R.id.textIcon)).getText().toString();

        final Dialog loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_kategori);
        loginDialog.setTitle(R.string.kategori);

        final TextView textNama = (TextView) loginDialog.findViewById(R.id.nama);
        final Spinner textIcon = (Spinner) loginDialog.findViewById(R.id.icon);
        textIcon.setAdapter(new SpinnerAdapter(KategoriActivity.this, R.layout.spinner_with_icon, textArray, imageArray));
        textNama.setText(namaAwal);
        // Same precondition as the Pemasukan dialog: the row's icon text must be an int that is a
        // valid spinner position.
        textIcon.setSelection(Integer.parseInt(iconAwal));
        Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
        Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
        Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
        btnBatal.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnHapus.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnSimpan.setBackgroundResource(new Theme(KategoriActivity.this).getColorPrimary());
        btnSimpan.setText("UBAH");
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        btnHapus.setVisibility(View.VISIBLE);
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // delete data
                DatabaseManager databaseManager = new DatabaseManager(KategoriActivity.this);

                // On success the list reloads without the removed row. The DatabaseManager is
                // closed whichever result deleteRow returns.
                if (databaseManager.deleteRow(
                        TblKategoriPengeluaran.getTABLE(),
                        TblKategoriPengeluaran.getId() + "='" + id + "'"
                )) {
                    Toast.makeText(KategoriActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
                    loadKategoriPengeluaran(listView);
                    loginDialog.dismiss();
                } else {
                    Toast.makeText(KategoriActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
                }
                databaseManager.close();
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String nama = textNama.getText().toString();
                int indexIcon = textIcon.getSelectedItemPosition();

                if (nama.equals("")) {
                    Toast.makeText(KategoriActivity.this, R.string.masukkan_nama_kategori, Toast.LENGTH_SHORT).show();
                } else {

                    // save data
                    DatabaseManager databaseManager = new DatabaseManager(KategoriActivity.this);

                    // Self-excluding duplicate query. If row 57 is renamed to X, only rows named X
                    // with an id other than 57 count as duplicates.
                    if (!databaseManager.ambilBaris(TblKategoriPengeluaran.getTABLE(),
                            TblKategoriPengeluaran.getRows(),
                            TblKategoriPengeluaran.getNama() + "='" + nama.replace("'", "''") + "' AND "
                                    + TblKategoriPengeluaran.getId() + "!='" + id + "'").isEmpty()
                            ) {

                        Toast.makeText(KategoriActivity.this,
                                R.string.kategori_sudah_ada, Toast.LENGTH_SHORT).show();

                    } else if (databaseManager.updateRow(
                            TblKategoriPengeluaran.getTABLE(),
                            new String[]{TblKategoriPengeluaran.getNama(),
                                    TblKategoriPengeluaran.getIcon()},
                            new String[]{nama, indexIcon + ""},
                            TblKategoriPengeluaran.getId() + "='" + id + "'"
                    )) {
                        Toast.makeText(KategoriActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
                        loadKategoriPengeluaran(listView);
                        loginDialog.dismiss();
                    } else {
                        Toast.makeText(KategoriActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
                    }
                    databaseManager.close();
                }
            }
        });

        loginDialog.show();
    }

    /**
     * Mirror of loadKategoriPemasukan for TblKategoriPengeluaran. The map keys must stay id, nama
     * and icon because MyAdapter serves both tabs.
     */
    public void loadKategoriPengeluaran(ListView listView) {

        // adapter
        List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

        // ambil semua baris
        DatabaseManager databaseManager = new DatabaseManager(this);
        // Same null selection as the Pemasukan load, so every Pengeluaran row is listed.
        ArrayList<ArrayList<Object>> data = databaseManager.ambilSemuaBaris(
                TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(),
                null, TblKategoriPengeluaran.getId(), null);

        for (int i = 0; i < data.size(); i++) {

            // baris
            ArrayList<Object> baris = data.get(i);

            // Create a new map of values, where column names are the keys
            HashMap<String, String> map = new HashMap<>();
            map.put("id", baris.get(TblKategoriPengeluaran.getIndexId()).toString());
            map.put("nama", baris.get(TblKategoriPengeluaran.getIndexNama()).toString());
            map.put("icon", baris.get(TblKategoriPengeluaran.getIndexIcon()).toString());

            // Add the new row to the list
            mList.add(map);
        }

        // close database
        databaseManager.close();

        // adapter
        MyAdapter myAdapter = new MyAdapter(mList);

        // Set the Adapter of the ListView
        listView.setAdapter(myAdapter);

    }

    // -------------- LISTVIEW --------------
    static class ViewHolder {
        /**
         * Caches a row's child views so getView looks them up once per inflated row. textId and
         * textIcon hold the raw id and icon index that the detail methods read back from the
         * tapped row.
         */
        TextView textId;
        TextView textNama;
        TextView textIcon;
        ImageView imageView;
    }

    /**
     * Used by both category lists. It only displays the maps prepared by the load methods and
     * holds no database state of its own.
     */
    public class MyAdapter extends BaseAdapter {

        private List<HashMap<String, String>> mList;
        private LayoutInflater inflater = null;

        public MyAdapter(List<HashMap<String, String>> l) {
            mList = l;
            // The inflater is fetched once per adapter and reused for every newly inflated row.
            inflater = (LayoutInflater) KategoriActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself, not the map. The click
            // handlers here read row data from the tapped view instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;

            // A null convertView means no recycled row is available, so one is inflated and its
            // holder stored as the tag. Otherwise the earlier tag is reused, so every row view
            // from this adapter carries a ViewHolder.
            if (view == null) {
                view = inflater.inflate(R.layout.list_kategori, parent, false);

                holder = new ViewHolder();
                holder.textId = (TextView) view.findViewById(R.id.textId);
                holder.textNama = (TextView) view.findViewById(R.id.textNama);
                holder.textIcon = (TextView) view.findViewById(R.id.textIcon);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            HashMap<String, String> map = mList.get(position);
            holder.textId.setText(map.get("id"));
            holder.textNama.setText(map.get("nama"));
            // The icon index is shown as text as well as used for the image, because the detail
            // dialogs read it back from this view.
            holder.textIcon.setText(map.get("icon"));

            // fall back to the last icon when the stored index is not a number
            int iconIndex = new IconKategori().getIcons().size() - 1;
            try {
                // A stored "3" gives icon 3, while "x" keeps the default. That default last entry
                // is the one left out of the spinner arrays in onCreate.
                iconIndex = Integer.parseInt(map.get("icon"));
            } catch (Exception e) {
            }

            // A new IconKategori is created for the default above and again here. The image is its
            // getIcons entry at the chosen index.
            holder.imageView.setImageResource(new IconKategori().getIcons().get(iconIndex));

            return view;
        }

    }
    // ---------------- PEMASUKAN --------------------
    public static class FragmentPemasukan extends Fragment {

        /**
         * listView is kept in a field so the click and floating button listeners can pass the same
         * ListView to the activity, which reloads it after each change.
         */
        View rootView;
        ListView listView;

        public FragmentPemasukan() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_kategori, container, false);

            listView = (ListView) rootView.findViewById(R.id.listView);
            // Taps pass the tapped row view, not its position, to detailKategoriPemasukan. This
            // matters because the header added below shifts every list position by one.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KategoriActivity activity = (KategoriActivity) getActivity();
                    activity.detailKategoriPemasukan(view, listView);
                }
            });
            listView.setHeaderDividersEnabled(true);
            listView.setFooterDividersEnabled(true);
            // Empty header and footer views, with their dividers enabled, put divider lines before
            // the first and after the last category.
            View list_header = new View(rootView.getContext());
            listView.addHeaderView(list_header);
            listView.addFooterView(new View(rootView.getContext()));


            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KategoriActivity activity = (KategoriActivity) getActivity();
                    activity.createKategoriPemasukan(listView);
                }
            });

            KategoriActivity activity = (KategoriActivity) getActivity();
            // The list is filled each time the view is created, through the hosting activity. That
            // activity must be a KategoriActivity for the cast to succeed.
            activity.loadKategoriPemasukan(listView);

            return rootView;
        }
    }

    // ---------------- PENGELUARAN --------------------
    public static class FragmentPengeluaran extends Fragment {

        View rootView;
        Context context;
        ListView listView;

        public FragmentPengeluaran() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_kategori, container, false);
            context = getActivity();

            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KategoriActivity activity = (KategoriActivity) getActivity();
                    // Same wiring as FragmentPemasukan, routed to the Pengeluaran methods, so taps
                    // here edit rows of TblKategoriPengeluaran.
                    activity.detailKategoriPengeluaran(view, listView);
                }
            });
            listView.setHeaderDividersEnabled(true);
            listView.setFooterDividersEnabled(true);
            View list_header = new View(rootView.getContext());
            listView.addHeaderView(list_header);
            // Same blank header and footer as the Pemasukan tab, so both lists look alike and both
            // shift positions by one.
            listView.addFooterView(new View(rootView.getContext()));

            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KategoriActivity activity = (KategoriActivity) getActivity();
                    activity.createKategoriPengeluaran(listView);
                }
            });

            KategoriActivity activity = (KategoriActivity) getActivity();
            // Runs whenever onCreateView runs, so a recreated view for this tab reads the table
            // again.
            activity.loadKategoriPengeluaran(listView);

            return rootView;
        }

    }

    // ------  Spinner Adapter --------
    private class SpinnerAdapter extends ArrayAdapter<String> {

        /**
         * These arrays must be parallel and at least as long as the objects array passed to the
         * superclass. The superclass count decides which positions are requested, and both arrays
         * are indexed by that position.
         */
        private Context ctx;
        private String[] contentArray;
        private Integer[] imageArray;

        public SpinnerAdapter(Context context, int textViewResourceId, String[] objects, Integer[] objectsImage) {
            // The textViewResourceId parameter is not used. The layout passed up is
            // spinner_with_icon with spinnerTextView as its text view, and the item count comes
            // from objects.
            super(context, R.layout.spinner_with_icon, R.id.spinnerTextView, objects);
            ctx = context;
            contentArray = objects;
            imageArray = objectsImage;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // The closed spinner and its drop-down list share one row builder, so both show an
            // icon next to the name.
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. The text is set to
         * black regardless of the theme's text colour.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mySpinner = inflater.inflate(R.layout.spinner_with_icon, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.spinnerTextView);
            main_text.setText(contentArray[position]);
            main_text.setTextColor(Color.BLACK);

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.spinnerImages);
            // imageArray[position] is a drawable resource id copied from IconKategori.getIcons in
            // onCreate.
            left_icon.setImageResource(imageArray[position]);

            return mySpinner;
        }
    }

    // View Pager Adapter
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fixed two-page adapter: page 0 is FragmentPemasukan and page 1 is FragmentPengeluaran,
         * matching getPageTitle and getCount.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            // Each fragment gets its own tab title as an argument, under the key pemasukan or
            // pengeluaran.
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    fragment = new FragmentPemasukan();
                    args.putString("pemasukan", getPageTitle(0).toString());
                    fragment.setArguments(args);
                    return fragment;
                case 1:
                    fragment = new FragmentPengeluaran();
                    args.putString("pengeluaran", getPageTitle(1).toString());
                    fragment.setArguments(args);
                    return fragment;
                default:
                    // getCount returns 2, so the pager asks only for positions 0 and 1 and does
                    // not reach this branch.
                    return null;
            }

        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "PEMASUKAN";
                case 1:
                    return "PENGELUARAN";
            }
            // These titles become the tab labels in the PagerSlidingTabStrip. getItem also copies
            // them into the fragment arguments.
            return null;
        }

    }
}
