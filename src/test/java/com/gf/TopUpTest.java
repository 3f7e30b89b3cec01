/*
 * Exercises the top-up screen, MainActivity, against the local servers: game and server choice,
 * the role lookup, the product list, and paid, leftover and refused orders. Lists and answers
 * arrive over HTTP and land on the main looper, so every helper waits through waitFor. All clicks
 * go through the real views and dialogs.
 */
package com.gf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.gf.active.MainActivity;
import com.gf.takee.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends AppTestBase {

	private MainActivity open(String type, String uid) {
		// This is the same login_info that the sign-in screen hands on after success: ret 0, uid,
		// type and state.
		Intent intent = new Intent().putExtra("login_info",
				"{\"ret\":\"0\",\"uid\":\"" + uid + "\",\"type\":\"" + type + "\",\"state\":\"success\"}");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Waits until the game dialog lists both games, chooses the one at index and returns the name that shows. */
	private String chooseGame(MainActivity main, int index) throws InterruptedException {
		TextView gameName = main.findViewById(R.id.game_name);
		// The game dialog is clicked again each round, because a dialog opened before the list
		// arrived holds fewer than two items.
		waitFor("the game list", () -> {
			gameName.performClick();
			return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 2;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		return gameName.getText().toString();
	}

	/** Waits until the user id is known and the server dialog lists the server, then chooses it. */
	private void chooseServer(MainActivity main, String server) throws InterruptedException {
		final TextView serverName = main.findViewById(R.id.server_name);
		final int[] index = {-1};
		waitFor("the server list", () -> {
			// The server name gets its click listener only once the user id is known, so clicking
			// earlier would open nothing.
			if (!serverName.hasOnClickListeners()) return false;
			serverName.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			index[0] = Arrays.asList(shadowOf(dialog).getItems()).indexOf(server);
			// A dialog that lacks the server is dismissed so that the next round's click opens a
			// fresh one.
			if (index[0] < 0) dialog.dismiss();
			return index[0] >= 0;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index[0]);
	}

	private ListView products(MainActivity main) throws InterruptedException {
		ListView list = main.findViewById(R.id.listView);
		waitFor("the products", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private void choose(ListView list, int position) {
		// Passes a real row view and its position to the list's item-click listener, as a tap
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Chooses the server and waits for its products; returns the role's nickname that shows. */
	private String roleOn(MainActivity main, String server) throws InterruptedException {
		chooseServer(main, server);
		products(main);
		return ((TextView) main.findViewById(R.id.nickname)).getText().toString();
	}

	@Test
	public void choosingAServerShowsTheRoleAndItsProducts() throws Exception {
		MainActivity main = open("google", "1001");
		assertEquals("Amuro", roleOn(main, "Side 1"));
		ListView list = products(main);
		// A found role is expected to hide the not-found tip and bring four products.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.not_found_role_tips).getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Side 1", ((TextView) main.findViewById(R.id.server_name)).getText().toString());
	}

	@Test
	public void choosingAnotherGameListsThatGamesServers() throws Exception {
		MainActivity main = open("google", "1001");
		// Index 1 is the second game. Its server list differs, so Solomon and its role appear only
		// after the switch.
		assertEquals("Zaku Rush (Taiwan)", chooseGame(main, 1));
		assertEquals("Kai", roleOn(main, "Solomon"));

		// Going back to the first game drops the chosen server, which hides the amount and
		// nickname rows.
		chooseGame(main, 0);
		assertEquals(View.GONE, main.findViewById(R.id.select_prepaid_amount_container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.nickname_container).getVisibility());
	}

	@Test
	public void aLoginWithoutATypeStillListsTheGames() throws Exception {
		Intent intent = new Intent().putExtra("login_info", "{\"ret\":\"0\",\"uid\":\"1001\"}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("Zaku Rush (Taiwan)", chooseGame(main, 1));
	}

	@Test
	public void paidTopUpIsConsumedAndCheckedByTheGameServer() throws Exception {
		MainActivity main = open("google", "1001");
		chooseServer(main, "Side 1");
		ListView list = products(main);
		choose(list, 1);
		// getView is called again after the click, so the icons show the selection the adapter now
		// keeps: green for row 1, gray for the others.
		ImageView chosen = list.getAdapter().getView(1, null, list).findViewById(R.id.select);
		ImageView other = list.getAdapter().getView(0, null, list).findViewById(R.id.select);
		assertEquals(R.drawable.select_green, shadowOf(chosen.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.select_gray, shadowOf(other.getDrawable()).getCreatedFromResId());

		IInAppBillingService.Stub.payNextPurchase();
		main.findViewById(R.id.prepaid).performClick();
		ShadowActivity shadow = shadowOf(main);
		waitFor("the purchase screen", () -> shadow.getLastIntentSenderRequest() != null);
		Intent screen = shadow.getNextStartedActivity();
		assertTrue(screen.getStringExtra("INAPP_PURCHASE_DATA").contains("\"productId\":\"diamond_330\""));
		// The recorded request code and the screen's intent are fed back as a paid result, as the
		// billing screen would return them.
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, screen);
		waitFor("the order check", () -> string(R.string.wuyou_sdk_pay_success).equals(ShadowToast.getTextOfLatestToast()));
		// No purchases left owned shows that the paid product was consumed after the server's
		// check.
		assertEquals(0, owned());
	}

	@Test
	public void leftoverPurchaseIsConsumedAndAFailedCheckCanBeRepeated() throws Exception {
		// GameServers issues only numbered orders, so O-unknown was never issued and its
		// checkOrderWallet answer is FAILED.
		ownLeftover("diamond_60", "O-unknown");
		MainActivity main = open("google", "1001");
		chooseServer(main, "Side 1");
		choose(products(main), 0);
		View prepaid = main.findViewById(R.id.prepaid);
		prepaid.performClick();
		waitFor("the re-check dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& string(R.string.wuyou_check_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The leftover is consumed before its order is checked, and the prepaid button stays
		// usable.
		assertEquals(0, owned());
		assertTrue(prepaid.hasOnClickListeners());

		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.wuyou_sure), first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button repeats the check. The same failure opens a new dialog, and its
		// negative button closes it.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the second check", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the dialog to close", () -> !second.isShowing());
	}

	@Test
	public void quickLoginIsResolvedThroughTheUserCenter() throws Exception {
		// A quick login has no direct user id, so the screen asks the user center for the platform
		// user and then for its user id.
		MainActivity main = open("quick", "3003");
		assertEquals("Bright", roleOn(main, "Side 1"));
	}

	@Test
	public void accountWithNoRoleShowsTheTipAndNoProducts() throws Exception {
		MainActivity main = open("facebook", "2002");
		chooseServer(main, "Side 1");
		// The role check has finished once the nickname row shows. A missing role shows the tip,
		// hides the nickname and sets no product adapter.
		waitFor("the role check", () -> main.findViewById(R.id.nickname_container).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.not_found_role_tips).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.nickname).getVisibility());
		assertNull(((ListView) main.findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void prepaidNeedsAProductTheServerStillSells() throws Exception {
		MainActivity main = open("google", "1001");
		chooseServer(main, "Side 1");
		products(main);
		View prepaid = main.findViewById(R.id.prepaid);
		prepaid.performClick();
		assertEquals("選擇一個再儲值哦", ShadowToast.getTextOfLatestToast());

		// Row 3 holds a product that GameServers marks as not on sale, so generateOrderWallet
		// answers errorCode 2, which is shown as is. The button stays clickable.
		choose(products(main), 3);
		prepaid.performClick();
		waitFor("the order answer", () -> "errorCode:2".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(prepaid.hasOnClickListeners());
	}
}
