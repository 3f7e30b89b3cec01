/*
 * Drives the sign-in screen, GoogleTools opened without payment extras, by feeding URLs to its
 * WebView client, and checks what it does with the login answer.
 */
package com.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gf.active.MainActivity;
import com.gf.app.GoogleTools;
import com.gf.takee.R;
import com.gf.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

	private GoogleTools openLogin() {
		return Robolectric.buildActivity(GoogleTools.class).setup().get();
	}

	private void pageOpens(GoogleTools login, String url) {
		WebView web = login.findViewById(R.id.webView);
		// Each test URL must be taken by the client (true) rather than loaded by the WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	@Test
	public void signInPageHandsTheLoginToTheTopUpScreen() throws Exception {
		GoogleTools login = openLogin();
		WebView web = login.findViewById(R.id.webView);
		// The first page requested carries this device's id followed by a random parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("deviceid=" + Utils.generateDeviceID(login) + "&random="));

		// ret=0 after the gundam: marker means success. The empty token= still arrives as an empty
		// string, and GoogleTools adds state success before handing the login to MainActivity and
		// finishing.
		pageOpens(login, "http://portal/done?gundam:ret=0&uid=1001&type=google&token=");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		JSONObject info = new JSONObject(next.getStringExtra("login_info"));
		assertEquals("1001", info.getString("uid"));
		assertEquals("google", info.getString("type"));
		assertEquals("", info.getString("token"));
		assertEquals("success", info.getString("state"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void anotherRetShowsLoginFailedAndStays() {
		GoogleTools login = openLogin();
		// The marker alone, with no page address, is enough. Any ret other than 0 only shows a
		// toast.
		pageOpens(login, "gundam:ret=5&uid=1001&type=google");
		assertEquals(string(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
