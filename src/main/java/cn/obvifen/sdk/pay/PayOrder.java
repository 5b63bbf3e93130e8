/*
 * Immutable value object built by PayActivity.start and read through getters by the channel views;
 * money is an int, so it holds whole amounts only.
 */
package cn.obvifen.sdk.pay;

/**
 * 一笔待支付的订单：金额（元）、标题、商品描述、透传参数。
 */
public class PayOrder {
	private final int money;
	private final String title;
	private final String item_desc;
	private final String ext;

	public PayOrder(int money, String title, String item_desc, String ext) {
		this.money = money;
		this.title = title;
		this.item_desc = item_desc;
		this.ext = ext;
	}

	public int getMoney() {
		return money;
	}

	public String getTitleStr() {
		return title;
	}

	public String getItem_desc() {
		return item_desc;
	}

	public String getExt() {
		return ext;
	}
}
