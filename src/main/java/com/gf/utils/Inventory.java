/*
 * Maps product id to purchase. A second purchase of the same id replaces the first, and an unknown
 * id gives null.
 */
package com.gf.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the player owns and has not consumed yet, by product id.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
