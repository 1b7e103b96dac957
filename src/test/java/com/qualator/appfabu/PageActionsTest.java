/*
 * Tests of what the page can ask the app to do through the qualatorAppInterface bridge: share a
 * link, save a phone number, steer the back key, receive pushed notices and pick a picture for
 * upload. setUp starts a Portal server and a fully started MainActivity. tearDown stops the server
 * and resets the static indexFlag and WXAPIFactory's sent-request list, so no test sees another's
 * state.
 */
package com.qualator.appfabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.Portal;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {
	private Portal portal;
	private MainActivity activity;
	private WebView browser;
	private File qualator;

	@Before
	public void setUp() throws Exception {
		portal = new Portal();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		browser = (WebView) activity.findViewById(R.id.WebContainer);
		qualator = new File(Environment.getExternalStorageDirectory(), "qualator");
	}

	@After
	public void tearDown() {
		portal.stop();
		MainActivity.indexFlag = 0;
		WXAPIFactory.sentReqs.clear();
	}

	private MainActivity.WebAppInterface page() {
		// This is the object the page's scripts call, so calling its methods directly acts like a
		// script call.
		return (MainActivity.WebAppInterface) shadowOf(browser).getJavascriptInterface("qualatorAppInterface");
	}

	@Test
	public void sharesToWeChat() {
		int[] buttons = { R.id.share_wechat, R.id.share_firends };
		// Each pass shares the same page and taps one of the two buttons. The dialog must be
		// showing before the tap and gone after it.
		for (int button : buttons) {
			page().share("http://site-b.dealer-portal.example/goods/1", "http://site-b.dealer-portal.example/pic.jpg",
					"New car", "On sale", "13812345678");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals(MainActivity.APP_ID, WXAPIFactory.registeredAppId);
		// One request per tap, in button order: the first to a chat session, the second to the
		// timeline, each carrying the title, description and page link.
		assertEquals(2, WXAPIFactory.sentReqs.size());
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.sentReqs.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sentReqs.get(1).scene);
		SendMessageToWX.Req req = WXAPIFactory.sentReqs.get(1);
		assertEquals("New car", req.message.title);
		assertEquals("On sale", req.message.description);
		assertEquals("http://site-b.dealer-portal.example/goods/1", req.message.mediaObject.webpageUrl);
		// The thumbnail must be 99 by 99 pixels, and the downloaded picture must be saved as
		// down.jpg in the qualator folder on external storage.
		assertEquals(99, req.message.thumbImage.getWidth());
		assertEquals(99, req.message.thumbImage.getHeight());
		assertTrue(new File(qualator, "down.jpg").length() > 0);
	}

	@Test
	public void savesThePhoneNumber() throws Exception {
		File phone = new File(qualator, "phone.txt");
		// A ten-digit number is expected to leave no file, while the eleven-digit one is written
		// as plain text to phone.txt.
		page().setPhone("1381234567");
		assertFalse(phone.exists());
		page().setPhone("13812345678");
		assertEquals("13812345678", new String(Files.readAllBytes(phone.toPath()), "ISO8859-1"));
	}

	private boolean back() {
		// Returns whether the down event was handled; the up event is sent too, so the activity
		// sees a whole key press.
		boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return handled;
	}

	@Test
	public void backKeyFollowsThePage() {
		// Three cases in order. With history, the web view goes back once. After setIndexFlag with
		// flag 2 and a path, back loads that path under BASE_URL. With flag 1, the first press is
		// not handled and only shows the exit toast, and a second press finishes the activity.
		shadowOf(browser).setCanGoBack(true);
		assertTrue(back());
		assertEquals(1, shadowOf(browser).getGoBackInvocations());

		page().setIndexFlag("2", "/batch1.1/index.php/Home/Order/");
		back();
		assertEquals(MainActivity.BASE_URL + "/batch1.1/index.php/Home/Order/", shadowOf(browser).getLastLoadedUrl());

		page().setIndexFlag("1", null);
		assertFalse(back());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsPushedNotices() throws Exception {
		page().setPhone("13812345678");
		// The portal is stopped before the service is created, so the service's first requests
		// find no server. The notices are queued on a new Portal two seconds later, which means
		// polling must carry on past those failures.
		portal.stop();
		ServiceController<TuisongService> service = Robolectric.buildService(TuisongService.class).create();
		Thread.sleep(2000);
		portal = new Portal();
		portal.queue("13812345678", "订单已发货");
		portal.queue("13812345678", "新车到店");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 800 × 50 ms, that is 40 seconds, for both notifications, then checks their
		// texts and that the portal's queue was drained.
		for (int i = 0; i < 800 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
			Thread.sleep(50);
		}
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			texts.add(String.valueOf(shadowOf(n).getContentText()));
		}
		assertTrue(texts.contains("订单已发货") && texts.contains("新车到店"));
		assertTrue(portal.notices.isEmpty());
		service.destroy();
		// After destroy and a one-second pause, no thread may still be inside
		// TuisongService.getRequest, so polling must end with the service.
		Thread.sleep(1000);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse(frame.getMethodName().equals("getRequest") && frame.getClassName().equals(TuisongService.class.getName()));
			}
		}
	}

	@Test
	public void picksAPictureForUpload() throws Exception {
		final List<Uri> given = new ArrayList<Uri>();
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				given.add(value);
			}
		};
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picked);

		// The name passed to openFileChooser names the output. The image is expected as car.jpg in
		// the qualator folder plus car_l_.jpg, and the callback gets the car.jpg URI, not the
		// source URI.
		activity.chromeClient.openFileChooser(callback, "car", "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(Uri.fromFile(new File(qualator, "car.jpg")), given.get(0));
		assertTrue(new File(qualator, "car.jpg").length() > 0);
		assertTrue(new File(qualator, "car_l_.jpg").length() > 0);

		activity.chromeClient.openFileChooser(callback, "car2", "");
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled chooser must still answer the callback, with null.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(given.get(1));
	}
}
