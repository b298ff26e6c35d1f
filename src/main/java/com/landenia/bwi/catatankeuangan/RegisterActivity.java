/*
 * Registers a new local user from six form fields and, on success, logs that user straight in.
 * register() checks that every field is filled, that the username is not already taken and that
 * the password matches its confirmation, then inserts a user row holding the md5 of the password.
 * It then writes the security question and answer into the settings table and reads the new user
 * back to fill Session. It also marks login as active, stores the user id and forces the language
 * to "in", both in settings and in the live resource configuration, before opening MainActivity.
 * Each failed check shows a toast and leaves the activity open.
 */
package com.landenia.bwi.catatankeuangan;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblUser;
import com.landenia.bwi.catatankeuangan.entity.Config;
import com.landenia.bwi.catatankeuangan.fungsi.GeneralFunction;

import java.util.ArrayList;
import java.util.Locale;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and read by register(), so register() relies on onCreate having run first.
     */
    EditText nama, username, password, konfirmasi, textPertanyaan, textJawaban;
    Button btnBatal, btnRegister;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks up its
        // styles.
        setTheme(new Theme(RegisterActivity.this).getStyle(false));
        setContentView(R.layout.activity_register);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        nama = (EditText) findViewById(R.id.nama);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        konfirmasi = (EditText) findViewById(R.id.konfirmasi);
        textPertanyaan = (EditText) findViewById(R.id.textPertanyaan);
        textJawaban = (EditText) findViewById(R.id.textJawaban);

        btnBatal = (Button) findViewById(R.id.btnBatal);
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        // Each call builds a new Theme just to read its primary colour resource for the button
        // background.
        btnBatal.setBackgroundResource(new Theme(RegisterActivity.this).getColorPrimary());
        btnRegister.setBackgroundResource(new Theme(RegisterActivity.this).getColorPrimary());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled on the action bar lands here and closes the screen, the same as
            // the Batal button.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void register() {
        String nama_user = nama.getText().toString(),
                username_user = username.getText().toString(),
                password_user = password.getText().toString(),
                konfirmasi_user = konfirmasi.getText().toString(),
                pertanyaan_user = textPertanyaan.getText().toString(),
                jawaban_user = textJawaban.getText().toString();

        // Only exact empty strings are rejected, so a field holding just a space, such as " ",
        // counts as filled.
        if (!nama_user.equals("") && !username_user.equals("") && !password_user.equals("") &&
                !konfirmasi_user.equals("") && !pertanyaan_user.equals("") &&
                !jawaban_user.equals("")) {

            boolean passwordMatch = false;
            // One manager serves the whole attempt and is closed after all the nested branches,
            // whichever toast or navigation they end in.
            DatabaseManager databaseManager = new DatabaseManager(RegisterActivity.this);
            // single quotes are doubled so the input stays inside the SQL literal
            ArrayList<Object> user = databaseManager.ambilBaris(TblUser.getTABLE(), TblUser.getRows(), TblUser.getUsername()
                    +"='"+username_user.replace("'", "''")+"'");
            // An empty result means no row matched the username, so the name is free to use.
            if (user.isEmpty()) {
                // The comparison is exact and case-sensitive, so "abc" against "ABC" is treated as
                // a mismatch.
                passwordMatch = password_user.equals(konfirmasi_user);
                if (passwordMatch) {
                    // Username and name are stored as typed, while the password column gets the
                    // md5 digest from GeneralFunction rather than the plain text.
                    boolean success = databaseManager.insertRow(TblUser.getTABLE(),
                            new String[]{TblUser.getUsername(), TblUser.getPassword(), TblUser.getNama()},
                            new String[]{username_user, new GeneralFunction(RegisterActivity.this).md5(password_user), nama_user});
                    // Settings and session are touched only after the user row was written; a
                    // failed insert changes nothing else.
                    if (success) {
                        Toast.makeText(RegisterActivity.this, R.string.registrasi_berhasil, Toast.LENGTH_SHORT).show();
                        //insert pertanyaan
                        ArrayList<Object> setting = databaseManager.ambilBaris(TblSetting.getTABLE(),TblSetting.getRows(),
                                TblSetting.getId()+"='"+new Config().getKey_pertanyaan_keamanan()+"'");
                        // Query-then-insert-or-update keeps a single row under the fixed question
                        // key, so a later registration replaces any earlier question.
                        if (setting.isEmpty()){
                            databaseManager.insertRow(TblSetting.getTABLE(),new String[]{TblSetting.getId(),TblSetting.getNILAI()},
                                    new String[]{new Config().getKey_pertanyaan_keamanan(),pertanyaan_user});
                        }else{
                            databaseManager.updateRow(TblSetting.getTABLE(),new String[]{TblSetting.getNILAI()},new String[]{pertanyaan_user},
                                    TblSetting.getId()+"='"+new Config().getKey_pertanyaan_keamanan()+"'");
                        }
                        //insert jawaban
                        setting = databaseManager.ambilBaris(TblSetting.getTABLE(),TblSetting.getRows(),
                                TblSetting.getId()+"='"+new Config().getKey_jawaban_keamanan()+"'");
                        // Same upsert for the answer key; the answer is stored as typed, unlike
                        // the password.
                        if (setting.isEmpty()){
                            databaseManager.insertRow(TblSetting.getTABLE(),new String[]{TblSetting.getId(),TblSetting.getNILAI()},
                                    new String[]{new Config().getKey_jawaban_keamanan(),jawaban_user});
                        }else{
                            databaseManager.updateRow(TblSetting.getTABLE(),new String[]{TblSetting.getNILAI()},new String[]{jawaban_user},
                                    TblSetting.getId()+"='"+new Config().getKey_jawaban_keamanan()+"'");
                        }
                        //direct to main
                        ArrayList<Object> users = databaseManager.ambilBaris(TblUser.getTABLE(),TblUser.getRows(),
                                TblUser.getUsername()+"='"+username_user.replace("'", "''")+"'");
                        // The row is read again to get the id the database assigned; if it cannot
                        // be found, the screen closes without logging anyone in.
                        if (users.isEmpty()){
                            finish();
                        }else{
                            // The returned list holds the matched row's column values, picked out
                            // here by the index positions that TblUser defines.
                            Session.setUserId(users.get(TblUser.getIndexId()).toString());
                            Session.setUserUsername(users.get(TblUser.getIndexUsername()).toString());
                            Session.setUserNama(users.get(TblUser.getIndexNama()).toString());
                            String user_id = users.get(TblUser.getIndexId()).toString();
                            ArrayList<Object> settings = databaseManager.ambilBaris(TblSetting.getTABLE(),
                                    TblSetting.getRows(),TblSetting.getId()+"='"+new Config().getKey_setting_login()+"'");
                            // The branches are in the opposite order from those above, but it is
                            // the same upsert, leaving "YA" as the login setting's value.
                            if (!settings.isEmpty()){
                                databaseManager.updateRow(TblSetting.getTABLE(),new String[]{TblSetting.getNILAI()},new String[]{"YA"},
                                        TblSetting.getId()+"='"+new Config().getKey_setting_login()+"'");
                            }else{
                                databaseManager.insertRow(TblSetting.getTABLE(), new String[]{TblSetting.getId(),TblSetting.getNILAI()},
                                        new String[]{new Config().getKey_setting_login(),"YA"});
                            }
                            settings = databaseManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(),
                                    TblSetting.getId()+"='"+new Config().getKey_setting_user()+"'");
                            // Records the newly registered user's id under the user setting key,
                            // replacing any id stored earlier.
                            if (!settings.isEmpty()){
                                databaseManager.updateRow(TblSetting.getTABLE(),new String[]{TblSetting.getNILAI()},new String[]{user_id},
                                        TblSetting.getId()+"='"+new Config().getKey_setting_user()+"'");
                            }else{
                                databaseManager.insertRow(TblSetting.getTABLE(),new String[]{TblSetting.getId(),TblSetting.getNILAI()},
                                        new String[]{new Config().getKey_setting_user(),user_id});
                            }
                            settings = databaseManager.ambilBaris(TblSetting.getTABLE(),TblSetting.getRows(),TblSetting.getId()+
                                    "='"+new Config().getKey_bahasa()+"'");
                            // The language is reset to "in" whatever was stored before, so a new
                            // account always starts in that language.
                            if (settings.isEmpty()){
                                databaseManager.insertRow(TblSetting.getTABLE(),new String[]{TblSetting.getId(),TblSetting.getNILAI()},
                                        new String[]{new Config().getKey_bahasa(),"in"});
                            }else{
                                databaseManager.updateRow(TblSetting.getTABLE(),new String[]{TblSetting.getNILAI()},
                                        new String[]{"in"},TblSetting.getId()+"='"+new Config().getKey_bahasa()+"'");
                            }
                            // The current configuration is changed in place and then pushed
                            // through updateConfiguration, so resources loaded afterwards,
                            // including by MainActivity, resolve in "in"; Locale.setDefault also
                            // changes the process-wide default locale.
                            Configuration conf = getResources().getConfiguration();
                            Locale locale = new Locale("in");
                            Locale.setDefault(locale);
                            conf.locale = locale;
                            // setLayoutDirection only exists from API 17 onward, hence the version
                            // guard.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                conf.setLayoutDirection(conf.locale);
                            }
                            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
                            // Session is given the same language code written to settings, so the
                            // two agree.
                            Session.setBahasa("in");
                            // MainActivity is started before finish(), so pressing back there does
                            // not return to this form.
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                            finish();
                        }
                    } else {
                        //registrasi gagal
                        Toast.makeText(RegisterActivity.this, R.string.registrasi_gagal, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //password dan konfirmasi tidak cocok
                    Toast.makeText(RegisterActivity.this, R.string.konfirmasi_password_salah, Toast.LENGTH_SHORT).show();
                }
            } else {
                //username sudah terdaftar
                Toast.makeText(RegisterActivity.this, R.string.username_sudah_terdaftar, Toast.LENGTH_SHORT).show();

            }
            // Reached after every branch inside the filled-form case; the empty-form path never
            // opens the database, so it has nothing to close.
            databaseManager.close();
        } else {
            //lengkapi form
            Toast.makeText(RegisterActivity.this, R.string.lengkapi_form, Toast.LENGTH_SHORT).show();
        }
    }
}
