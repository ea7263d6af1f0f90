/*
 * Settings screen that loads three boolean options from the awztaxi preferences into checkboxes
 * and writes each one back as soon as its box is clicked. It can also wipe the stored login name
 * and password, and empty the two order caches kept in the awzdd and awzsysdd preference files.
 * onCreate has to run first, because the click handlers read the checkbox fields it looks up.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

public class Sys_Setting extends Activity
{
	String Password;
	String User;
	boolean SaveUser;
	boolean AutoLogin;
	boolean NewVerCheck;
	boolean LocateToEnd;
	boolean GpsToEnd;
	boolean DisNearInfo;
	CheckBox checkBox_save_info;
	CheckBox checkBox_autologin_settings;
	CheckBox checkBox_NewVerCheck;
	CheckBox checkBox_locate_go_settings;
	CheckBox checkBox_gps_go_settings;
	CheckBox checkBox_DisNearInfo_settings;
	CheckBox checkBox_clear_login_info;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = getWindow();
			Configuration mConfiguration = this.getResources()
					.getConfiguration();
			int ori = mConfiguration.orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE)
			{
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.sys_setting);
			SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);
			User = sharedata.getString("mUser", "");
			Password = sharedata.getString("mPassword", "");
			// Each option defaults to true when its key has never been stored, so a fresh install
			// shows all three boxes ticked.
			SaveUser = sharedata.getBoolean("SaveUser", true);
			AutoLogin = sharedata.getBoolean("AutoLogin", true);
			NewVerCheck = sharedata.getBoolean("NewVerCheck", true);
			checkBox_save_info = (CheckBox) findViewById(R.id.checkBox_save_info);
			checkBox_autologin_settings = (CheckBox) findViewById(R.id.checkBox_autologin_settings);
			checkBox_NewVerCheck = (CheckBox) findViewById(R.id.checkBox_NewVerCheck);

			checkBox_save_info.setChecked(SaveUser);
			checkBox_autologin_settings.setChecked(AutoLogin);
			checkBox_NewVerCheck.setChecked(NewVerCheck);

			PubUtils.addActivity(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A CheckBox has already toggled when its click handler runs, so isChecked() reports the new
	 * state. The value is committed synchronously before the toast confirms it.
	 */
	public void save_info(View view)
	{
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);// 取登陆信息参数
		Editor sharedataEditor = sharedata.edit();// 取SharedPreferences文件的编辑者
		sharedataEditor.putBoolean("SaveUser",
				checkBox_save_info.isChecked() == true);
		sharedataEditor.commit();

		if (checkBox_save_info.isChecked() == true)
		{
			Toast.makeText(this, "已设置为[保存登录信息]", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "已设置为[不保存登录信息]", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same pattern as save_info, applied to the flag that controls the startup check for a new
	 * version.
	 */
	public void NewVerCheck(View view)
	{
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);// 取登陆信息参数
		Editor sharedataEditor = sharedata.edit();// 取SharedPreferences文件的编辑者
		sharedataEditor.putBoolean("NewVerCheck",
				checkBox_NewVerCheck.isChecked() == true);
		sharedataEditor.commit();

		if (checkBox_NewVerCheck.isChecked() == true)
		{
			Toast.makeText(this, "已设置为[程序开启时自动检测新版本]", Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			Toast.makeText(this, "已设置为[不自动检测新版本]", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void clear_login_info(View view)
	{
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);// 取登陆信息参数
		Editor sharedataEditor = sharedata.edit();// 取SharedPreferences文件的编辑者
		// Overwrites the keys with empty strings instead of removing them; the loaders here read
		// "" as their default, so both cases look the same to them. SaveUser and AutoLogin are
		// left unchanged.
		sharedataEditor.putString("mUser", "");
		sharedataEditor.putString("mPassword", "");
		sharedataEditor.commit();
		Toast.makeText(this, "已清除登陆账号信息,您可以在登陆页设置为保存登录信息",
				Toast.LENGTH_SHORT).show();
	}

	public void autologin_settings(View view)
	{
		SharedPreferences sharedata = getSharedPreferences("awztaxi", 0);// 取登陆信息参数
		Editor sharedataEditor = sharedata.edit();// 取SharedPreferences文件的编辑者
		sharedataEditor.putBoolean("AutoLogin",
				checkBox_autologin_settings.isChecked() == true);
		sharedataEditor.commit();

		if (checkBox_autologin_settings.isChecked() == true)
		{
			Toast.makeText(this, "已设置为[自动登录]", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "已设置为[不自动登录]", Toast.LENGTH_SHORT).show();
		}

	}

	public void exit_settings(View view)
	{
		finish();
	}

	/**
	 * Behaves exactly like exit_settings: both close the screen without saving anything, since
	 * every option was already committed on click.
	 */
	public void locate_back(View view)
	{
		finish();
	}
	
	/* 清除手机上缓存的订单信息 */
	public void clear_dd(View view)
	{
		SharedPreferences dds = getSharedPreferences("awzdd", 0);
		Editor ddEditor = dds.edit();
		// clear() removes every key in the awzdd file, not only order entries, and the change
		// takes effect on commit.
		ddEditor.clear();
		ddEditor.commit();
		Toast.makeText(this, "已清除手机上缓存的订单信息，您可以点击刷新按钮从服务器上获取历史订单信息", Toast.LENGTH_SHORT)
				.show();
	}
	
	/* 清除手机上缓存的系统推送订单信息 */
	public void clear_ddpush(View view)
	{
		// Same wipe for the separate awzsysdd file that holds pushed orders; the awzdd cache is
		// untouched.
		SharedPreferences dds = getSharedPreferences("awzsysdd", 0);
		Editor ddEditor = dds.edit();
		ddEditor.clear();
		ddEditor.commit();
		Toast.makeText(this, "已清除手机上缓存的推送订单信息，您可以点击刷新按钮从服务器上获取历史订单信息", Toast.LENGTH_SHORT)
				.show();
	}
	

}
