package com.lordenex.driver;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 手电筒：打开界面即开灯，按钮开关，离开界面时关灯。
 */
public class Flashlight extends Activity {
	private CameraManager cameraManager;
	private String cameraId;
	private boolean isOn = false;
	private TextView tv_torch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight);
		tv_torch = (TextView) findViewById(R.id.tv_torch);
		cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : cameraManager.getCameraIdList()) {
				Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (flash != null && flash) {
					cameraId = id;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTorch(true);
	}

	public void torch(View v) {
		setTorch(!isOn);
	}

	private void setTorch(boolean on) {
		if (cameraId == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			tv_torch.setText("手电筒不可用");
			Toast.makeText(this, "没有找到可用的闪光灯", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			cameraManager.setTorchMode(cameraId, on);
			isOn = on;
			tv_torch.setText(on ? "手电筒已打开" : "手电筒已关闭");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "手电筒打开失败:" + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (isOn) {
			setTorch(false);
		}
		super.onDestroy();
	}

	public void btn_back(View v) {
		finish();
	}
}
