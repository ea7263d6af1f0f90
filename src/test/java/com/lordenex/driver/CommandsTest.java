package com.lordenex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lordenex.keepLiveService.LocService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

	@Before
	public void setUp() throws Exception {
		Listen.listening();
		Listen.located();
		Listen.started();
	}

	private static String pay(String orderNo) {
		return "aWz_pay;userid:" + Listen.MOB_NO + "userid;pay_amount:1250pay_amount;pay_channel:wechatpay_channel;pay_time:"
				+ System.currentTimeMillis() / 1000 + "pay_time;order_no:" + orderNo + "order_no;";
	}

	/** Ping, online, another driver's login, a passenger's cancel, regroup and pause, on JPush and on Ali. */
	@Test
	public void commands() throws Exception {
		CloudPushService ali = PushServiceFactory.getCloudPushService();
		for (Consumer<String> push : java.util.Arrays.<Consumer<String>>asList(Listen::jpush, Listen::ali)) {
			push.accept("aWz_p_q-pIng-;Taxi:" + Listen.TAXI + "Taxi;");
			assertEquals("听单正常", Listen.notice());
			push.accept("aWz_p_q-aWz2160000-;");
			assertEquals("听单正常,已上线", Listen.notice());
			push.accept("aWz_p_q-lOgin-;Taxi:鲁L10002Taxi;QX:" + Listen.QX + "QX;");
			assertEquals("鲁L10002上线了", Listen.notice());

			String id = Listen.order(1000);
			push.accept(AppHost.server().pushText(id));
			Listen.started();
			AppHost.server().cancelByPassenger(id);
			push.accept(AppHost.server().resultPushText(id));
			assertTrue(Listen.notice().startsWith("听单正常,订单被乘客取消:"));

			push.accept("aWz_p_q-aWzReGroup-;QX:" + Listen.QX + "QX;Grp:7Grp;");
			assertEquals("7", Listen.app().getSharedPreferences("awztaxi", 0).getString("GROUP", ""));
			assertTrue(JPushInterface.getTags().contains("7") && ali.getTags().contains("7") && ali.isPushChannelOn());

			shadowOf(Listen.app()).clearStartedServices();
			push.accept("aWz_p_q-aWz3691981-;Taxi:" + Listen.TAXI + "Taxi;UID:0UID;");
			assertEquals("暂停听单", Listen.notice());
			assertEquals(0, Listen.app().getSharedPreferences("awztaxi", 0).getInt("isQiang", 1));
			assertTrue(JPushInterface.isPushStopped(Listen.app()) && !ali.isPushChannelOn());
			assertEquals(LocService.class.getName(), shadowOf(Listen.app()).getNextStoppedService().getComponent().getClassName());
			Listen.ali(AppHost.server().pushText(Listen.order(1000)));
			assertTrue(Listen.started().isEmpty());

			PushReg.reGroup(Listen.app(), "0"); // listening again, as the regroup command does
		}
	}

	/** The payment notice is read out, shows the sum, closes after 5 s; the next one counts from 5 again. */
	@Test
	public void paymentNotice() throws Exception {
		Listen.ali(pay("P1"));
		Activity dlg = AppHost.run(Listen.next(My_Money_Dlg.class));
		assertEquals("12.5元", Listen.text(dlg, R.id.textViewMoney));
		assertEquals("微信收款12.5元", Listen.text(dlg, R.id.textViewDes));
		assertTrue(Listen.text(dlg, R.id.TextViewTime).startsWith("支付时间:"));
		AppHost.idle(300);
		assertEquals("爱打滴-提示：微信收款12.5元", Listen.spoken());
		AppHost.idle(5200);
		assertTrue(dlg.isFinishing());
		assertEquals(".MainActivity", Listen.started().get(0));

		Listen.ali(pay("P1"));
		assertTrue(Listen.started().isEmpty());
		Listen.ali(pay("P2"));
		dlg = AppHost.run(Listen.next(My_Money_Dlg.class));
		AppHost.idle(600);
		assertFalse(dlg.isFinishing());
		assertEquals("知道了\n4", Listen.text(dlg, R.id.btn_ok));
		Listen.locked(true);
		Listen.ali(pay("P3"));
		Listen.next(My_Money_Lock.class);
	}
}
