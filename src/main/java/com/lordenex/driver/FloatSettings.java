/*
 * Lets the user pick one of four numbered modes, plus a phone number that only mode 1 uses.
 * onCreate reads the stored mode and number from the "awztaxi" preferences and ticks the matching
 * button. Clicking a button updates the FloatTo field and unlocks or clears the phone field.
 * save_settings writes FloatTo, and for mode 1 the typed number, to both those preferences and the
 * static CARURL fields, then closes the screen.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class FloatSettings extends Activity {

	RadioGroup radioGroupPostMod = null;

	RadioButton radioPostMod1 = null;
	RadioButton radioPostMod2 = null;
	RadioButton radioPostMod3 = null;
	RadioButton radioPostMod4 = null;
	EditText editTextPhone = null;

	/**
	 * Holds the selected mode, 1 to 4, or 0 when nothing has been saved yet. The click handlers
	 * change it, and only save_settings persists it.
	 */
	int FloatTo = 0;
	/**
	 * Number loaded from preferences; it is shown in the field only when the loaded mode is 1.
	 */
	String tel;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			final Window win = getWindow();

			final Configuration mConfiguration = getResources()
					.getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			// In landscape the window also goes fullscreen; in portrait only the title bar is
			// removed.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			setContentView(R.layout.float_setting);

			editTextPhone = (EditText) findViewById(R.id.editTextPhone);

			// The phone field starts locked. Mode 1 unlocks it, and modes 2 to 4 clear and lock it
			// again, so a number is only editable while mode 1 is selected.
			editTextPhone.setFocusable(false);
			editTextPhone.setFocusableInTouchMode(false);

			final SharedPreferences sharedata = getSharedPreferences("awztaxi",
					0);

			FloatTo = sharedata.getInt("FloatTo", 0);
			tel = sharedata.getString("tel", "");

			radioGroupPostMod = (RadioGroup) findViewById(R.id.radioGroupPostMod);
			radioPostMod1 = (RadioButton) findViewById(R.id.radioPostMod1);
			radioPostMod2 = (RadioButton) findViewById(R.id.radioPostMod2);
			radioPostMod3 = (RadioButton) findViewById(R.id.radioPostMod3);
			radioPostMod4 = (RadioButton) findViewById(R.id.radioPostMod4);

			// Clear every button, then tick the one matching the stored value. A value outside 1
			// to 4, such as the default 0, leaves none ticked.
			radioPostMod1.setChecked(false);
			radioPostMod2.setChecked(false);
			radioPostMod3.setChecked(false);
			radioPostMod4.setChecked(false);

			if (FloatTo == 1) {
				radioPostMod1.setChecked(true);
				editTextPhone.setFocusable(true);
				editTextPhone.setFocusableInTouchMode(true);
				editTextPhone.requestFocus();
				editTextPhone.setText(tel);
			} else if (FloatTo == 2) {
				radioPostMod2.setChecked(true);
			} else if (FloatTo == 3) {
				radioPostMod3.setChecked(true);
			} else if (FloatTo == 4) {
				radioPostMod4.setChecked(true);
			}

			radioPostMod1.setOnClickListener(new RadioButton.OnClickListener() {
				public void onClick(View paramView) {
					// Each handler unticks all four buttons itself before ticking its own, so only
					// the clicked one ends up checked.
					radioPostMod1.setChecked(false);
					radioPostMod2.setChecked(false);
					radioPostMod3.setChecked(false);
					radioPostMod4.setChecked(false);
					if (radioPostMod1.isChecked()) {
						radioPostMod1.setChecked(false);
					} else {
						FloatTo = 1;
						radioPostMod1.setChecked(true);
						editTextPhone.setFocusable(true);
						editTextPhone.setFocusableInTouchMode(true);
						editTextPhone.requestFocus();
					}
				}
			});

			radioPostMod2.setOnClickListener(new RadioButton.OnClickListener() {
				public void onClick(View paramView) {
					radioPostMod1.setChecked(false);
					radioPostMod2.setChecked(false);
					radioPostMod3.setChecked(false);
					radioPostMod4.setChecked(false);

					if (radioPostMod2.isChecked()) {
						radioPostMod2.setChecked(false);
					} else {
						editTextPhone.setText("");
						editTextPhone.setFocusable(false);
						editTextPhone.setFocusableInTouchMode(false);
						radioPostMod2.setChecked(true);
						FloatTo = 2;
					}
				}
			});

			radioPostMod3.setOnClickListener(new RadioButton.OnClickListener() {
				public void onClick(View paramView) {
					radioPostMod1.setChecked(false);
					radioPostMod2.setChecked(false);
					radioPostMod3.setChecked(false);
					radioPostMod4.setChecked(false);
					if (radioPostMod3.isChecked()) {
						radioPostMod3.setChecked(false);
					} else {
						editTextPhone.setText("");
						editTextPhone.setFocusable(false);
						editTextPhone.setFocusableInTouchMode(false);
						radioPostMod3.setChecked(true);
						FloatTo = 3;
					}
				}
			});

			radioPostMod4.setOnClickListener(new RadioButton.OnClickListener() {
				public void onClick(View paramView) {
					radioPostMod1.setChecked(false);
					radioPostMod2.setChecked(false);
					radioPostMod3.setChecked(false);
					radioPostMod4.setChecked(false);
					if (radioPostMod4.isChecked()) {
						radioPostMod4.setChecked(false);
					} else {
						editTextPhone.setText("");
						editTextPhone.setFocusable(false);
						editTextPhone.setFocusableInTouchMode(false);
						radioPostMod4.setChecked(true);
						FloatTo = 4;
					}
				}
			});

			PubUtils.addActivity(this); // 添加Activity到Activity管理器（以方便管理）
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈",
					Toast.LENGTH_LONG).show();
		}
	}

	public void save_settings(View paramView) {
		// Mode 1 needs a non-empty number. If the field is empty, a toast is shown and the method
		// returns without saving or closing.
		if (FloatTo == 1) {
			String tela = editTextPhone.getText().toString();
			if (tela == null || tela.equals("") == true) {
				Toast.makeText(this, "请填写号码", Toast.LENGTH_SHORT).show();
				return;
			}
			CARURL.FloatTo = FloatTo;
			CARURL.tel = tela;

			SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi",
					0).edit();
			sharedata.putInt("FloatTo", FloatTo);
			sharedata.putString("tel", tela);
			// commit writes the preferences synchronously, so they are stored before finish runs.
			sharedata.commit();
			finish();
		}else {
			// Other modes store only FloatTo, which may be 0 if no button was clicked. The old
			// "tel" entry and CARURL.tel are left unchanged.
			CARURL.FloatTo = FloatTo;
			SharedPreferences.Editor sharedata = getSharedPreferences("awztaxi", 0).edit();
			sharedata.putInt("FloatTo", FloatTo);
			sharedata.commit();
			Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Closes without saving, so any mode picked by clicking since the screen opened is discarded.
	 */
	public void locate_back(View paramView) {
		finish();
	}

}
