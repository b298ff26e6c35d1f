/*
 * Stores the chosen color theme name in the "CK" shared preferences and maps it to style, color
 * and picker resource ids. The constructor reads the name once, so an instance keeps that value
 * until its own setTheme changes it. The getters compare the name against five known names and
 * return the default resources for any other name, including the stored default "OREN".
 */
package com.landenia.bwi.catatankeuangan;

import android.content.Context;
import android.content.SharedPreferences;

public class Theme {
    /**
     * Kept so that setTheme can open the same preferences again when it saves.
     */
    Context context;
    String theme;

    public Theme(Context applicationContext) {
        this.context = applicationContext;
        SharedPreferences preferences = context.getSharedPreferences("CK", Context.MODE_PRIVATE);
        // A missing "THEME" key yields "OREN", which no getter matches, so the default resources
        // are used.
        theme = preferences.getString("THEME","OREN");

    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        // Updates this instance first so its getters reflect the new theme at once; other existing
        // instances still hold the value they read when they were constructed.
        this.theme = theme;

        SharedPreferences.Editor editor = context.getSharedPreferences("CK", Context.MODE_PRIVATE).edit();
        editor.putString("THEME", theme);
        // commit writes synchronously, so a Theme created right after this call reads the new
        // name.
        editor.commit();
    }

    /**
     * noAction selects the NoActionBar variant of the same theme; for example, "BIRU" with true
     * gives AppThemeBiru_NoActionBar.
     */
    public int getStyle(boolean noAction){
        if(theme.equals("MERAH"))
            return noAction ? R.style.AppThemeMerah_NoActionBar : R.style.AppThemeMerah;
        else if(theme.equals("UNGU"))
            return noAction ? R.style.AppThemeUngu_NoActionBar : R.style.AppThemeUngu;
        else if(theme.equals("BIRU"))
            return noAction ? R.style.AppThemeBiru_NoActionBar : R.style.AppThemeBiru;
        else if(theme.equals("HIJAU"))
            return noAction ? R.style.AppThemeHijau_NoActionBar : R.style.AppThemeHijau;
        else if(theme.equals("KUNING"))
            return noAction ? R.style.AppThemeKuning_NoActionBar : R.style.AppThemeKuning;

        return noAction ? R.style.AppTheme_NoActionBar : R.style.AppTheme;
    }

    /**
     * Returns a color resource id, not a color value; the splash screen passes it to
     * setBackgroundResource.
     */
    public int getColorPrimary(){
        if(theme.equals("MERAH"))
            return R.color.colorPrimaryMerah;
        else if(theme.equals("UNGU"))
            return R.color.colorPrimaryUngu;
        else if(theme.equals("BIRU"))
            return R.color.colorPrimaryBiru;
        else if(theme.equals("HIJAU"))
            return R.color.colorPrimaryHijau;
        else if(theme.equals("KUNING"))
            return R.color.colorPrimaryKuning;

        return R.color.colorPrimary;
    }

    public int getColorPrimaryDark(){
        if(theme.equals("MERAH"))
            return R.color.colorPrimaryDarkMerah;
        else if(theme.equals("UNGU"))
            return R.color.colorPrimaryDarkUngu;
        else if(theme.equals("BIRU"))
            return R.color.colorPrimaryDarkBiru;
        else if(theme.equals("HIJAU"))
            return R.color.colorPrimaryDarkHijau;
        else if(theme.equals("KUNING"))
            return R.color.colorPrimaryDarkKuning;

        return R.color.colorPrimaryDark;
    }

    public int getColorAccent(){
        if(theme.equals("MERAH"))
            return R.color.colorAccentMerah;
        else if(theme.equals("UNGU"))
            return R.color.colorAccentUngu;
        else if(theme.equals("BIRU"))
            return R.color.colorAccentBiru;
        else if(theme.equals("HIJAU"))
            return R.color.colorAccentHijau;
        else if(theme.equals("KUNING"))
            return R.color.colorAccentKuning;

        return R.color.colorAccent;
    }

    /**
     * Gives the time picker style from the same color set as the other getters, with
     * TimePickerTheme for unknown names.
     */
    public int getPickerStyle(){
        if(theme.equals("MERAH"))
            return R.style.TimePickerThemeMerah;
        else if(theme.equals("UNGU"))
            return R.style.TimePickerThemeUngu;
        else if(theme.equals("BIRU"))
            return R.style.TimePickerThemeBiru;
        else if(theme.equals("HIJAU"))
            return R.style.TimePickerThemeHijau;
        else if(theme.equals("KUNING"))
            return R.style.TimePickerThemeKuning;

        return R.style.TimePickerTheme;
    }
}
