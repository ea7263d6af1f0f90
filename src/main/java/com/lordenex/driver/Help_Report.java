/*
 * Shows a static help screen. It reuses the loading layout, empties one text view, hides the
 * progress bar, writes a fixed help message into another view and registers itself with PubUtils.
 * Any setup failure is caught and reported with a long toast instead of crashing the activity.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class Help_Report  extends Activity{
	
	public TextView   texitview2,texitview3;
	public ProgressBar ProgressBar1;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	try{
    	    super.onCreate(savedInstanceState);
    		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
 
    		setContentView(R.layout.loading);  
    		ProgressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
    		texitview2 = (TextView) findViewById(R.id.texitview2);
    		texitview2.setText("");
    		texitview3 = (TextView)  findViewById(R.id.texitview3);
    		ProgressBar1.setVisibility(View.GONE);
    		texitview3.setText("\t请关注微信公众号[示例出行]或联系当地服务电话获取帮助及反馈。");
    		PubUtils.addActivity(Help_Report.this);
    	} catch (Exception e) {
  	    	e.printStackTrace();
  	    	Toast.makeText(getApplicationContext(),"界面异常，请截图反馈", 1).show();
		} 
    	
	}
    
    
    /**
     * Reads this app's own version name from the package manager. Flag 0 asks for no extra package
     * data, and a failed lookup propagates to the caller as an exception.
     */
    private String getVersionName() throws Exception
   	{
   		// 获取packagemanager的实例
   		PackageManager packageManager = getPackageManager();
   		// getPackageName()是你当前类的包名，0表示不附加标志
   		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
   				0);
   		return packInfo.versionName;
   	}
    
  	
  	 
    //关闭页面
	public void myclick(View v){
   		this.finish();
   	}
	
	
	 
   
}
