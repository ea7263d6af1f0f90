package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A new phone: Login's device-changed dialog, IMEI (SMS code, rebind), IMEI_Send; and IMEIVoice, Reg. */
@RunWith(RobolectricTestRunner.class)
public class ImeiTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.prepare();
		// a new phone: the stand-in's data binds driver 10003 to the host's usual one
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "860000000000099");
		AppHost.server().reset();
		CARURL.NEWURL = "http://taxi.example:81/awzdrv/";
	}

	@After
	public void tearDown() {
		AppHost.server().reset(); // leaves the accounts as the data file gives them for later tests
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static IMEI imeiFor(String mob) {
		return AppHost.run(IMEI.class, new Intent().putExtra("Mob", mob));
	}

	@Test
	public void aDeviceChangeIsConfirmedBySmsCodeAndRebound() throws Exception {
		// 13800000003 is bound to another phone in the stand-in's data
		Login login = LoginTest.typed("13800000003", "abc789");
		login.login_main(null);
		AlertDialog ask = LoginTest.awaitDialog(null, 8000);
		assertEquals("更换手机登录", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent next = AppHost.awaitStartedActivity(3000);
		assertEquals("13800000003", next.getStringExtra("Mob"));

		IMEI imei = (IMEI) AppHost.run(next);
		imei.findViewById(R.id.btn_yanzheng).performClick();
		AlertDialog sent = LoginTest.awaitDialog(ask, 8000);
		assertEquals("提示", shadowOf(sent).getTitle());
		type(imei, R.id.yanzheng, AppHost.server().lastSmsCode("13800000003"));
		type(imei, R.id.login_passwd_edit, "abc789");
		imei.reg(null);

		Intent back = AppHost.awaitStartedActivity(8000);
		assertEquals(Login.class.getName(), back.getComponent().getClassName());
		assertEquals("13800000003", back.getStringExtra("mUser"));
		assertEquals("abc789", back.getStringExtra("mPassword"));
		assertEquals("新终端绑定成功,请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(PubUtils.getDeviceId(), AppHost.server().driver("10003").get("imei"));
	}

	@Test
	public void smsCodeRefusalsAndAWrongCode() throws Exception {
		IMEI unknown = imeiFor("13900000009");
		unknown.get_yanzheng(null);
		AlertDialog refused = LoginTest.awaitDialog(null, 8000);
		assertTrue(shadowOf(refused).getMessage().toString().endsWith("该手机号未注册"));
		assertTrue(unknown.findViewById(R.id.btn_yanzheng).isEnabled());

		IMEI imei = imeiFor("13800000002");
		type(imei, R.id.login_passwd_edit, "abc456");
		type(imei, R.id.yanzheng, "123");
		imei.reg(null);
		assertEquals("验证码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", AppHost.server().driver("10002").get("imei"));

		// the stand-in sends two codes a day; the third time the phone must send an SMS itself
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 2; i++) {
			imeiFor("13800000002").get_yanzheng(null);
			last = LoginTest.awaitDialog(last, 8000);
		}
		imeiFor("13800000002").get_yanzheng(null);
		Intent up = AppHost.awaitStartedActivity(8000);
		assertEquals(IMEI_Send.class.getName(), up.getComponent().getClassName());

		IMEI_Send send = (IMEI_Send) AppHost.run(up);
		assertTrue(AppHost.screen(send).contains("到1069012345完成验证"));
		assertFalse(send.findViewById(R.id.btn_sended).isEnabled());
		send.findViewById(R.id.btn_send).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:1069012345", sms.getDataString());
		assertTrue(up.getStringExtra("sms_body").matches("\\d{6}"));
		assertEquals(up.getStringExtra("sms_body"), sms.getStringExtra("sms_body"));
		send.findViewById(R.id.btn_sended).performClick();
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void imeiVoiceSendsItsOwnCodeAndRebinds() throws Exception {
		IMEIVoice voice = AppHost.run(IMEIVoice.class, new Intent());
		assertFalse(AppHost.screen(voice).contains("验证码点击获取"));
		type(voice, R.id.mob, "13800000003");
		type(voice, R.id.login_passwd_edit, "abc789");
		voice.get_yanzheng(null);
		String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		type(voice, R.id.yanzheng, text.substring(text.length() - 4));
		voice.reg(null);

		Intent back = AppHost.awaitStartedActivity(8000);
		assertEquals(Login.class.getName(), back.getComponent().getClassName());
		assertEquals("13800000003", back.getStringExtra("mUser"));
		assertEquals(PubUtils.getDeviceId(), AppHost.server().driver("10003").get("imei"));
	}

	@Test
	public void regChecksItsFieldsAndHandsTheAccountToLogin() throws Exception {
		Reg reg = AppHost.run(Reg.class, new Intent());
		type(reg, R.id.mob, "13911112222");
		type(reg, R.id.login_passwd_edit, "pw1");
		type(reg, R.id.login_passwd2_edit, "pw2");
		reg.get_yanzheng(null);
		String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		type(reg, R.id.yanzheng, text.substring(text.length() - 4));
		reg.reg(null);
		assertEquals("两次输入的密码不一致！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(reg, R.id.login_passwd2_edit, "pw1");
		reg.reg(null);
		AppHost.idle(300);
		assertEquals("注册成功！请用刚才注册的账号密码登陆", ShadowToast.getTextOfLatestToast());
		reg.btn_log(null);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals("13911112222", login.getStringExtra("mUser"));
		assertEquals("pw1", login.getStringExtra("mPassword"));
	}

	@Test
	public void aReplyThatIsNotOkIsReportedOnce() throws Exception {
		IMEI imei = imeiFor("13800000003");
		imei.get_yanzheng(null);
		LoginTest.awaitDialog(null, 8000);
		type(imei, R.id.yanzheng, AppHost.server().lastSmsCode("13800000003"));
		type(imei, R.id.login_passwd_edit, "abc789");
		IMEIVoice voice = AppHost.run(IMEIVoice.class, new Intent());
		type(voice, R.id.mob, "13800000003");
		type(voice, R.id.login_passwd_edit, "abc789");
		voice.get_yanzheng(null);
		String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		type(voice, R.id.yanzheng, text.substring(text.length() - 4));

		CARURL.NEWURL = "http://taxi.example:81/awzdrv/moved/?"; // the stand-in does not serve that path: 404
		int before = ShadowToast.shownToastCount();
		imei.reg(null);
		voice.reg(null);
		AppHost.idle(2000);
		assertEquals(before + 2, ShadowToast.shownToastCount());
		assertEquals("新终端绑定失败！请稍后再试.err-3", ShadowToast.getTextOfLatestToast());
		CARURL.NEWURL = "http://taxi.example:81/awzdrv/";
	}
}
