/*
 * Formats the current date and time from the default Calendar as strings or ints in fixed
 * patterns, converts between month numbers and Indonesian or English month names, and works out
 * the first and last dates of the current month. No state is kept between calls: every method that
 * reads the clock takes its own fresh reading, so values from several calls made across a minute,
 * day or month boundary can disagree. The name-to-month lookups fall back to the current month
 * when no name matches.
 */
package com.landenia.bwi.catatankeuangan.fungsi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Waktu {
	
	/**
	 * Pattern uses HH, the 24-hour clock 0 to 23, with zero-padded fields, formatted in the
	 * default time zone.
	 */
	public String getTanggalJam(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	
	public String getTanggal(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	
	/**
	 * Text getters return zero-padded fields, so month and day are always two characters, for
	 * example "03".
	 */
	public String getTahunOnly(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	public String getBulanOnly(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	public String getTanggalOnly(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	/**
	 * The int variants parse the padded text, so a leading zero is dropped: "03" becomes 3.
	 */
	public int getTahunOnlyInt(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    int dt = Integer.parseInt(dateFormat.format(cal.getTime())); 
	    return dt;
	}
	public int getBulanOnlyInt(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    int dt = Integer.parseInt(dateFormat.format(cal.getTime())); 
	    return dt;
	}
	public int getTanggalOnlyInt(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    int dt = Integer.parseInt(dateFormat.format(cal.getTime())); 
	    return dt;
	}
	public String getJamMenit(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so the chain maps each of the
	 * seven values to an Indonesian day name; the empty default is only returned for a value
	 * outside 1 to 7.
	 */
	public String getNamaHari(){
		
		Calendar cal = Calendar.getInstance();
		String hari = "";
		int day = cal.get(Calendar.DAY_OF_WEEK);
		if(day==1){
			hari = "Minggu";
		}else if(day==2){
			hari = "Senin";
		}else if(day==3){
			hari = "Selasa";
		}else if(day==4){
			hari = "Rabu";
		}else if(day==5){
			hari = "Kamis";
		}else if(day==6){
			hari = "Jum'at";
		}else if(day==7){
			hari = "Sabtu";
		}
	    return hari;
	}
	/**
	 * Only the exact value "en" selects English; any other language code gives the Indonesian
	 * name, and a null code throws NullPointerException from equals. The month comes from
	 * getBulanOnly, which always yields two digits.
	 */
	public String getNamaBulan(String myLan){
		
		String namabulan = "";
		String bulan = getBulanOnly();
		if(bulan.equals("01") || bulan.equals("1")){if(myLan.equals("en")){namabulan="January";}else{namabulan="Januari";}}
		else if(bulan.equals("02") || bulan.equals("2")){if(myLan.equals("en")){namabulan="February";}else{namabulan="Pebruari";}}
		else if(bulan.equals("03") || bulan.equals("3")){if(myLan.equals("en")){namabulan="March";}else{namabulan="Maret";}}
		else if(bulan.equals("04") || bulan.equals("4")){if(myLan.equals("en")){namabulan="April";}else{namabulan="April";}}
		else if(bulan.equals("05") || bulan.equals("5")){if(myLan.equals("en")){namabulan="May";}else{namabulan="Mei";}}
		else if(bulan.equals("06") || bulan.equals("6")){if(myLan.equals("en")){namabulan="June";}else{namabulan="Juni";}}
		else if(bulan.equals("07") || bulan.equals("7")){if(myLan.equals("en")){namabulan="July";}else{namabulan="Juli";}}
		else if(bulan.equals("08") || bulan.equals("8")){if(myLan.equals("en")){namabulan="August";}else{namabulan="Agustus";}}
		else if(bulan.equals("09") || bulan.equals("9")){if(myLan.equals("en")){namabulan="September";}else{namabulan="September";}}
		else if(bulan.equals("10")){if(myLan.equals("en")){namabulan="October";}else{namabulan="Oktober";}}
		else if(bulan.equals("11")){if(myLan.equals("en")){namabulan="November";}else{namabulan="November";}}
		else if(bulan.equals("12")){if(myLan.equals("en")){namabulan="December";}else{namabulan="Desember";}}
	    return namabulan;
	}
	/**
	 * A month number outside 1 to 12 returns the empty string, in either language.
	 */
	public String getNamaBulan(int blnint,String myLan){
		
		String namabulan = "";
		if(blnint==1){if(myLan.equals("en")){namabulan="January";}else{namabulan="Januari";}}
		else if(blnint==2){if(myLan.equals("en")){namabulan="February";}else{namabulan="Pebruari";}}
		else if(blnint==3){if(myLan.equals("en")){namabulan="March";}else{namabulan="Maret";}}
		else if(blnint==4){if(myLan.equals("en")){namabulan="April";}else{namabulan="April";}}
		else if(blnint==5){if(myLan.equals("en")){namabulan="May";}else{namabulan="Mei";}}
		else if(blnint==6){if(myLan.equals("en")){namabulan="June";}else{namabulan="Juni";}}
		else if(blnint==7){if(myLan.equals("en")){namabulan="July";}else{namabulan="Juli";}}
		else if(blnint==8){if(myLan.equals("en")){namabulan="August";}else{namabulan="Agustus";}}
		else if(blnint==9){if(myLan.equals("en")){namabulan="September";}else{namabulan="September";}}
		else if(blnint==10){if(myLan.equals("en")){namabulan="October";}else{namabulan="Oktober";}}
		else if(blnint==11){if(myLan.equals("en")){namabulan="November";}else{namabulan="November";}}
		else if(blnint==12){if(myLan.equals("en")){namabulan="December";}else{namabulan="Desember";}}
	    return namabulan;
	}
	/**
	 * Matching is exact and case-sensitive, and accepts the name in either language, for example
	 * "Maret" or "March" both give "03". An unrecognised name returns the current month from
	 * getBulanOnly, so callers cannot tell a failed match from the current month. A null name
	 * throws NullPointerException.
	 */
	public String getBulanString(String blncari){
		
		String namabulan = "";
		if(blncari.equals("Januari") || blncari.equals("January")){namabulan="01";}
		else if(blncari.equals("Pebruari") || blncari.equals("February")){namabulan="02";}
		else if(blncari.equals("Maret") || blncari.equals("March")){namabulan="03";}
		else if(blncari.equals("April") || blncari.equals("April")){namabulan="04";}
		else if(blncari.equals("Mei") || blncari.equals("May")){namabulan="05";}
		else if(blncari.equals("Juni") || blncari.equals("June")){namabulan="06";}
		else if(blncari.equals("Juli") || blncari.equals("July")){namabulan="07";}
		else if(blncari.equals("Agustus") || blncari.equals("August")){namabulan="08";}
		else if(blncari.equals("September") || blncari.equals("September")){namabulan="09";}
		else if(blncari.equals("Oktober") || blncari.equals("October")){namabulan="10";}
		else if(blncari.equals("November") || blncari.equals("November")){namabulan="11";}
		else if(blncari.equals("Desember") || blncari.equals("December")){namabulan="12";}
		else{namabulan=getBulanOnly();}
	    return namabulan;
	}
	/**
	 * Same lookup as getBulanString but returning an int, for example "August" gives 8. April,
	 * September and November are spelled the same in both languages, so one check covers them.
	 * Unknown names fall back to the current month number.
	 */
	public int getBulanInt(String blncari){
		
		int namabulan = 0;
		if(blncari.equals("Januari") || blncari.equals("January")){namabulan=1;}
		else if(blncari.equals("Pebruari") || blncari.equals("February")){namabulan=2;}
		else if(blncari.equals("Maret") || blncari.equals("March")){namabulan=3;}
		else if(blncari.equals("April")){namabulan=4;}
		else if(blncari.equals("Mei") || blncari.equals("May")){namabulan=5;}
		else if(blncari.equals("Juni") || blncari.equals("June")){namabulan=6;}
		else if(blncari.equals("Juli") || blncari.equals("July")){namabulan=7;}
		else if(blncari.equals("Agustus") || blncari.equals("August")){namabulan=8;}
		else if(blncari.equals("September")){namabulan=9;}
		else if(blncari.equals("Oktober") || blncari.equals("October")){namabulan=10;}
		else if(blncari.equals("November")){namabulan=11;}
		else if(blncari.equals("Desember") || blncari.equals("December")){namabulan=12;}
		else{namabulan= Integer.parseInt(getBulanOnly());}
	    return namabulan;
	}
	public String getJam(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	/**
	 * HH gives the hour on the 24-hour clock, zero-padded, for example "07" or "19".
	 */
	public String getJamOnly(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	/**
	 * Lowercase mm is minutes; uppercase MM would give the month.
	 */
	public String getMenitOnly(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("mm");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	public String getDetikOnly(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
	    Calendar cal = Calendar.getInstance();
	    cal.getTime();
	    String dt = dateFormat.format(cal.getTime()); 
	    return dt;
	}
	/**
	 * The GregorianCalendar starts at the current instant, so the year is the current one. Setting
	 * MONTH to the value it already holds leaves it unchanged, and DAY_OF_MONTH 1 moves to the
	 * first day. The time of day is kept but dropped by the date-only formatter.
	 */
	public String getFirstDateThismonth(){
		
		 Date day = new Date();
		 Calendar  cal = Calendar.getInstance();
		 cal.setTime(day);
		 //start with the first day of this month.
		 int month = cal.get(Calendar.MONTH);
		 Calendar firstDay = new GregorianCalendar();
		 firstDay.set(Calendar.MONTH, month);
		 firstDay.set(Calendar.DAY_OF_MONTH, 1);

		 Date thefirstDay = firstDay.getTime();
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		 return formatter.format(thefirstDay);
	}
	/**
	 * Steps forward one month, resets to day 1 of that month, then subtracts one day to land on
	 * the last day of the current month. Starting on the 31st of a month before a shorter one,
	 * adding a month clamps the day, but the reset to day 1 makes that harmless. In December the
	 * add rolls into the next year and the subtraction brings it back to the 31st.
	 */
	public String getLastDateThismonth(){
		
		Calendar lastDay = new GregorianCalendar();
		lastDay.add(Calendar.MONTH, 1);
		lastDay.set(Calendar.DAY_OF_MONTH, 1);
		lastDay.add(Calendar.DATE, -1);

		Date thelastDay = lastDay.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(thelastDay);
	}
}
