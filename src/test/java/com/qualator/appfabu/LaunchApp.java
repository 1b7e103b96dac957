/*
 * Launch check: builds MainActivity through create, start and resume as the system would. It then
 * prints, without asserting, the page the web view last loaded, its user agent, whether the
 * qualatorAppInterface bridge is registered and which service was started.
 */
package com.qualator.appfabu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: builds MainActivity as its host does and prints what the app shows.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView browser = (WebView) activity.findViewById(R.id.WebContainer);
		Intent service = shadowOf(activity).getNextStartedService();
		System.out.println("Loaded URL: " + shadowOf(browser).getLastLoadedUrl());
		System.out.println("User agent: " + browser.getSettings().getUserAgentString());
		System.out.println("qualatorAppInterface registered: "
				+ (shadowOf(browser).getJavascriptInterface("qualatorAppInterface") != null));
		// getNextStartedService returns null when the activity started no service, and "none" is
		// printed in that case.
		System.out.println("Service started: " + (service == null ? "none" : service.getComponent().getClassName()));
	}
}
