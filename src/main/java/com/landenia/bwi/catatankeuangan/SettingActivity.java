/*
 * Settings screen of a finance-notes app. On create it fills spinners and radio buttons from the
 * settings and user tables, preselects each one from stored values, and then attaches listeners
 * that save later changes. Most settings use the same upsert pattern: read the row whose id is a
 * Config key, update its value if the row exists, otherwise insert it, with a fresh
 * DatabaseManager opened and closed each time. Backup files live in a CatatanKeuangan folder under
 * the public Pictures directory, and the greatest .msapp name found there drives the send and load
 * buttons. A picked file comes back through onActivityResult, is turned into a path by getPath and
 * is confirmed in loadFromFile before the restore runs.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblUser;
import com.landenia.bwi.catatankeuangan.entity.Config;
import com.landenia.bwi.catatankeuangan.fungsi.Maintenance;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps every view reference in a package-private field. onCreate binds and wires all of them
 * once, and the other methods handle the backup folder scan, the file-picker result and the
 * restart prompt.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Starts false, so the first onItemSelected call from spinnerTheme only flips it to true. The
     * spinner delivers that call for the selection made in onCreate, not for a user choice. Only
     * later calls change the theme and show the restart notice.
     */
    boolean mulaitheme = false;
    Spinner spinnerTheme;
    Spinner spinnerUser;
    Spinner spinnerReminder;
    TextView textFile;
    TextView lokasiDatabase;
    RadioButton radioId;
    RadioButton radioEn;
    RadioButton radioAlertYes;
    RadioButton radioAlertNo;
    RadioButton radioModeHarian;
    RadioButton radioModePeriode;
    Button btnBackup;
    Button btnKirim;
    Button btnOpen;
    Button btnLoad;
    Button btnReset;
    Button btnResetData;
    /**
     * Filesystem path last resolved from a picked file in onActivityResult. It is null until a
     * pick resolves and is set back to null whenever getPath fails.
     */
    private String path = null;
    /**
     * Request code sent with the chooser intent from btnOpen and matched in onActivityResult to
     * recognise the returning file pick.
     */
    static final int FILE_SELECT_CODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with its styles. Setting
        // it after inflation would leave the views already created in the previous style.
        setTheme(new Theme(this).getStyle(false));
        setContentView(R.layout.activity_setting);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // permitAll lets any disk or network access run on the main thread without StrictMode
        // reporting it. The database reads and folder scans in this activity all run on the UI
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        spinnerTheme = (Spinner)findViewById(R.id.spinnerTheme);
        spinnerUser = (Spinner)findViewById(R.id.spinnerUser);
        spinnerReminder = (Spinner)findViewById(R.id.spinnerReminder);
        textFile = (TextView)findViewById(R.id.textFile);
        btnBackup = (Button)findViewById(R.id.btnBackup);
        btnKirim = (Button)findViewById(R.id.btnKirim);
        btnOpen = (Button)findViewById(R.id.btnOpen);
        btnLoad = (Button)findViewById(R.id.btnLoad);
        btnReset = (Button)findViewById(R.id.btnReset);
        btnResetData = (Button)findViewById(R.id.btnResetData);

        // Each action button takes the primary colour resource of the current theme, read once
        // here. A theme chosen later in this screen does not recolour these buttons.
        btnBackup.setBackgroundResource(new Theme(this).getColorPrimary());
        btnKirim.setBackgroundResource(new Theme(this).getColorPrimary());
        btnOpen.setBackgroundResource(new Theme(this).getColorPrimary());
        btnLoad.setBackgroundResource(new Theme(this).getColorPrimary());
        btnReset.setBackgroundResource(new Theme(this).getColorPrimary());
        btnResetData.setBackgroundResource(new Theme(this).getColorPrimary());

        DatabaseManager dbUser = new DatabaseManager(this);
        // Declared final because the spinnerUser listener below captures it. The list is read
        // once, so the id-to-name lookups in that listener use this snapshot of the user table.
        final ArrayList<ArrayList<Object>> dataUser = dbUser.ambilSemuaBaris(TblUser.getTABLE(),TblUser.getRows(),null,null,null);

        List<String> webUserName = new ArrayList<>();
        // Position 0 is always the R.string.tidak entry, and user names follow in table row order.
        // For example, user row u sits at spinner position u + 1, so the third row (u = 2) appears
        // at position 3.
        webUserName.add(getResources().getString(R.string.tidak));
        for(int u=0; u<dataUser.size(); u++) {
            webUserName.add(dataUser.get(u).get(TblUser.getIndexNama()).toString());
        }

        ArrayAdapter<String> arrayAdapterUser = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, webUserName);
        arrayAdapterUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUser.setAdapter(arrayAdapterUser);
        // Only a login row whose value is exactly YA leads to the stored user id being looked up.
        // With no row or any other value, the spinner keeps its default position 0.
        ArrayList<Object> isLogin = dbUser.ambilBaris(
                TblSetting.getTABLE(),
                TblSetting.getRows(),
                TblSetting.getId() + "='" + new Config().getKey_setting_login() + "'");
        if(!isLogin.isEmpty()) {
            if(isLogin.get(TblSetting.getIndexNilai()).toString().equals("YA")) {
                ArrayList<Object> rowsUser = dbUser.ambilBaris(
                        TblSetting.getTABLE(),
                        TblSetting.getRows(),
                        TblSetting.getId() + "='" + new Config().getKey_setting_user() + "'");
                if(!rowsUser.isEmpty()) {
                    // Maps the stored user id back to a display name. The value stays "0" when no
                    // row has that id, and if several rows match, the last one wins.
                    String userId = "0";
                    for(int u=0; u<dataUser.size(); u++) {
                        if(dataUser.get(u).get(TblUser.getIndexId()).toString().equals(rowsUser.get(TblSetting.getIndexNilai()).toString())) {
                            userId = dataUser.get(u).get(TblUser.getIndexNama()).toString();
                        }
                    }
                    // The selection is found by display name, so when two users share a name,
                    // getPosition returns the earlier position of that name.
                    spinnerUser.setSelection(arrayAdapterUser.getPosition(userId));
                }
            }
        }

        // These labels are both what the spinner shows and what Theme.setTheme receives. The
        // stored THEME preference has to equal one of them exactly, or getPosition cannot find it.
        List<String> itemTheme = new ArrayList<>();
        itemTheme.add("OREN");
        itemTheme.add("MERAH");
        itemTheme.add("UNGU");
        itemTheme.add("BIRU");
        itemTheme.add("HIJAU");
        itemTheme.add("KUNING");

        ArrayAdapter<String> arrayAdapterTheme= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemTheme);
        arrayAdapterTheme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTheme.setAdapter(arrayAdapterTheme);

        // Reads the current theme name from the private CK preferences under THEME, falling back
        // to OREN when nothing is stored.
        SharedPreferences pref = getSharedPreferences("CK", Context.MODE_PRIVATE);
        String theme = pref.getString("THEME", "OREN");
        spinnerTheme.setSelection(arrayAdapterTheme.getPosition(theme));

        spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name goes to Theme.setTheme. The notice tells the user a restart is
                // needed, and because it is not cancellable, only OK closes it.
                if (mulaitheme) {
                    new Theme(SettingActivity.this).setTheme(spinnerTheme.getSelectedItem().toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle("Theme");
                    builder.setMessage("Restart aplikasi untuk melihat hasilnya");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    mulaitheme = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Twenty-five entries: the R.string.mati label at position 0, then 01:00 through 23:00,
        // with 00:00 last. The stored reminder value is the label text itself, so a stored "07:00"
        // is found again at position 7.
        List<String> listReminder = new ArrayList<>();
        listReminder.add(getResources().getString(R.string.mati));
        listReminder.add("01:00");
        listReminder.add("02:00");
        listReminder.add("03:00");
        listReminder.add("04:00");
        listReminder.add("05:00");
        listReminder.add("06:00");
        listReminder.add("07:00");
        listReminder.add("08:00");
        listReminder.add("09:00");
        listReminder.add("10:00");
        listReminder.add("11:00");
        listReminder.add("12:00");
        listReminder.add("13:00");
        listReminder.add("14:00");
        listReminder.add("15:00");
        listReminder.add("16:00");
        listReminder.add("17:00");
        listReminder.add("18:00");
        listReminder.add("19:00");
        listReminder.add("20:00");
        listReminder.add("21:00");
        listReminder.add("22:00");
        listReminder.add("23:00");
        listReminder.add("00:00");

        ArrayAdapter<String> arrayAdapterReminder= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listReminder);
        arrayAdapterReminder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReminder.setAdapter(arrayAdapterReminder);
        ArrayList<Object> reminder = dbUser.ambilBaris(
                TblSetting.getTABLE(),
                TblSetting.getRows(),
                TblSetting.getId() + "='" + new Config().getKey_setting_reminder() + "'");
        if(!reminder.isEmpty()) {
            // The stored text is matched against the list entries. With no reminder row, the
            // spinner keeps position 0.
            spinnerReminder.setSelection(arrayAdapterReminder.getPosition(reminder.get(TblSetting.getIndexNilai()).toString()));
        }
        // This connection serves only the initial reads. Each listener below opens and closes its
        // own DatabaseManager for every event.
        dbUser.close();

        // Unlike spinnerTheme, this listener has no first-call guard. The selection made in
        // onCreate is written back once when the screen opens; with a stored user, that rewrites
        // the same YA flag and id.
        spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The no-user entry is recognised by its text, so the R.string.tidak label must
                // read exactly TIDAK or NO to land here. In this branch only the login flag is set
                // to TIDAK, and the stored user id row is left unchanged.
                if(spinnerUser.getSelectedItem().toString().equals("TIDAK") || spinnerUser.getSelectedItem().toString().equals("NO")) {
                    DatabaseManager dbUser = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> isLog = dbUser.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_setting_login() + "'");
                    if(!isLog.isEmpty()) {
                        dbUser.updateRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getNILAI()},
                                new String[] {
                                        "TIDAK"},
                                TblSetting.getId() + "='" + new Config().getKey_setting_login() + "'");
                    } else {
                        dbUser.insertRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[] {
                                        new Config().getKey_setting_login(),
                                        "TIDAK"});
                    }
                    dbUser.close();
                } else {
                    // Reverses the lookup done in onCreate: the chosen name is mapped to its user
                    // id, with "0" kept if no row matches and the last match winning on duplicate
                    // names.
                    String userId = "0";
                    for(int u=0; u<dataUser.size(); u++) {
                        if(dataUser.get(u).get(TblUser.getIndexNama()).toString().equals(spinnerUser.getSelectedItem().toString())) {
                            userId = dataUser.get(u).get(TblUser.getIndexId()).toString();
                        }
                    }
                    DatabaseManager dbUser = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> isLog = dbUser.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_setting_login() + "'");
                    // The login flag is upserted as YA first. The user id row, under its own
                    // Config key, is upserted right after on the same connection.
                    if(!isLog.isEmpty()) {
                        dbUser.updateRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getNILAI()},
                                new String[] {
                                        "YA"},
                                TblSetting.getId() + "='" + new Config().getKey_setting_login() + "'");
                    } else {
                        dbUser.insertRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[] {
                                        new Config().getKey_setting_login(),
                                        "YA"});
                    }
                    ArrayList<Object> uId = dbUser.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_setting_user() + "'");
                    if(!uId.isEmpty()) {
                        dbUser.updateRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getNILAI()},
                                new String[] {
                                        userId},
                                TblSetting.getId() + "='" + new Config().getKey_setting_user() + "'");
                    } else {
                        dbUser.insertRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[] {
                                        new Config().getKey_setting_user(),
                                        userId});
                    }
                    dbUser.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Upserts the selected label under the reminder key, storing the label itself, such as
        // "21:00". Like the user spinner, it also runs once for the selection made in onCreate,
        // rewriting the value just read.
        spinnerReminder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DatabaseManager dbm = new DatabaseManager(SettingActivity.this);
                ArrayList<Object> reminder = dbm.ambilBaris(
                        TblSetting.getTABLE(),
                        TblSetting.getRows(),
                        TblSetting.getId() + "='" + new Config().getKey_setting_reminder() + "'");
                if(!reminder.isEmpty()) {
                    dbm.updateRow(
                            TblSetting.getTABLE(),
                            new String[]{
                                    TblSetting.getNILAI()},
                            new String[]{
                                    spinnerReminder.getSelectedItem().toString()},
                            TblSetting.getId() + "='" + new Config().getKey_setting_reminder() + "'");
                } else {
                    dbm.insertRow(
                            TblSetting.getTABLE(),
                            new String[]{
                                    TblSetting.getId(),
                                    TblSetting.getNILAI()},
                            new String[]{
                                    new Config().getKey_setting_reminder(),
                                    spinnerReminder.getSelectedItem().toString()});
                }
                dbm.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lokasiDatabase = (TextView)findViewById(R.id.lokasiDatabase);
        // Shows the same folder that loadSpinnerBackup and btnKirim build from the Pictures
        // directory plus the CatatanKeuangan name.
        lokasiDatabase.setText(getResources().getString(R.string.lokasi)+": "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+"CatatanKeuangan"+File.separator);

        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After Maintenance.backup runs, the folder is rescanned so textFile shows the
                // greatest .msapp name now present.
                new Maintenance(SettingActivity.this).backup();
                loadSpinnerBackup();
            }
        });

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text means the scan found no backup name, so nothing is sent. The file is
                // shared as a FileProvider content URI, which means the authority string must
                // match a provider declared for the app and the file must lie inside one of its
                // configured paths.
                if(!textFile.getText().toString().equals("")) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("*/*");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            SettingActivity.this,
                            "com.landenia.bwi.catatankeuangan.provider",
                            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ File.separator+"CatatanKeuangan"+ File.separator+textFile.getText().toString())
                    ));
                    startActivity(Intent.createChooser(sendIntent, "Send To"));
                }
            }
        });

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for openable content through ACTION_GET_CONTENT, and the pick returns to
                // onActivityResult under FILE_SELECT_CODE. If no app can handle the intent,
                // startActivityForResult throws ActivityNotFoundException, which is turned into a
                // toast.
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.setType("file/*");
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(
                            Intent.createChooser(fileIntent, "Select File"),
                            FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SettingActivity.this, "Please install a File Manager", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores using the bare file name shown in textFile. loadFromFile, by contrast,
                // passes Maintenance.restoreFile a full path taken from the picker.
                if(!textFile.getText().toString().equals("")) {
                    new Maintenance(SettingActivity.this).restore(textFile.getText().toString());
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation before Maintenance.resetData runs. setCancelable(false) stops the
                // back key and outside taps from closing the dialog, so only the YA and batal
                // buttons do.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.pesan_reset);
                builder.setPositiveButton(R.string.ya,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new Maintenance(SettingActivity.this).resetData();
                            dialog.dismiss();
                        }
                });
                builder.setNegativeButton(R.string.batal,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });

        btnResetData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same confirmation shape as btnReset, but the message is R.string.pesan_resetdata
                // and the positive button calls resetAllData instead.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.pesan_resetdata);
                builder.setPositiveButton(R.string.ya,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new Maintenance(SettingActivity.this).resetAllData();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.batal,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
        // Runs after btnLoad and textFile are bound, because it sets the button's enabled state
        // and writes the file name into the text view.
        loadSpinnerBackup();
        radioId = (RadioButton)findViewById(R.id.radioId);
        radioEn = (RadioButton)findViewById(R.id.radioEn);
        // Click listeners are used rather than check-change listeners, so the setChecked calls
        // further down that restore the saved state never write to the database or prompt a
        // restart.
        radioId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radioId.isChecked()) {
                    DatabaseManager db = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> bahasa = db.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_bahasa() + "'");
                    // Stored as "in", the Java language code Indonesian has long used. The
                    // read-back at the end of onCreate compares against exactly this string.
                    if(bahasa.isEmpty()) {
                        db.insertRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[] {
                                        new Config().getKey_bahasa(),
                                        "in"});
                    } else {
                        db.updateRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getNILAI()},
                                new String[]{
                                        "in"},
                                TblSetting.getId() + "='" + new Config().getKey_bahasa() + "'");
                    }
                    db.close();
                    Configuration config = getResources().getConfiguration();
                    // The assignment inside the call gives config.locale and the default Locale of
                    // the JVM the same new value in one step.
                    Locale.setDefault(config.locale = new Locale("in"));
                    // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1) onward, so older
                    // devices skip it and keep their current direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLayoutDirection(config.locale);
                    }
                    // The updated configuration is applied to these Resources, Session.setBahasa
                    // receives the same code, and restartActivity then offers to restart the whole
                    // app.
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    Session.setBahasa("in");
                    restartActivity();
                }
            }
        });

        radioEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radioEn.isChecked()) {
                    DatabaseManager db = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> bahasa = db.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_bahasa() + "'");
                    if(bahasa.isEmpty()) {
                        db.insertRow(
                                TblSetting.getTABLE(),
                                new String[] {
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[] {
                                        new Config().getKey_bahasa(),
                                        "en"});
                    } else {
                        db.updateRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getNILAI()},
                                new String[]{
                                        "en"},
                                TblSetting.getId() + "='" + new Config().getKey_bahasa() + "'");
                    }
                    db.close();
                    Configuration config = getResources().getConfiguration();
                    // Mirrors the Indonesian branch, storing "en" and using Locale.ENGLISH for
                    // both the configuration and the default locale.
                    Locale.setDefault(config.locale = Locale.ENGLISH);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLayoutDirection(config.locale);
                    }
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    Session.setBahasa("en");
                    restartActivity();
                }
            }
        });

        radioAlertYes = (RadioButton)findViewById(R.id.radioAlertYes);
        radioAlertNo = (RadioButton)findViewById(R.id.radioAlertNo);
        radioAlertYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the values YES here and NO in the sibling listener are ever written for the
                // alert key. The read-back at the end of onCreate treats anything except YES as
                // off.
                if(radioAlertYes.isChecked()) {
                    DatabaseManager db = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> bahasa = db.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_alert() + "'");
                    if(bahasa.isEmpty()) {
                        db.insertRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[]{
                                        new Config().getKey_alert(),
                                        "YES"});
                    } else {
                        db.updateRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getNILAI()},
                                new String[]{
                                        "YES"},
                                TblSetting.getId() + "='" + new Config().getKey_alert() + "'");
                    }
                    db.close();
                }
            }
        });

        radioAlertNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radioAlertNo.isChecked()) {
                    DatabaseManager db = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> bahasa = db.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_alert() + "'");
                    if(bahasa.isEmpty()) {
                        db.insertRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[]{
                                        new Config().getKey_alert(),
                                        "NO"});
                    } else {
                        db.updateRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getNILAI()},
                                new String[]{
                                        "NO"},
                                TblSetting.getId() + "='" + new Config().getKey_alert() + "'");
                    }
                    db.close();
                }
            }
        });

        radioModeHarian = (RadioButton)findViewById(R.id.radioModeHarian);
        radioModePeriode = (RadioButton)findViewById(R.id.radioModePeriode);
        radioModeHarian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode is saved as HARIAN or PERIODE and also passed to Session.setMode. The
                // preselection further down reads Session rather than the database.
                if(radioModeHarian.isChecked()) {
                    DatabaseManager db = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> mode = db.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_mode() + "'");
                    if(mode.isEmpty()) {
                        db.insertRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[]{
                                        new Config().getKey_mode(),
                                        "HARIAN"});
                    } else {
                        db.updateRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getNILAI()},
                                new String[]{
                                        "HARIAN"},
                                TblSetting.getId() + "='" + new Config().getKey_mode() + "'");
                    }
                    db.close();
                    // Session is updated only after the database row is written and the connection
                    // is closed.
                    Session.setMode("HARIAN");
                }
            }
        });

        radioModePeriode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radioModePeriode.isChecked()) {
                    DatabaseManager db = new DatabaseManager(SettingActivity.this);
                    ArrayList<Object> mode = db.ambilBaris(
                            TblSetting.getTABLE(),
                            TblSetting.getRows(),
                            TblSetting.getId() + "='" + new Config().getKey_mode() + "'");
                    if(mode.isEmpty()) {
                        db.insertRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getId(),
                                        TblSetting.getNILAI()},
                                new String[]{
                                        new Config().getKey_mode(),
                                        "PERIODE"});
                    } else {
                        db.updateRow(
                                TblSetting.getTABLE(),
                                new String[]{
                                        TblSetting.getNILAI()},
                                new String[]{
                                        "PERIODE"},
                                TblSetting.getId() + "='" + new Config().getKey_mode() + "'");
                    }
                    db.close();
                    Session.setMode("PERIODE");
                }
            }
        });

        // Any mode value other than HARIAN checks the PERIODE button.
        if(Session.getMode().equals("HARIAN")) {
            radioModeHarian.setChecked(true);
        } else {
            radioModePeriode.setChecked(true);
        }

        DatabaseManager db = new DatabaseManager(SettingActivity.this);
        ArrayList<Object> bahasa = db.ambilBaris(
            TblSetting.getTABLE(),
            TblSetting.getRows(),
            TblSetting.getId()+"='"+new Config().getKey_bahasa()+"'");
        // With no stored language row, English is shown as checked, and only the exact value "in"
        // checks Indonesian. For example, a stored "en" or any other text shows English.
        if(bahasa.isEmpty()) {
            radioEn.setChecked(true);
        } else {
            if(bahasa.get(TblSetting.getIndexNilai()).toString().equals("in")) {
                radioId.setChecked(true);
            } else {
                radioEn.setChecked(true);
            }
        }

        ArrayList<Object> alert = db.ambilBaris(
                TblSetting.getTABLE(),
                TblSetting.getRows(),
                TblSetting.getId()+"='"+new Config().getKey_alert()+"'");
        // A missing alert row, or any stored value other than YES, shows the alert as off.
        if(alert.isEmpty()) {
            radioAlertNo.setChecked(true);
        } else {
            if(alert.get(TblSetting.getIndexNilai()).toString().equals("YES")) {
                radioAlertYes.setChecked(true);
            } else {
                radioAlertNo.setChecked(true);
            }
        }
        db.close();

        AdView ad = (AdView)findViewById(R.id.adView);
        // The ad is requested every time the screen is created. Session.isPro only decides whether
        // the view is visible.
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        if(Session.isPro) {
            ad.setVisibility(View.GONE);
        } else {
            ad.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only FILE_SELECT_CODE is handled. A null data intent skips all handling.
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (data != null && !data.equals("")) {
                    Uri uri = data.getData();
                    // getFileExtensionFromUrl returns the extension of the URI string. For
                    // example, a string ending in backup.msapp yields msapp and proceeds, while
                    // one ending in .csv gets the format toast.
                    String mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    if(mimeType.equals("msapp")) {
                        try {
                            // A non-null path leads to the confirmation dialog in loadFromFile. A
                            // null from getPath, as for an unknown scheme, shows a failure toast
                            // instead.
                            path = getPath(this, uri);
                            if (path != null) {
                                loadFromFile(path);
                            } else {
                                Toast.makeText(getApplicationContext(), "Load data gagal", Toast.LENGTH_SHORT).show();
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Format File Harus .msapp", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Creates the backup folder if it is absent, then scans it. textFile receives the greatest
     * .msapp file name, and btnLoad is enabled or disabled according to the listing.
     */
    private void loadSpinnerBackup() {
        List<String> listBackup = new ArrayList<>();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+"CatatanKeuangan"+File.separator);
        if(!folder.exists()) {
            folder.mkdirs();
        }

        String latest = "";
        File[] listOfFiles = folder.listFiles();
        // A null listing, which File.listFiles returns when the folder cannot be read, or an empty
        // folder goes to the else branch.
        if(listOfFiles != null && listOfFiles.length > 0)  {
            for (File file : listOfFiles) {
                if (!file.isDirectory()) {
                    // Only plain files ending in .msapp count. Subfolders and other file types are
                    // skipped.
                    if (file.getName().endsWith(".msapp")) {
                        if(latest.equals("")) {
                            latest = file.getName();
                        } else {
                            // Names are compared lexicographically, not numerically. For example,
                            // "b_2.msapp" beats "b_10.msapp" because '2' sorts after '1', so names
                            // order by age only when their fields have fixed width.
                            if(file.getName().compareTo(latest)>0) {
                                latest = file.getName();
                            }
                        }
                    }
                }
            }
            listBackup.add(latest);
            // Enabled whenever the folder lists any entry, even when none ends in .msapp. In that
            // case latest stays empty, and the empty-text checks in btnKirim and btnLoad make both
            // do nothing.
            btnLoad.setEnabled(true);
        } else {
            btnLoad.setEnabled(false);
        }

        // textFile is always rewritten, with an empty string when nothing qualified, so a name
        // from an earlier scan never lingers.
        textFile.setText(latest);
    }

    private void loadFromFileCsv() {
        try {
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+"CatatanKeuangan"+File.separator;
            File folder = new File(dir);
            if(!folder.exists()) {
                folder.mkdirs();
            }
            if(new File(dir+"September2016_16:05:17.csv").exists()) {
                CSVReader reader = new CSVReader(new FileReader(dir+"September2016_16:05:17.csv"));
                String[] nextLine;
                String pesan = "";
                // Each CSV row adds its first two columns joined by a dash, one row per line. The
                // accumulated text becomes the message of the info dialog.
                while ((nextLine = reader.readNext()) != null) {
                    pesan += nextLine[0] +"-"+ nextLine[1]+"\n";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("Info");
                builder.setMessage(pesan);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();


            }
        } catch(IOException e) {
            Toast.makeText(SettingActivity.this, "Load data gagal", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow enabled in onCreate simply finishes this activity. Any other
        // item goes to the superclass.
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void restartActivity() {
        // The question is asked in both English and Indonesian. YES schedules SplashActivity and
        // ends the process, while NO only closes the dialog and leaves the locale change to apply
        // to screens created later.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Info");
        builder.setMessage("Restart application now?\nMuat ulang aplikasi sekarang?");
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // schedule the splash screen shortly, then kill the process
                        Intent mStartActivity = new Intent(SettingActivity.this, SplashActivity.class);
                        // Request code for the PendingIntent. FLAG_CANCEL_CURRENT cancels any
                        // still-pending intent with the same code before creating this one, so
                        // repeated taps leave a single scheduled start.
                        int mPendingIntentId = 123456;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(SettingActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)SettingActivity.this.getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires 100 ms of wall-clock time later. AlarmManager holds the
                        // PendingIntent outside this process, so it still launches SplashActivity
                        // after System.exit ends the process.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    }
                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Content URIs are queried for the _data column, file URIs return their path directly, and any
     * other scheme returns null.
     */
    private String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                // A null cursor or a missing _data column throws inside the try. The empty catch
                // swallows it, and the method falls through to return null.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                // An empty cursor also falls through to null. The finally block closes the cursor
                // on every path, including the early return of the first row's value.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // For a file URI, the path part of the URI is returned unchanged, without touching a
            // content resolver.
            return uri.getPath();
        }

        return null;
    }

    /**
     * The parameter is final because the dialog's click listener captures it. The full path is
     * shown so the user can check which file will be used before confirming.
     */
    private void loadFromFile(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.warning);
        builder.setMessage("Restore Data Dari File Berikut?\n"+path);
        builder.setPositiveButton(R.string.ya,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Maintenance.restoreFile runs only on the positive button, and the dialog
                        // is closed after it returns. The batal button and the non-cancellable
                        // setting leave data untouched.
                        new Maintenance(SettingActivity.this).restoreFile(path);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.batal,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }
}
