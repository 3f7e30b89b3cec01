/*
 * Holds one purchasable payment item read from a JSON object. create parses the fields once, the
 * getters expose them read-only, and only the selection flag can change afterward.
 */
package com.gf.active;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentProduct {
	
	private int payId;
	private String productId;
	private int productType;
	private int money;
	private String moneyType;
	private int amount;
	private int bonus;
	private int continueDays;
	private boolean isSelect;
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public static PaymentProduct create (JSONObject obj) {
		return new PaymentProduct(obj);
	}
	
	/**
	 * Reads each key in turn. A missing or mistyped key stops parsing at that point, so earlier
	 * fields keep their values, later ones stay 0 or null, and the object is still returned.
	 */
	private PaymentProduct (JSONObject obj) {
		try {
			payId = obj.getInt("payId");
			productId = obj.getString("productId");
			productType = obj.getInt("productType");
			money = obj.getInt("money");
			moneyType = obj.getString("moneyType");
			amount = obj.getInt("amount");
			bonus = obj.getInt("bonus");
			continueDays = obj.getInt("continueDays");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getPayId() {
		return payId;
	}

	public String getProductId() {
		return productId;
	}

	public int getProductType() {
		return productType;
	}

	public int getMoney() {
		return money;
	}

	public String getMoneyType() {
		return moneyType;
	}


	public int getAmount() {
		return amount;
	}

	public int getBonus() {
		return bonus;
	}

	public int getContinueDays() {
		return continueDays;
	}

	

}
