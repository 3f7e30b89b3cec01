/*
 * Covers the payment hand-over from another app. GoogleTools receives the payment extras, passes
 * them to GoogleTools2 and finishes. GoogleTools2 then buys and checks the order with the server
 * at the ip extra, or downloads a newer wallet. The local GameServers marks a check as successful
 * only for an order it issued whose paid product matches.
 */
package com.gf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.gf.app.GoogleTools;
import com.gf.app.GoogleTools2;
import com.gf.takee.R;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest extends AppTestBase {

	/** What another app hands GoogleTools, and what GoogleTools hands on to GoogleTools2. */
	private Intent handOver(String order, int walletCode) {
		// walletCode picks the path: in these tests, 0 leads to payment and 2 to a wallet
		// download. walletUrl points at the local wallet file.
		Intent payment = new Intent().putExtra("ip", backend).putExtra("channel", "12000006")
				.putExtra("productId", "diamond_60").putExtra("order", order).putExtra("walletCode", walletCode)
				.putExtra("walletUrl", "http://" + backend + "/wallet/pay.apk").putExtra("serverId", 1)
				.putExtra("playerId", "0015001");
		GoogleTools tools = Robolectric.buildActivity(GoogleTools.class, payment).setup().get();
		Intent next = shadowOf(tools).getNextStartedActivity();
		assertEquals(GoogleTools2.class.getName(), next.getComponent().getClassName());
		// With payment extras, GoogleTools forwards them instead of showing the sign-in page.
		assertTrue(tools.isFinishing());
		return next;
	}

	private String issuedOrder() throws Exception {
		// Asking the server directly makes it record an order for payId 1, so a later check of
		// that order can succeed.
		String answer = new String(new URL("http://" + backend + "/gundam/server/payment/generateOrderWallet?payId=1")
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		return new JSONObject(answer).getJSONObject("result").getString("userCenterOrderId");
	}

	@Test
	public void unpaidWalletPaymentEndsWithPayFailed() throws Exception {
		// No paid purchase is prepared, so GoogleTools2 is expected to report pay failed and
		// close.
		Intent next = handOver("O100001", 0);
		assertEquals(backend, next.getStringExtra("ip"));
		assertEquals("O100001", next.getStringExtra("order"));
		assertEquals("0015001", next.getStringExtra("playerId"));
		assertEquals(1, next.getIntExtra("serverId", 0));
		GoogleTools2 pay = Robolectric.buildActivity(GoogleTools2.class, next).setup().get();
		waitFor("the pay-failed toast", () -> string(R.string.wuyou_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void leftoverPurchaseIsConsumedAndItsOrderChecked() throws Exception {
		// The leftover's payload is an issued order, while GoogleTools2 is handed a different one.
		// The success toast shows that the leftover's own order was checked, because O-other was
		// never issued.
		ownLeftover("diamond_60", issuedOrder());
		GoogleTools2 pay = Robolectric.buildActivity(GoogleTools2.class, handOver("O-other", 0)).setup().get();
		waitFor("the order check", () -> string(R.string.wuyou_sdk_pay_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast(string(R.string.wuyou_pay_not_failed)));
		assertTrue(pay.isFinishing());
		assertEquals(0, owned());
	}

	@Test
	public void unreachableOrderCheckOffersARecheckAndCancelFinishes() throws Exception {
		ownLeftover("diamond_60", "O100001");
		// Nothing listens on port 1, so the check cannot connect and the re-check dialog is
		// offered instead of finishing.
		Intent next = handOver("O100001", 0).putExtra("ip", "127.0.0.1:1");
		GoogleTools2 pay = Robolectric.buildActivity(GoogleTools2.class, next).setup().get();
		waitFor("the re-check dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.wuyou_check_title), shadowOf(dialog).getTitle());
		assertFalse(pay.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the activity to finish", pay::isFinishing);
	}

	@Test
	public void newerWalletIsDownloadedAndHandedToTheInstaller() throws Exception {
		// The download goes to external storage, so storage must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GoogleTools2 pay = Robolectric.buildActivity(GoogleTools2.class, handOver("O100001", 2)).setup().get();
		assertEquals(string(R.string.wuyou_pay_update), ShadowToast.getTextOfLatestToast());
		Intent[] install = new Intent[1];
		// The installer starts only after the download completes, so the test keeps polling for
		// it.
		waitFor("the installer", () -> (install[0] = shadowOf(pay).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The saved file must match, byte for byte, the wallet file that the server sends.
		assertArrayEquals(Files.readAllBytes(Paths.get("target/res-apk/app.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadThatIsNotThisAppsPackageIsNotInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The game list page downloads without error, but it is not this app's package.
		String page = "http://" + backend + "/app_pay/game_list.php";
		int length = new URL(page).openStream().readAllBytes().length;
		GoogleTools2 pay = Robolectric.buildActivity(GoogleTools2.class, handOver("O100001", 2).putExtra("walletUrl", page))
				.setup().get();
		File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.gf.takee/pay.apk");
		// Waiting for the full length and then 200 ms more gives any install step time to run
		// before the test checks that none started.
		waitFor("the download", () -> apk.length() == length);
		Thread.sleep(200);
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void withoutAPaymentItShowsTheNoticeAndBackFinishes() {
		GoogleTools2 pay = Robolectric.buildActivity(GoogleTools2.class).setup().get();
		// Without extras, GoogleTools2 shows the notice dialog and starts nothing. Only the back
		// key closes it.
		assertEquals(string(R.string.wuyou_sdk_notice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pay.isFinishing());
	}
}
