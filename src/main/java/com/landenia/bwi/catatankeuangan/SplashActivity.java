/*
 * Shows a full-screen splash tinted with the saved theme, applies the stored language, restores a
 * remembered user into Session, and then opens the main screen or the login screen after a timed
 * delay. onCreate reads the language setting and then calls autoLogin. autoLogin fills Session and
 * starts the Handler loop. The runnable counts ticks in i, and when it is done it picks the next
 * activity from what autoLogin stored in Session.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblUser;
import com.landenia.bwi.catatankeuangan.entity.Config;

import java.util.ArrayList;
import java.util.Locale;

public class SplashActivity extends Activity {

    /**
     * Tick counter that the runnable advances once every 100 ms.
     */
    int i=0;
    Handler handler= new Handler();
    LinearLayout layoutUtama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        layoutUtama = findViewById(R.id.layoutUtama);
        Theme theme = new Theme(SplashActivity.this);
        layoutUtama.setBackgroundResource(theme.getColorPrimary());

        // Cek Bahasa
        Configuration conf_lang = new Configuration();
        DatabaseManager dbManager = new DatabaseManager(SplashActivity.this);
        ArrayList<Object> tmpSetting = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId()+"='"+new Config().getKey_bahasa()+"'");
        // Only a stored value of exactly "in" selects Indonesian; a missing row or any other value
        // falls back to English.
        if(tmpSetting.isEmpty()){
            conf_lang.locale = Locale.ENGLISH;
            Session.setBahasa("en");
        }else {
            // Index 1 is the nilai column, because ambilBaris returns values in the order of
            // TblSetting's ROWS.
            if(tmpSetting.get(TblSetting.getIndexNilai()).toString().equals("in")) {
                conf_lang.locale = new Locale("in");
                Session.setBahasa("in");
            }
            else {
                conf_lang.locale = Locale.ENGLISH;
                Session.setBahasa("en");
            }
        }

        dbManager.close();
        // Switches this app's resources to the chosen locale so that later screens load their
        // strings in that language.
        getResources().updateConfiguration(conf_lang, null);

        autoLogin();
    }

    private void autoLogin(){
        String userId;

        DatabaseManager dbManager = new DatabaseManager(SplashActivity.this);

        // apakah user diingat
        ArrayList<Object> tmpSetting = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId()+"='"+new Config().getKey_setting_login()+"'");
        // Only a stored value of exactly "YA" counts as remembered; otherwise the id falls back to
        // "0".
        if(tmpSetting.isEmpty() || !tmpSetting.get(TblSetting.getIndexNilai()).toString().equals("YA")) {
            userId = "0";
        }
        else {
            tmpSetting = dbManager.ambilBaris(TblSetting.getTABLE(), TblSetting.getRows(), TblSetting.getId()+"='"+new Config().getKey_setting_user()+"'");
            if(!tmpSetting.isEmpty()) {
                userId = tmpSetting.get(TblSetting.getIndexNilai()).toString();
            }else{
                userId = "0";
            }
        }

        // The fallback id "0" is looked up like any other id; Session is filled only when a user
        // row matches and is left as it was otherwise.
        tmpSetting = dbManager.ambilBaris(TblUser.getTABLE(), TblUser.getRows(), TblUser.getId()+"='"+userId+"'");
        if(!tmpSetting.isEmpty()) {
            Session.setUserId(tmpSetting.get(TblUser.getIndexId()).toString());
            Session.setUserUsername(tmpSetting.get(TblUser.getIndexUsername()).toString());
            Session.setUserNama(tmpSetting.get(TblUser.getIndexNama()).toString());
        }

        dbManager.close();
        // Starts the countdown; the first tick runs 100 ms from now.
        handler.postDelayed(runnable,100);
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so that a destroyed splash does not launch another screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposts while i*100 is below 3100, so the runs with i from 0 to 30 reschedule
            // themselves and the run with i at 31 navigates, about 3.2 seconds after autoLogin
            // (100 ms + 31 x 100 ms).
            if( i*100 < 3100 ) {
                i++;
                handler.postDelayed(this, 100);
            } else {
                // All three user fields must be non-empty to skip the login screen.
                if(!Session.getUserId().equals("") && !Session.getUserUsername().equals("") && !Session.getUserNama().equals("")) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                // Finishing removes the splash so that Back does not return to it.
                finish();
            }
        }
    };
}
