/*
 * Shows one system message passed in through the launching intent's extras, then marks it as read
 * in local preferences. onCreate reads the Title, From, Msg, MsgDate and ID extras, fills the two
 * text views and writes a read flag keyed by the message ID. okbutton0 just closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

public class Sys_Msg extends Activity
{

	private String Title;
	private String From;
	private String Msg;
	private String MsgDate;
	private String ID;
    private String Msg_Info;
	public TextView display_info;
	public TextView display_title;
	private DRV drv;
	Bundle bundle;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			Window win = getWindow();
			Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; //获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} 
		
			setContentView(R.layout.driver_info);
			display_info = (TextView) findViewById(R.id.display_info);
			display_title = (TextView) findViewById(R.id.display_title);
			bundle = getIntent().getExtras();
			if (bundle != null)
			{
				Title = bundle.getString("Title");
				From = bundle.getString("From");
				Msg = bundle.getString("Msg");
				MsgDate = bundle.getString("MsgDate");
				ID = bundle.getString("ID");
			}
			
			try
			{
			
				display_title.setText(Title);
				
			    // Each $ in the message body becomes a line break. With no extras, Msg is null and
			    // this line throws, so the inner catch skips both the body text and the read flag.
			    Msg_Info ="来自:"+From+"\n日期:"+MsgDate+"\n"+Msg.replace("$", "\n");				
				display_info.setText(Msg_Info);
				
				SharedPreferences sharedata = getSharedPreferences("awzmsg", 0);//取消息参数
				Editor sharedataEditor = sharedata.edit();//取SharedPreferences文件的编辑者
				// The flag key embeds the ID: for example, ID 42 gives MSG42Read set to "1" in the
				// awzmsg file. It is written only after the text was shown successfully.
				sharedataEditor.putString("MSG"+ID+"Read", "1");
				sharedataEditor.commit();

			}
			catch(Exception ex)
			{			
				ex.printStackTrace();
			}	
	       		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈",
					Toast.LENGTH_LONG).show();
		}
	}

	public void okbutton0(View view)
	{
		finish();
	}
	

}
