/*
 * Offers several ways to pass one fixed promotional text to other apps: the system share chooser,
 * a web share page opened in the browser, a prefilled SMS, the phone dialer, and a separate
 * QR-code screen. onCreate must run first, since it fills share_msg, which every sharing handler
 * reads. Each handler takes a View, the form Android requires for click handlers named in a
 * layout's onClick attribute. All handlers except the chooser catch failures and fall back to a
 * toast.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.net.URLEncoder;

public class Share extends Activity
{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// This must stay between super.onCreate and setContentView, because requesting a
			// window feature after content is set throws; that exception would land in the catch
			// and show the error toast.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.share);
			share_msg="#在日照如何更快打车#还在焦急等待出租车经过？还在为拨打叫车电话忙而苦恼？我现在用‘我的日照’手机客户端直接找到附近的出租车，除了可以抢单，还能直接和司机师傅通话叫车，最快几十秒车就到了，效果钢钢滴！ 你也来试试吧！下载地址:http://download.example";
			PubUtils.addActivity(this);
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

	/**
	 * Stays null if onCreate throws before assigning it. In that case the handlers send a null
	 * extra, and share_QQ's encode call throws and shows its failure toast.
	 */
	public String share_msg;

	public void share_sina(View view)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.setType("text/plain"); // 纯文本  
		intent.putExtra(Intent.EXTRA_SUBJECT, "在日照如何更快打车");  
		intent.putExtra(Intent.EXTRA_TEXT, share_msg);  
		startActivity(Intent.createChooser(intent, "分享"));
	}

	public void share_QQ(View view)
	{
		Toast.makeText(this, "分享到微信、QQ微博" , Toast.LENGTH_SHORT)
		.show();

		try
		{
			// The single-argument encode uses the platform default charset so the Chinese text and
			// punctuation survive as a query parameter; a missing browser surfaces as an exception
			// caught below.
			Uri mUri = Uri.parse("http://share.v.t.qq.com/index.php?c=share&a=index&title="+URLEncoder.encode(share_msg));  
			Intent it = new Intent(Intent.ACTION_VIEW, mUri);
			startActivity(it);  
		}
		catch(Throwable e)
		{
			Toast.makeText(this, "分享到微信、QQ微博失败!请确认是否手机已安装浏览器" , Toast.LENGTH_SHORT)
			.show();
			e.printStackTrace();
		}

	}

	public void share_sms(View view)
	{
		Toast.makeText(this, "给朋友发一条短信告诉他我如何快速打到车" , Toast.LENGTH_SHORT)
		.show();
		try
		{
			Uri smsToUri = Uri.parse("smsto:");  
			Intent mIntent = new Intent( Intent.ACTION_SENDTO, smsToUri );        
			mIntent.putExtra( "sms_body", share_msg);   
			startActivity(mIntent);  
		}
		catch(Throwable e)
		{
			Toast.makeText(this, "请打开短信程序发短信送给您的好友" , Toast.LENGTH_SHORT)
			.show();
			e.printStackTrace();
		}
		
	}

	public void share_tel(View view)
	{
		Toast.makeText(this, "给朋友打个电话说一说我怎么用手机打车的" , Toast.LENGTH_SHORT)
		.show();
		try
		{
			Intent intent = new Intent();                    
			intent.setAction("android.intent.action.CALL_BUTTON");  
			startActivity(intent); 		
		}
		catch(Throwable e)
		{
			Toast.makeText(this, "请按手机的电话按钮拨打给您的好友" , Toast.LENGTH_SHORT)
			.show();
			e.printStackTrace();
		}
		
	}
	
	public void share_erweima(View view)
	{
		try
		{
			Intent intent = new Intent(); 
			intent.setClass(this, ShareCode.class);
			startActivity(intent);
		}
		catch(Throwable e)
		{
			Toast.makeText(this, "二维码分享方式失败了...请用其他方式分享" , Toast.LENGTH_SHORT)
			.show();
			e.printStackTrace();
		}
	}

}
