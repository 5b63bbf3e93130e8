// Stand-in for the SwiftPass payment SDK's com.switfpass.pay.MainApplication, which no registry serves.
// Called members only: the trade-type constant handed to RequestMsg.setTradeType.
package com.switfpass.pay;

public class MainApplication {
    /** 微信 H5 (wap) 支付 */
    public static final String PAY_WX_WAP = "wx_wap";
}
