/*
 * Gives the app tests one shared local HTTP server, a loop that drives the main looper until a
 * condition holds, and shortcuts into IInAppBillingService.Stub.
 */
package com.gf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.GameServers;

/** Starts the game servers' stand-in once and points the app's server addresses at it. */
public abstract class AppTestBase {
	protected static String backend;

	@Before
	public void pointAtBackend() throws Exception {
		// The lock and the system property make the server start only once per JVM, shared by
		// every test class. Both hosts point at it.
		synchronized (System.class) {
			if (System.getProperty("takee.gamelist.host") == null) {
				String host = GameServers.start();
				System.setProperty("takee.gamelist.host", host);
				System.setProperty("takee.usercenter.host", host);
			}
		}
		backend = System.getProperty("takee.gamelist.host");
	}

	/** Runs the main looper until done holds; HTTP answers arrive there from other threads. */
	protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Runs at most 1000 rounds of idling plus a 10 ms sleep, about ten seconds. The condition
		// is read only after the looper has run.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** An earlier purchase of sku, paid with order as its payload and still owned. */
	protected static void ownLeftover(String sku, String order) throws Exception {
		IInAppBillingService.Stub.payNextPurchase();
		IInAppBillingService.Stub.asInterface(null).getBuyIntent(3, "com.gf.takee", sku, "inapp", order);
	}

	protected static int owned() throws Exception {
		// Counts only the first page of owned purchases, using the arguments IabHelper's query
		// passes for that page.
		return IInAppBillingService.Stub.asInterface(null).getPurchases(3, "com.gf.takee", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
