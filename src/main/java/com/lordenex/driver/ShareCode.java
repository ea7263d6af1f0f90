/*
 * Static screen opened from Share's QR-code option: it hides the title bar, loads the sharecode
 * layout and keeps a copy of the same promotional text, and btn_back closes it.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class ShareCode extends Activity
{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Same ordering rule as in Share: this must come before setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sharecode);
			share_msg="#在日照如何更快打车#还在焦急等待出租车经过？还在为拨打叫车电话忙而苦恼？我现在用‘我的日照’手机客户端直接找到附近的出租车，除了可以抢单，还能直接和司机师傅通话叫车，最快几十秒车就到了，效果钢钢滴！ 你也来试试吧！下载地址:http://download.example";

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "界面异常，请截图反馈",
					Toast.LENGTH_LONG).show();
		}
	}

	public void btn_back(View view)
	{
		finish();
	}

	public String share_msg;

}
