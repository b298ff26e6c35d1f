/*
 * Lists the signed-in user's expense transactions (type PENGELUARAN) for one day or a date range,
 * lets the user add, edit and delete them, and warns after an add when a category's monthly budget
 * is exceeded. onCreate wires a floating button to an add dialog, list rows to a detail dialog,
 * and start/end date labels to pickers. Every change starts a LoadAllData task, which queries the
 * database in the background and then swaps the activity's list data, total and adapter. Both
 * dialogs refill the shared textArray/imageArray from the category table and map the chosen
 * spinner name back to a category id. Category links are kept in a separate table,
 * TblTransaksiKategori, written after the transaction row.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblAnggaran;
import com.landenia.bwi.catatankeuangan.database.TblKategoriPengeluaran;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.database.TblTransaksi;
import com.landenia.bwi.catatankeuangan.database.TblTransaksiKategori;
import com.landenia.bwi.catatankeuangan.entity.Config;
import com.landenia.bwi.catatankeuangan.entity.IconKategori;
import com.landenia.bwi.catatankeuangan.entity.Transaksi;
import com.landenia.bwi.catatankeuangan.fungsi.Uang;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PengeluaranActivity extends AppCompatActivity {

	/**
	 * Parallel arrays for the category spinner: index i of both describes the same category (name
	 * and icon resource id). They are rebuilt each time the add or detail dialog opens, then
	 * handed to SpinnerAdapter.
	 */
	String[] textArray;
	Integer[] imageArray;
	/**
	 * Draws each category as an icon plus black text, both in the closed spinner and in its
	 * dropdown. The ArrayAdapter base still owns the String items, so getSelectedItem() returns
	 * the category name, which the save handlers then match against the category rows.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {
		private Context ctx;
		private String[] contentArray;
		/**
		 * Holds the array passed in at construction, which hides the outer field of the same name
		 * inside this class.
		 */
		private Integer[] imageArray;

		/**
		 * The resource argument is ignored: the super call always uses spinner_with_icon with
		 * spinnerTextView as the text field.
		 */
		public SpinnerAdapter(Context context, int resource, String[] objects, Integer[] imao) {
			super(context, R.layout.spinner_with_icon, R.id.spinnerTextView, objects);

			ctx = context;
			contentArray = objects;
			imageArray = imao;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Inflates a new row on each call and fills it by position. Both arrays must therefore
		 * hold at least position+1 entries, which holds when they are built in the same loop over
		 * the category rows.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mySpinner = inflater.inflate(R.layout.spinner_with_icon, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.spinnerTextView);
			main_text.setText(contentArray[position]);
			main_text.setTextColor(Color.BLACK);
			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.spinnerImages);
			left_icon.setImageResource(imageArray[position]);
			return mySpinner;
		}
	}

	/**
	 * Holds an empty header and footer view (added in onCreate), so adapter positions here are
	 * offset by one from listData indexes.
	 */
	ListView listPengeluaran;
	/**
	 * Refreshed by each LoadAllData run. The dialogs read their own local category lists, which
	 * hide this field.
	 */
	ArrayList<ArrayList<Object>> listKategori;
	
	TextView textTanggalMulai, textTanggalSampai, textTotalPengeluaran, textSd;
	
	/**
	 * Copy of the list from the most recently completed LoadAllData, set in onPostExecute.
	 */
	ArrayList<Transaksi> listData;
	
	/**
	 * Sum of jumlah over listData, published together with it by onPostExecute.
	 */
	long total = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView, so the themed style is in place when the layout is
		// inflated.
		setTheme(new Theme(this).getStyle(false));
		setContentView(R.layout.activity_pengeluaran);
		
		ActionBar getSupportActionBar = getSupportActionBar();
		if (getSupportActionBar != null) {
			getSupportActionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p1) {
				// A new add dialog is built on every tap, so its fields always start from the
				// defaults below rather than from the last entry.
				final Dialog loginDialog = new Dialog(PengeluaranActivity.this);
				loginDialog.setContentView(R.layout.dialog_transaksipengeluaran);
				loginDialog.setTitle(R.string.pengeluaran);
				Button btnBatal = (Button) loginDialog.findViewById(R.id.btnBatal);
				Button btnSimpan = (Button) loginDialog.findViewById(R.id.btnSimpan);
				
				ImageView btnKalender = (ImageView) loginDialog.findViewById(R.id.btnKalender);
				final TextView textTanggal = (TextView) loginDialog.findViewById(R.id.textTanggal);
				ImageView btnJam = (ImageView) loginDialog.findViewById(R.id.btnJam);
				final TextView textJam = (TextView) loginDialog.findViewById(R.id.textJam);
				
				final TextView textNama = (TextView) loginDialog.findViewById(R.id.nama);
				final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.jumlah);
				final Spinner textKategori = (Spinner) loginDialog.findViewById(R.id.kategori);
				
				btnKalender.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
				btnJam.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
				btnBatal.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
				btnSimpan.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
				
				// Defaults the date and time to the text Waktu returns. The save handler writes
				// these strings as they stand, so they share the column format with the picker
				// output below.
				textTanggal.setText(new Waktu().getTanggal());
				textJam.setText(new Waktu().getJamMenit());
				
				// This picker always opens on today's date, not on the date currently shown in
				// textTanggal.
				btnKalender.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Calendar mcurrentDate = Calendar.getInstance();
						int mYear = mcurrentDate.get(Calendar.YEAR);
						int mMonth = mcurrentDate.get(Calendar.MONTH);
						int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
						
						DatePickerDialog mDatePicker;
						// Builds year-month-day with the month and day zero-padded to two digits.
						// The month from the picker is zero-based, so it is shifted by one; for
						// example, month index 2 and day 5 give "-03-05" after the year. Range
						// queries and the budget month prefix compare these strings, so the fixed
						// width matters.
						mDatePicker = new DatePickerDialog(PengeluaranActivity.this, new Theme(PengeluaranActivity.this).getPickerStyle(), new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
									String result = "";
									result += selectedyear + "-";
									String mn = "0";
									// The right side of += is evaluated as a whole, so
									// selectedmonth+1 is integer addition: "0" plus 3 gives "03",
									// not "021".
									if (selectedmonth+1 < 10) {
										mn += selectedmonth+1;
										result += mn + "-";
									} else {
										// Here too the integer sum comes first: month index 11
										// gives "12-".
										result += selectedmonth+1 + "-";
									}
									String dy = "0";
									if (selectedday < 10) {
										result += dy + selectedday;
									} else {
										result += selectedday;
									}
									textTanggal.setText(result);
								}
							},mYear, mMonth, mDay);
						mDatePicker.show();
					}
				});
				
				btnJam.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Calendar mcurrentTime = Calendar.getInstance();
						int mHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
						int mMinute = mcurrentTime.get(Calendar.MINUTE);
						TimePickerDialog mTimePicker;
						// Opens a 24-hour picker (last argument true) at the current time and
						// writes the result as zero-padded HH:mm, e.g. 9 and 7 become "09:07".
						mTimePicker = new TimePickerDialog(PengeluaranActivity.this, new Theme(PengeluaranActivity.this).getPickerStyle(), new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
									String result = "";
									String h = "0";
									if (selectedHour < 10) {
										result += h + selectedHour + ":";
									} else {
										result += selectedHour + ":";
									}
									String m = "0";
									if (selectedMinute < 10) {
										result += m + selectedMinute;
									} else {
										result += selectedMinute;
									}
									textJam.setText(result);
								}
							}, mHour, mMinute, true);
						mTimePicker.show();
					}
				});
				
				// Regroups the amount as the user types. The text is stripped by convertToAngka,
				// parsed as a long and re-rendered by convertToRibuan.
				textJumlah.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable s) {
							try {
								if (!textJumlah.getText().toString().equals("")) {
									// The watcher detaches itself before setText, because that
									// setText would otherwise call afterTextChanged again and
									// loop. It reattaches after moving the cursor to the end.
									textJumlah.removeTextChangedListener(this);
									textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
									textJumlah.setSelection(textJumlah.getText().toString().length());
									textJumlah.addTextChangedListener(this);
								}
							} catch (Exception e) {
								// If the stripped text does not parse as a long, the exception
								// lands here after the listener was removed. Reattaching it keeps
								// later edits formatted.
								e.printStackTrace();
								textJumlah.addTextChangedListener(this);
							}
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}
					});
				
				btnBatal.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							loginDialog.dismiss();
						}
					});
				
				// Used only to test whether any category exists before the dialog is shown.
				final List<String> itemSpinner = new ArrayList<String>();
				
				// Reads every category row with no filter or order, so the spinner order is the
				// database's row order.
				DatabaseManager dbm = new DatabaseManager(PengeluaranActivity.this);
				final ArrayList<ArrayList<Object>> listKategori = dbm.ambilSemuaBaris(
					TblKategoriPengeluaran.getTABLE(),
					TblKategoriPengeluaran.getRows(),
					null, null, null);
				
				textArray = new String[listKategori.size()];
				imageArray = new Integer[listKategori.size()];
				for (int i=0;i<listKategori.size();i++) {
					ArrayList<Object> row = listKategori.get(i);
					itemSpinner.add(row.get(TblKategoriPengeluaran.getIndexNama()).toString());
					textArray[i] = row.get(TblKategoriPengeluaran.getIndexNama()).toString();
					// The stored icon value is an index into the IconKategori list, which maps it
					// to a drawable resource id. A non-numeric value throws here.
					imageArray[i] = new IconKategori().getIcons().get(Integer.parseInt(row.get(TblKategoriPengeluaran.getIndexIcon()).toString()));
				}
				dbm.close();
				// The adapter gets the arrays just rebuilt above, so spinner positions line up
				// with listKategori indexes.
				SpinnerAdapter adapter = new SpinnerAdapter(PengeluaranActivity.this, R.layout.spinner_with_icon, textArray, imageArray);
				textKategori.setAdapter(adapter);
				
				btnSimpan.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							String nama = textNama.getText().toString();
							String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
							String tanggal = textTanggal.getText().toString();
							String jam = textJam.getText().toString();
							// The spinner has at least one item here, because the dialog is only
							// shown when categories exist.
							String kategori = textKategori.getSelectedItem().toString();
							String idKategori = "0";
							// Maps the chosen name back to an id. If two categories share a name,
							// the last one wins; if none matches, the id stays "0".
							for (int i=0;i<listKategori.size();i++) {
								ArrayList<Object> row = listKategori.get(i);
								if (row.get(TblKategoriPengeluaran.getIndexNama()).toString().equals(kategori)) {
									idKategori = row.get(TblKategoriPengeluaran.getIndexId()).toString();
								}
							}
							// Checks run in order (name, then a non-empty non-zero amount, then
							// category), and only the first failure is reported.
							if (nama.equals("")) {
								Toast.makeText(PengeluaranActivity.this, R.string.masukkan_transaksi, Toast.LENGTH_SHORT).show();
							} else if (jumlah.equals("") || jumlah.equals("0")) {
								Toast.makeText(PengeluaranActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
							} else if (kategori.equals("")) {
								Toast.makeText(PengeluaranActivity.this, R.string.pilih_kategori, Toast.LENGTH_SHORT).show();
							} else {
								if (tanggal.equals("")) {
								
								} else {									
									try {
										// The amount is stored as text but must also fit in an
										// int. A digit string such as "3000000000" passes the
										// earlier checks and is rejected here.
										Integer.parseInt(jumlah);
									} catch (Exception e) {
										Toast.makeText(PengeluaranActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
										return;
									}
									
									DatabaseManager dbm = new DatabaseManager(PengeluaranActivity.this);
									// Writes the digit string from convertToAngka, the fixed type
									// PENGELUARAN and the session user id, so LoadAllData's
									// per-user query finds the row.
									boolean status = dbm.insertRow(
										TblTransaksi.getTABLE(),
										new String[] { TblTransaksi.getTanggal(), TblTransaksi.getJam(), TblTransaksi.getNama(), TblTransaksi.getJenis(), TblTransaksi.getJumlah(), TblTransaksi.getUser() },
										new String[] { tanggal, jam, nama, "PENGELUARAN", jumlah, Session.getUserId() });
									if (status) {
										// look up the row just inserted to link it to its category
										ArrayList<ArrayList<Object>> listTransaksi = dbm.ambilSemuaBaris(
											TblTransaksi.getTABLE(),
											TblTransaksi.getRows(),
											TblTransaksi.getNama() + "='" + nama.replace("'", "''") + "' AND " +
											TblTransaksi.getJenis() + "='PENGELUARAN' AND " + 
											TblTransaksi.getTanggal() + "='" + tanggal + "' AND " + 
											TblTransaksi.getJam() + "='" + jam + "'",
											TblTransaksi.getId() + " DESC", "1");
										// Single quotes in the name are doubled for the SQL
										// literal. The query is ordered by id descending with a
										// limit of 1, so at most the newest matching row is
										// linked, even when an identical entry exists.
										if (!listTransaksi.isEmpty()) {
											for (int i=0;i<listTransaksi.size();i++) {
												ArrayList<Object> row = listTransaksi.get(i);
												dbm.insertRow(
													TblTransaksiKategori.getTABLE(),
													new String[] { TblTransaksiKategori.getKategori(), TblTransaksiKategori.getTransaksi() },
													new String[] { idKategori, row.get(TblTransaksi.getIndexId()).toString() });
											}
										}
										Toast.makeText(PengeluaranActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
										dbm.close();
										// The connection is closed before this point because
										// cekAnggaran opens its own. The reload and the budget
										// check both use the data just committed.
										new LoadAllData().execute();
										// Only adds run the budget check; the edit and delete
										// handlers below do not call it.
										cekAnggaran(idKategori);
										loginDialog.dismiss();
									} else {
										Toast.makeText(PengeluaranActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
										dbm.close();
									}
								}
							}
						}
					});
				
				// With no categories the entry dialog is never shown. Instead a non-cancelable
				// alert sends the user to KategoriActivity, so only OK dismisses it.
				if (itemSpinner.isEmpty()) {
					android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(PengeluaranActivity.this);
					alert.setIcon(android.R.drawable.ic_dialog_info);
					alert.setMessage(R.string.buat_kategori_dulu);
					alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(PengeluaranActivity.this, KategoriActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
					alert.setCancelable(false);
					android.app.AlertDialog dialog = alert.create();
					dialog.show();
				} else {
					loginDialog.show();
				}
			}
		});
		
		// The start and end pickers are created once, both initialised to today's date as read
		// here.
		Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		final DatePickerDialog mDatePicker1;
		// Same zero-padded year-month-day formatting as the add dialog. After writing the start
		// date it reloads the list with the new range.
		mDatePicker1 = new DatePickerDialog(this, new Theme(this).getPickerStyle(), new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
					String result = "";
					result += selectedyear + "-";
					String mn = "0";
					if (selectedmonth+1 < 10) {
						mn += selectedmonth+1;
						result += mn + "-";
					} else {
						result += selectedmonth+1 + "-";
					}
					String dy = "0";
					if (selectedday < 10) {
						result += dy + selectedday;
					} else {
						result += selectedday;
					}
					textTanggalMulai.setText(result);
					new LoadAllData().execute();
				}
			},mYear, mMonth, mDay);
		// The picker listener above uses this field only when it fires, by which time the
		// assignment has run.
		textTanggalMulai = (TextView) findViewById(R.id.textTanggalMulai);
		textTanggalMulai.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mDatePicker1.show();
				}
			});
		// Both range labels start at the same day, so the first load shows today's expenses in
		// either mode.
		textTanggalMulai.setText(new Waktu().getTanggal());
		
		final DatePickerDialog mDatePicker2;
		mDatePicker2 = new DatePickerDialog(this, new Theme(this).getPickerStyle(), new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
					String result = "";
					result += selectedyear + "-";
					String mn = "0";
					if (selectedmonth+1 < 10) {
						mn += selectedmonth+1;
						result += mn + "-";
					} else {
						result += selectedmonth+1 + "-";
					}
					String dy = "0";
					if (selectedday < 10) {
						result += dy + selectedday;
					} else {
						result += selectedday;
					}
					textTanggalSampai.setText(result);
					new LoadAllData().execute();
				}
			},mYear, mMonth, mDay);
		textTanggalSampai = (TextView) findViewById(R.id.textTanggalSampai);
		textTanggalSampai.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mDatePicker2.show();
				}
			});
		textTanggalSampai.setText(new Waktu().getTanggal());
		
		textSd = (TextView) findViewById(R.id.textSd);
		// In HARIAN mode only the start date is shown, and LoadAllData filters on that single
		// date.
		if (Session.getMode().equals("HARIAN")) {
			textSd.setVisibility(View.GONE);
			textTanggalSampai.setVisibility(View.GONE);
		} else {
			textSd.setVisibility(View.VISIBLE);
			textTanggalSampai.setVisibility(View.VISIBLE);
		}

		listPengeluaran = (ListView) findViewById(R.id.listPengeluaran);
		
		// Reads the values from the tapped row's own TextViews, including the hidden id and
		// category id. This avoids mapping the position, which the header view shifts, back into
		// listData.
		listPengeluaran.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> arg0, final View view, int position, long arg3) {
					final String id = ((TextView)view.findViewById(R.id.id)).getText().toString();
					final String tanggalAwal = ((TextView)view.findViewById(R.id.tanggal)).getText().toString();
					final String jam = ((TextView)view.findViewById(R.id.jam)).getText().toString();
					final String nama = ((TextView)view.findViewById(R.id.nama)).getText().toString();
					final String jumlah = ((TextView)view.findViewById(R.id.jumlah)).getText().toString();
					// Holds the category id as text, or -1 when the transaction has no link row;
					// the loop below compares it to category ids to preselect one.
					final String kategori = ((TextView)view.findViewById(R.id.kategori)).getText().toString();
					
					// The detail dialog reuses the add dialog's pickers and amount watcher,
					// prefilled with the row's values.
					final Dialog loginDialog = new Dialog(PengeluaranActivity.this);
					loginDialog.setContentView(R.layout.dialog_transaksipengeluaran_detail);
					loginDialog.setTitle(R.string.detail_pengeluaran);
					Button btnUbah = (Button) loginDialog.findViewById(R.id.btnUbah);
					Button btnHapus = (Button) loginDialog.findViewById(R.id.btnHapus);
					Button btnOk = (Button) loginDialog.findViewById(R.id.btnOk);
					ImageView btnKalender = (ImageView) loginDialog.findViewById(R.id.btnKalender);
					final TextView textTanggal = (TextView) loginDialog.findViewById(R.id.textTanggal);
					ImageView btnJam = (ImageView) loginDialog.findViewById(R.id.btnJam);
					final TextView textJam = (TextView) loginDialog.findViewById(R.id.textJam);
					
					final TextView textNama = (TextView) loginDialog.findViewById(R.id.nama);
					final EditText textJumlah = (EditText) loginDialog.findViewById(R.id.jumlah);
					final Spinner textKategori = (Spinner) loginDialog.findViewById(R.id.kategori);
					
					btnKalender.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
					btnJam.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
					btnUbah.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
					btnHapus.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
					btnOk.setBackgroundResource(new Theme(PengeluaranActivity.this).getColorPrimary());
					
					textTanggal.setText(tanggalAwal);
					textJam.setText(jam);
					
					btnKalender.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								Calendar mcurrentDate = Calendar.getInstance();
								int mYear = mcurrentDate.get(Calendar.YEAR);
								int mMonth = mcurrentDate.get(Calendar.MONTH);
								int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

								DatePickerDialog mDatePicker;
								mDatePicker = new DatePickerDialog(PengeluaranActivity.this, new Theme(PengeluaranActivity.this).getPickerStyle(), new DatePickerDialog.OnDateSetListener() {
										public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
											String result = "";
											result += selectedyear + "-";
											String mn = "0";
											if (selectedmonth+1 < 10) {
												mn += selectedmonth+1;
												result += mn + "-";
											} else {
												result += selectedmonth+1 + "-";
											}
											String dy = "0";
											if (selectedday < 10) {
												result += dy + selectedday;
											} else {
												result += selectedday;
											}
											textTanggal.setText(result);
										}
									},mYear, mMonth, mDay);
								mDatePicker.show();									
							}
						});

					btnJam.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								Calendar mcurrentTime = Calendar.getInstance();
								int mHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
								int mMinute = mcurrentTime.get(Calendar.MINUTE);
								TimePickerDialog mTimePicker;
								mTimePicker = new TimePickerDialog(PengeluaranActivity.this, new Theme(PengeluaranActivity.this).getPickerStyle(), new TimePickerDialog.OnTimeSetListener() {
										@Override
										public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
											String result = "";
											String h = "0";
											if (selectedHour < 10) {
												result += h + selectedHour + ":";
											} else {
												result += selectedHour + ":";
											}
											String m = "0";
											if (selectedMinute < 10) {
												result += m + selectedMinute;
											} else {
												result += selectedMinute;
											}
											textJam.setText(result);
										}
									}, mHour, mMinute, true);
								mTimePicker.show();
							}
						});
						
					textJumlah.addTextChangedListener(new TextWatcher() {
							public void afterTextChanged(Editable s) {
								try {
									if (!textJumlah.getText().toString().equals("")) {
										textJumlah.removeTextChangedListener(this);
										textJumlah.setText(new Uang().convertToRibuan(Long.parseLong(new Uang().convertToAngka(textJumlah.getText().toString()))));
										textJumlah.setSelection(textJumlah.getText().toString().length());
										textJumlah.addTextChangedListener(this);
									}
								} catch (Exception e) {
									e.printStackTrace();
									textJumlah.addTextChangedListener(this);
								}
							}

							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							public void onTextChanged(CharSequence s, int start, int before, int count) {

							}
						});
					
					// The amount is set after the watcher is attached, so the watcher passes the
					// row's formatted text through convertToAngka and convertToRibuan again.
					textNama.setText(nama);
					textJumlah.setText(jumlah);
					textJam.setText(jam);
					
					final List<String> itemSpinner = new ArrayList<String>();
					
					DatabaseManager dbm = new DatabaseManager(PengeluaranActivity.this);
					final ArrayList<ArrayList<Object>> listKategori = dbm.ambilSemuaBaris(
						TblKategoriPengeluaran.getTABLE(),
						TblKategoriPengeluaran.getRows(),
						null, null, null);
					
					textArray = new String[listKategori.size()];
					imageArray = new Integer[listKategori.size()];
					// Falls back to the first category when the row's id matches none, e.g. when
					// kategori is -1.
					int selected = 0;
					for (int i=0;i<listKategori.size();i++) {
						ArrayList<Object> row = listKategori.get(i);
						itemSpinner.add(row.get(TblKategoriPengeluaran.getIndexNama()).toString());
						if (row.get(TblKategoriPengeluaran.getIndexId()).toString().equals(kategori)) {
							selected = i;
						}
						textArray[i] = row.get(TblKategoriPengeluaran.getIndexNama()).toString();
						imageArray[i] = new IconKategori().getIcons().get(Integer.parseInt(row.get(TblKategoriPengeluaran.getIndexIcon()).toString()));
					}
					dbm.close();
					SpinnerAdapter adapter = new SpinnerAdapter(PengeluaranActivity.this, R.layout.spinner_with_icon, textArray, imageArray);
					textKategori.setAdapter(adapter);
					// Called after setAdapter so the index refers to the freshly loaded items.
					textKategori.setSelection(selected);
					
					// Saves the edited date, time, name and amount by id, then points the link row
					// at the chosen category. The transaction type and user are not rewritten.
					btnUbah.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View view) {
								String tanggal = textTanggal.getText().toString();
								String jam = textJam.getText().toString();
								String nama = textNama.getText().toString();
								String jumlah = new Uang().convertToAngka(textJumlah.getText().toString());
								String kategori = textKategori.getSelectedItem().toString();
								String idKategori = "0";
								for (int i=0;i<listKategori.size();i++) {
									ArrayList<Object> row = listKategori.get(i);
									if (row.get(TblKategoriPengeluaran.getIndexNama()).toString().equals(kategori)) {
										idKategori = row.get(TblKategoriPengeluaran.getIndexId()).toString();
									}
								}
								if (nama.equals("")) {
									Toast.makeText(PengeluaranActivity.this, R.string.masukkan_transaksi, Toast.LENGTH_SHORT).show();
								} else if (jumlah.equals("") || jumlah.equals("0")) {
									Toast.makeText(PengeluaranActivity.this, R.string.masukkan_jumlah, Toast.LENGTH_SHORT).show();
								} else if (kategori.equals("")) {
									Toast.makeText(PengeluaranActivity.this, R.string.pilih_kategori, Toast.LENGTH_SHORT).show();
								} else {
									if (tanggalAwal.equals("")) {
									} else {
										try {
											Integer.parseInt(jumlah);
										} catch (Exception e) {
											Toast.makeText(PengeluaranActivity.this, R.string.jumlah_tidak_valid, Toast.LENGTH_SHORT).show();
											return;
										}
										
										// Uses the same int-range check on the amount as the add
										// path.
										DatabaseManager dbm = new DatabaseManager(PengeluaranActivity.this);
										boolean status = dbm.updateRow(
											TblTransaksi.getTABLE(),
											new String[] { TblTransaksi.getTanggal(), TblTransaksi.getJam(), TblTransaksi.getNama(), TblTransaksi.getJumlah() },
											new String[] { tanggal, jam, nama, jumlah },
											TblTransaksi.getId() + "='" + id + "'");
										if (status) {
											// Fetches the existing link for this transaction. An
											// empty row means none was ever written, so the else
											// branch creates one.
											ArrayList<Object> row = dbm.ambilBaris(
												TblTransaksiKategori.getTABLE(),
												TblTransaksiKategori.getRows(),
												TblTransaksiKategori.getTransaksi() + "='" + id + "'");
											if (!row.isEmpty()) {
												dbm.updateRow(
													TblTransaksiKategori.getTABLE(),
													new String[] { TblTransaksiKategori.getKategori(), TblTransaksiKategori.getTransaksi() },
													new String[] { idKategori, id },
													TblTransaksiKategori.getId() + "='" + row.get(TblTransaksiKategori.getIndexId()).toString() + "'");
											} else {
												dbm.insertRow(
													TblTransaksiKategori.getTABLE(),
													new String[] { TblTransaksiKategori.getKategori(), TblTransaksiKategori.getTransaksi() },
													new String[] { idKategori, id });
											}
											Toast.makeText(PengeluaranActivity.this, R.string.data_berhasil_disimpan, Toast.LENGTH_SHORT).show();
											new LoadAllData().execute();
											loginDialog.dismiss();
										} else {
											Toast.makeText(PengeluaranActivity.this, R.string.data_gagal_disimpan, Toast.LENGTH_SHORT).show();
										}
										dbm.close();
									}
								}
							}
						});

					// Deletes the transaction row by its numeric id and, on success, reloads the
					// list and closes the dialog.
					btnHapus.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View view) {
								DatabaseManager dbm = new DatabaseManager(PengeluaranActivity.this);
								boolean status = dbm.deleteRow(TblTransaksi.getTABLE(), TblTransaksi.getId() + "=" + id);
								if (status) {
									Toast.makeText(PengeluaranActivity.this, R.string.data_berhasil_dihapus, Toast.LENGTH_SHORT).show();
									new LoadAllData().execute();
									loginDialog.dismiss();
								} else {
									Toast.makeText(PengeluaranActivity.this, R.string.data_gagal_dihapus, Toast.LENGTH_SHORT).show();
								}
								dbm.close();
							}
						});

					btnOk.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View view) {
								loginDialog.dismiss();
							}
						});
				
					// Same guard as the add dialog: without categories, the alert leading to
					// KategoriActivity is shown instead.
					if (itemSpinner.isEmpty()) {
						android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(PengeluaranActivity.this);
						alert.setIcon(android.R.drawable.ic_dialog_info);
						alert.setMessage(R.string.buat_kategori_dulu);
						alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(PengeluaranActivity.this, KategoriActivity.class);
									startActivity(intent);
									dialog.dismiss();
								}
							});
						alert.setCancelable(false);
						android.app.AlertDialog dialog = alert.create();
						dialog.show();
					} else {
						loginDialog.show();
					}
				}
			});
		
		// The empty header and footer views give the list a divider above the first row and below
		// the last.
		listPengeluaran.setHeaderDividersEnabled(true);
		listPengeluaran.setFooterDividersEnabled(true);
		
		View header = new View(this);
		listPengeluaran.addHeaderView(header);
		listPengeluaran.addFooterView(new View(this));
		
		textTotalPengeluaran = (TextView) findViewById(R.id.textTotalPengeluaran);
		
		// The first load must run after both range labels are assigned, because LoadAllData reads
		// them in its field initialisers.
		new LoadAllData().execute();
		
		// An ad request is made on every create; for pro sessions the view is only hidden
		// afterwards.
		AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		if (Session.isPro == true) {
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toolbar up arrow closes this screen; all other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Warns after an add when this month's spending in a category exceeds its budget. It stops
	 * early when the alert setting row is missing or set to "NO". Otherwise it reads the category
	 * name, this month's budget row and every expense of the session user dated in the current
	 * year-month. It then sums only those linked to the category. Example: budget 500000, linked
	 * expenses 620000, remainder -120000, so the alert is shown.
	 */
	private void cekAnggaran(String idKategori) {
		DatabaseManager dbm = new DatabaseManager(this);
		ArrayList<Object> setting = dbm.ambilBaris(TblSetting.getTABLE(),
				TblSetting.getRows(),
				TblSetting.getId() + "='" + new Config().getKey_alert() + "'");
		// Each early exit closes the connection itself, because the database work continues only
		// on the last branch.
		if (setting.isEmpty()) {
			dbm.close();
		} else {
			if (setting.get(TblSetting.getIndexNilai()).toString().equals("NO")) {
				dbm.close();
			} else {
				// Loaded only for the category name used in the alert text.
				ArrayList<Object> k = dbm.ambilBaris(
					TblKategoriPengeluaran.getTABLE(),
					TblKategoriPengeluaran.getRows(),
					TblKategoriPengeluaran.getId() + "=" + idKategori);
				// The budget row is matched by month number (from Waktu's month name for the
				// session language) and category id.
				ArrayList<Object> data = dbm.ambilBaris(
					TblAnggaran.getTABLE(),
					TblAnggaran.getRows(),
					TblAnggaran.getBulan() + "='" + new Waktu().getBulanInt(new Waktu().getNamaBulan(Session.getBahasa())) + "' AND " +
					TblAnggaran.getKategori() + "='" + idKategori + "'");
				long total = 0;
				if (!data.isEmpty()) {
					total = Long.parseLong(data.get(TblAnggaran.getIndexAnggaran()).toString());
				}
				// The LIKE prefix year-month-% matches stored dates only when they use the
				// year-month-day form the pickers write.
				ArrayList<ArrayList<Object>> listTransaksi = dbm.ambilSemuaBaris(
					TblTransaksi.getTABLE(),
					TblTransaksi.getRows(),
					TblTransaksi.getUser() + "=" + Session.getUserId() + " AND " +
					TblTransaksi.getTanggal() + " LIKE '" + new Waktu().getTahunOnly() + "-" + new Waktu().getBulanOnly() + "-%' AND " +
					TblTransaksi.getJenis() + "='PENGELUARAN'",
					TblTransaksi.getTanggal() + ", " + TblTransaksi.getJam(), null);
				long pengeluaran = 0;
				// Transactions without a link row, or linked to another category, add nothing to
				// the sum.
				for (int i=0;i<listTransaksi.size();i++) {
					ArrayList<Object> row = listTransaksi.get(i);
					ArrayList<Object> rows = dbm.ambilBaris(
						TblTransaksiKategori.getTABLE(),
						TblTransaksiKategori.getRows(),
						TblTransaksiKategori.getTransaksi() + "='" + row.get(TblTransaksi.getIndexId()).toString() + "'");
					if (!rows.isEmpty()) {
						if (rows.get(TblTransaksiKategori.getIndexKategori()).toString().equals(idKategori)) {
							pengeluaran += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
						}
					}
				}
				dbm.close();
				// Local total is the budget, or 0 when none exists. Exactly meeting the budget
				// leaves the remainder at 0, which raises no alert.
				long sisa = total - pengeluaran;
				// no budget set for this category and month: nothing to exceed
				if (!data.isEmpty() && sisa < 0) {
					android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(PengeluaranActivity.this);
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.setTitle("Info");
					if (Session.getBahasa().equals("en")) {
						alert.setMessage(k.get(TblKategoriPengeluaran.getIndexNama()) + " expenses have exceeded budget");
					} else {
						alert.setMessage("Pengeluaran " + k.get(TblKategoriPengeluaran.getIndexNama()) + " telah melampaui anggaran");
					}
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					alert.setCancelable(false);
					android.app.AlertDialog dialog = alert.create();
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Loads the expense rows on a background thread and turns each into a Transaksi with its
	 * category id and icon. The rows are summed as it goes, and onPostExecute publishes the list
	 * and total on the UI thread. execute() runs these tasks one after another on AsyncTask's
	 * shared serial executor, so results are published in the order loads were started.
	 */
	class LoadAllData extends AsyncTask<String, String, String> {
		/**
		 * Captured when the task is constructed, on the UI thread, so doInBackground never reads
		 * the views.
		 */
		String tanggalmulai = textTanggalMulai.getText().toString();
		String tanggalsampai = textTanggalSampai.getText().toString();
		// each load fills its own list and total: a later load never resets or fills those an earlier one shows
		ArrayList<Transaksi> listData;
		long total = 0;

		/**
		 * Both fields are reset first, so the published list and total cover only this run's rows.
		 */
		@Override
		protected String doInBackground(String[] p1) {
			listData = new ArrayList<Transaksi>();
			total = 0;
			DatabaseManager dbm = new DatabaseManager(PengeluaranActivity.this);
			ArrayList<ArrayList<Object>> listTransaksi;
			// In HARIAN mode rows must equal the start date; otherwise both bounds are inclusive.
			// The comparison is on text, which orders correctly only because dates are zero-padded
			// year-month-day, e.g. "-09-30" sorts before "-10-01". Rows are ordered by jam alone,
			// so in range mode rows from different days are interleaved by time of day.
			if (Session.getMode().equals("HARIAN")) {
				listTransaksi = dbm.ambilSemuaBaris(
					TblTransaksi.getTABLE(), TblTransaksi.getRows(),
					 TblTransaksi.getJenis() + "='PENGELUARAN' and " + TblTransaksi.getTanggal() + "='" + tanggalmulai + "' and " +
					 TblTransaksi.getUser() + "=" + Session.getUserId(),
					TblTransaksi.getJam() + " desc", null);
			} else {
				listTransaksi = dbm.ambilSemuaBaris(
					TblTransaksi.getTABLE(), TblTransaksi.getRows(),
					TblTransaksi.getJenis() + "='PENGELUARAN' and " + TblTransaksi.getTanggal() + ">='" + tanggalmulai + "' and " +
					TblTransaksi.getTanggal() + "<='" + tanggalsampai + "' and " + TblTransaksi.getUser() + "=" + Session.getUserId(),
					TblTransaksi.getJam() + " desc", null);
			}
			for (int i=0;i<listTransaksi.size();i++) {
				ArrayList<Object> row = listTransaksi.get(i);
				Transaksi data = new Transaksi();
				data.setId(row.get(TblTransaksi.getIndexId()).toString());
				data.setTanggal(row.get(TblTransaksi.getIndexTanggal()).toString());
				data.setJam(row.get(TblTransaksi.getIndexJam()).toString());
				data.setNama(row.get(TblTransaksi.getIndexNama()).toString());
				data.setJumlah(Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString()));
				ArrayList<Object> rows = dbm.ambilBaris(
					TblTransaksiKategori.getTABLE(),
					TblTransaksiKategori.getRows(),
					TblTransaksiKategori.getTransaksi() + "='" + row.get(TblTransaksi.getIndexId()).toString() + "'");
				if (!rows.isEmpty()) {
					// The link stores the category id. If that category row is gone, the icon
					// falls back to the second-to-last entry of the IconKategori list, while
					// kategori keeps the linked id.
					int idKategori = Integer.parseInt(rows.get(TblTransaksiKategori.getIndexKategori()).toString());
					ArrayList<Object> row2 = dbm.ambilBaris(TblKategoriPengeluaran.getTABLE(), TblKategoriPengeluaran.getRows(),
							TblKategoriPengeluaran.getId() + "='" + idKategori + "'");
					if (row2.isEmpty()) {
						data.setIcon(new IconKategori().getIcons().size()-2);
					} else {
						data.setIcon(Integer.parseInt(row2.get(TblKategoriPengeluaran.getIndexIcon()).toString()));
					}
					data.setKategori(idKategori);
				} else {
					// -1 marks an unlinked transaction; the detail dialog then preselects the
					// first category.
					data.setKategori(-1);
					data.setIcon(new IconKategori().getIcons().size()-2);
				}
				listData.add(data);
				
				// Summed as long from the stored text, matching the value put into the Transaksi
				// above.
				total += Long.parseLong(row.get(TblTransaksi.getIndexJumlah()).toString());
			}
			// Refreshes the activity's category list from the background thread.
			listKategori = dbm.ambilSemuaBaris(
				TblKategoriPengeluaran.getTABLE(),
				TblKategoriPengeluaran.getRows(),
				null, null, null);
				
				ArrayList<ArrayList<Object>> akategori = dbm.ambilSemuaBaris(
					TblKategoriPengeluaran.getTABLE(),
					TblKategoriPengeluaran.getRows(),
					null, TblKategoriPengeluaran.getId(), null);
				for (int i=0;i<akategori.size();i++) {
					ArrayList<Object> kategori = akategori.get(i);
					ArrayList<Object> anggaran = dbm.ambilBaris(
						TblAnggaran.getTABLE(),
						TblAnggaran.getRows(),
						TblAnggaran.getBulan() + "='" + new Waktu().getBulanInt(new Waktu().getNamaBulan(Session.getBahasa())) + "' AND " +
						TblAnggaran.getKategori() + "='" + kategori.get(TblKategoriPengeluaran.getIndexId()).toString() + "'");
					String nomi = "0";
					if (!anggaran.isEmpty()) {
						nomi = anggaran.get(TblAnggaran.getIndexAnggaran()).toString();
					}
					Long.parseLong(nomi);
				}
				String namaBulan = new Waktu().getNamaBulan(Session.getBahasa());
				if (namaBulan.equals("Pebruari")) {
					if (Integer.parseInt(new Waktu().getTahunOnly())%4 == 0) {
						
					} else {
						
					}
				} else if (namaBulan.equals("April")) {  
					
				} else if (namaBulan.equals("Juni")) {  
					
				} else if (namaBulan.equals("September")) {
					
				} else if (namaBulan.equals("November")) {
					
				} else {
					
				}
			dbm.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(String string) {
			// Runs on the UI thread, so the list and total shown always come from the same
			// completed run.
			PengeluaranActivity.this.listData = listData;
			PengeluaranActivity.this.total = total;
			// The round trip through a string yields total unchanged; the sum is shown with
			// thousand grouping.
			textTotalPengeluaran.setText("Total : " + new Uang().convertToRibuan(Long.parseLong("" + total)));
			// Each load installs a new adapter instead of updating the old one.
			MyAdapter adapter = new MyAdapter(listData);
			listPengeluaran.setAdapter(adapter);
		}
	}

	/**
	 * Binds Transaksi items to list_transaksi rows through a cached ViewHolder. It also writes the
	 * id and category id into row TextViews, which the item click handler reads back.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private List<Transaksi> transaksiList;

		/**
		 * Keeps the given list by reference; each load passes its own new list, so one load never
		 * changes the list another load's adapter holds.
		 */
		public MyAdapter(List<Transaksi> transaksiList) {
			this.transaksiList = transaksiList;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return transaksiList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Transaksi, so callers must not cast the item to
			// Transaksi.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row keeps its holder in the view tag. Every field is rewritten on each call,
		 * so no values linger from the row's earlier position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_transaksi, parent, false);
				holder = new ViewHolder();
				holder.id = (TextView) vi.findViewById(R.id.id);
				holder.tanggal = (TextView) vi.findViewById(R.id.tanggal);
				holder.jam = (TextView) vi.findViewById(R.id.jam);
				holder.kategori = (TextView) vi.findViewById(R.id.kategori);
				holder.nama = (TextView) vi.findViewById(R.id.nama);
				holder.jumlah = (TextView) vi.findViewById(R.id.jumlah);
				holder.imageKategori = (ImageView) vi.findViewById(R.id.imageKategori);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			Transaksi data = transaksiList.get(position);

			holder.id.setText("" + data.getId());
			holder.tanggal.setText(data.getTanggal());
			holder.jam.setText(data.getJam());
			holder.kategori.setText("" + data.getKategori());
			holder.nama.setText(data.getNama());
			holder.jumlah.setText(new Uang().convertToRibuan(data.getJumlah()));
			// data.getIcon() is an index into the IconKategori list, which yields the drawable
			// resource to load.
			holder.imageKategori.setImageDrawable(getResources().getDrawable(
				new IconKategori().getIcons().get(data.getIcon())));

			return vi;
		}

	}

	/**
	 * Caches the row's child views in its tag, so findViewById runs once per inflated row rather
	 * than once per bind.
	 */
	static class ViewHolder {
		TextView id, tanggal, jam, kategori, nama, jumlah;

		ImageView imageKategori;
	}
	
}
