/*
 * End-to-end payment tests. The page's doOrderPay connects to a paired reader over Bluetooth,
 * signs in with the pay server, takes a swipe and pays, then shows the signature pad and records
 * the outcome with the portal. setUp starts a Portal, a PayServer on port 10004 and a second one
 * on 8081 for the test account. It also enables the Bluetooth adapter with one bonded reader and
 * attaches a CardReader to a socket on it. Each failure test makes one party misbehave and checks
 * the toast or record that follows.
 */
package com.qualator.appfabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.CardReader;
import standin.PayServer;
import standin.Portal;
import zenmeza.qpos.Controller.POSManage;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private Portal portal;
	private PayServer pay;
	private PayServer testPay;
	private CardReader reader;
	private BluetoothAdapter adapter;
	private BluetoothDevice device;
	private MainActivity activity;
	private WebView browser;

	@Before
	public void setUp() throws Exception {
		portal = new Portal();
		pay = new PayServer(10004);
		testPay = new PayServer(8081);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("QPOS-1234");
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(device)));
		// The socket uses the same SPP UUID as POSBluetooth. CardReader takes its output sink and
		// input feeder and acts as the reader's end of the link.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		reader = new CardReader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		reader.start();
	}

	@After
	public void tearDown() {
		reader.close();
		portal.stop();
		pay.stop();
		testPay.stop();
		// POSManage keeps a static instance, so it is destroyed here to stop the next test from
		// inheriting it.
		if (POSManage.getInstance() != null) {
			POSManage.getInstance().Destroy();
		}
		MainActivity.BASE_URL = "http://site-a.dealer-portal.example";
	}

	private void open(String... markers) throws Exception {
		File qualator = new File(Environment.getExternalStorageDirectory(), "qualator");
		// Markers must exist before the activity is built so they are in place when it starts. The
		// cookie set afterwards is what paysWithTheReader expects the portal record to carry.
		qualator.mkdirs();
		for (String marker : markers) {
			new File(qualator, marker).createNewFile();
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		browser = (WebView) activity.findViewById(R.id.WebContainer);
		CookieManager.getInstance().setCookie(MainActivity.BASE_URL, "PHPSESSID=abc123");
	}

	private MainActivity.WebAppInterface page() {
		return (MainActivity.WebAppInterface) shadowOf(browser).getJavascriptInterface("qualatorAppInterface");
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1200 × 50 ms, one minute in all, and idles the main looper each round so
		// toasts, dialogs and page loads posted from background work actually run. The final
		// assert fails the test on a timeout.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void payAndSign(String amount, String order) throws InterruptedException {
		page().doOrderPay("U100", "S1", amount, order);
		// Once the signature pad is up, the connect and sign-in toasts must already have been
		// shown.
		await(() -> ShadowDialog.getLatestDialog() instanceof WritePadDialog);
		assertTrue(ShadowToast.showedToast("连接蓝牙设备成功"));
		assertTrue(ShadowToast.showedToast("签到成功"));
		Dialog pad = ShadowDialog.getLatestDialog();
		View paper = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		// Draws one stroke from (10,10) to (80,60) on the pad's PaintView before OK is tapped.
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 60, 0));
		pad.findViewById(R.id.tablet_ok).performClick();
		// The receipt arrives through loadDataWithBaseURL, and the pad must be dismissed by then.
		await(() -> shadowOf(browser).getLastLoadDataWithBaseURL() != null);
		assertFalse(pad.isShowing());
	}

	@Test
	public void paysWithTheReader() throws Exception {
		open();
		payAndSign("100", "ORDER1");
		String receipt = shadowOf(browser).getLastLoadDataWithBaseURL().data;
		assertTrue(receipt.contains("订单号：ORDER1") && receipt.contains("结果：OK"));
		// The value the pay server issued at sign-in for terminal 12345678 must equal what the
		// reader received under 0d0f.
		assertEquals(pay.signedIn.get("12345678"), reader.received.get("0d0f"));
		Map<String, String> paid = pay.payments.get(0);
		assertEquals("100", paid.get("amount"));
		assertEquals(reader.cardNumber, paid.get("account"));
		assertEquals("000001", paid.get("logNo"));
		Map<String, String> record = portal.records.get(0);
		assertEquals("ORDER1", record.get("orderID"));
		assertEquals("MERCHANT_ID", record.get("shopID"));
		assertEquals("U100", record.get("operID"));
		assertEquals("12345678", record.get("macID"));
		assertEquals("000001", record.get("transID"));
		assertEquals(reader.cardNumber, record.get("cardID"));
		assertEquals("OK", record.get("result"));
		assertFalse(record.get("signPicData").isEmpty());
		assertEquals("PHPSESSID=abc123", record.get("Cookie"));
	}

	// With the test account and test amount markers
	@Test
	public void paysAsTheTestAccount() throws Exception {
		// TestAccount sends the payment to the 8081 server under the test operator and merchant
		// ids, and TestAmount turns 1000000 into 100. The portal record tags both ids as test
		// values.
		open("TestAccount", "TestAmount");
		payAndSign("1000000", "ORDER2");
		assertTrue(pay.payments.isEmpty());
		Map<String, String> paid = testPay.payments.get(0);
		assertEquals("100", paid.get("amount"));
		assertEquals("TEST_OPERATOR_ID", paid.get("userId"));
		assertEquals("TEST_MERCHANT_ID", paid.get("mercId"));
		Map<String, String> record = portal.records.get(0);
		assertEquals("TEST_MERCHANT_ID[测试]", record.get("shopID"));
		assertEquals("TEST_OPERATOR_ID[测试][低价]", record.get("operID"));
	}

	// Bluetooth off, then no paired reader
	@Test
	public void asksToTurnOnAndPairBluetooth() throws Exception {
		open();
		// Bluetooth starts off: the app asks to turn it on, and the positive button enables the
		// adapter. The second attempt, with no bonded devices, offers pairing instead, and its
		// positive button opens the system Bluetooth settings.
		shadowOf(adapter).setEnabled(false);
		page().doOrderPay("U100", "S1", "100", "ORDER3");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog turnOn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打开蓝牙", shadowOf(turnOn).getTitle());
		turnOn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adapter.isEnabled());

		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		page().doOrderPay("U100", "S1", "100", "ORDER3");
		// Waiting for a dialog other than turnOn ensures the pairing prompt is a new dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != turnOn);
		AlertDialog pair = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("匹配蓝牙设备", shadowOf(pair).getTitle());
		pair.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// The reader does not answer
	@Test
	public void readerNotAnswering() throws Exception {
		open();
		// With the reader set to ignore 0x0200, connecting fails and the toast carries s9990.
		reader.silent.add(0x0200);
		page().doOrderPay("U100", "S1", "100", "ORDER4");
		await(() -> "连接蓝牙设备失败:s9990".equals(ShadowToast.getTextOfLatestToast()));
	}

	// Sign-in refused by the pay server (no terminal id)
	@Test
	public void signInRefused() throws Exception {
		open();
		// An empty terminal id makes the pay server refuse sign-in with R2, and POSManage's
		// instance must be gone afterwards.
		reader.tid = "";
		page().doOrderPay("U100", "S1", "100", "ORDER5");
		await(() -> "签到失败:R2".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(POSManage.getInstance());
	}

	// The pay server cannot be reached
	@Test
	public void payServerUnreachable() throws Exception {
		open();
		pay.stop();
		page().doOrderPay("U100", "S1", "100", "ORDER8");
		await(() -> "签到失败:R-1".equals(ShadowToast.getTextOfLatestToast()));
	}

	// The swipe refused on the reader
	@Test
	public void swipeRefused() throws Exception {
		open();
		// The reader answers 0x028C with status 0x0B, which appears as s11, its decimal value, and
		// no payment reaches the pay server.
		reader.errorStatus.put(0x028C, 0x0B);
		page().doOrderPay("U100", "S1", "100", "ORDER6");
		await(() -> "支付失败:s11".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.payments.isEmpty());
	}

	// The payment refused by the pay server (its log number already used)
	@Test
	public void paymentRefused() throws Exception {
		open();
		// Marking 000001 as used makes the pay server refuse the payment. The same failure text
		// must reach the portal record, the toast and the page's failmsg script.
		pay.used.add("000001");
		page().doOrderPay("U100", "S1", "100", "ORDER7");
		await(() -> !portal.records.isEmpty());
		String result = "支付失败:RES[]STATUS[94]";
		assertEquals(result, portal.records.get(0).get("result"));
		assertEquals("ORDER7", portal.records.get(0).get("orderID"));
		assertEquals(result, ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:failmsg('支付失败，请重新支付！', '" + result + "')", shadowOf(browser).getLastLoadedUrl());
	}
}
