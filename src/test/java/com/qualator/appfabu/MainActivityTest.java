/*
 * Start-up tests for MainActivity: the page, user agent, bridge and service the app sets up on a
 * normal launch, the host chosen when the TestSite marker file exists, and the local error page
 * with no service when the device is offline.
 */
package com.qualator.appfabu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void resetSite() {
		MainActivity.BASE_URL = "http://site-a.dealer-portal.example";
	}

	private ShadowWebView open() {
		// setup() drives the activity through create, start and resume, so its web view has
		// already been given its first URL.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return shadowOf((WebView) activity.findViewById(R.id.WebContainer));
	}

	// Production home with the app's user agent, the bridge and the notice service
	@Test
	public void opensPortalHome() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView browser = (WebView) activity.findViewById(R.id.WebContainer);
		assertEquals("http://site-b.dealer-portal.example/batch1.1/index.php/Home/", shadowOf(browser).getLastLoadedUrl());
		assertTrue(browser.getSettings().getUserAgentString().endsWith("; CKFABU/AR_F_2.0"));
		assertNotNull(shadowOf(browser).getJavascriptInterface("qualatorAppInterface"));
		assertEquals(TuisongService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// The marker is created after the first activity has started, so only the second activity,
		// built by open(), starts with it in place and is expected to load the home path on the
		// other host.
		File qualator = new File(Environment.getExternalStorageDirectory(), "qualator");
		new File(qualator, "TestSite").createNewFile();
		MainActivity.BASE_URL = "http://site-a.dealer-portal.example";
		assertEquals("http://site-a.dealer-portal.example/batch1.1/index.php/Home/", open().getLastLoadedUrl());
	}

	@Test
	public void offlineLoadsErrorPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the activity is expected to load
		// the bundled error page and start no notice service.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowWebView browser = open();
		assertEquals("file:///android_asset/error.html", browser.getLastLoadedUrl());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
