// Stand-in for the SwiftPass payment SDK's order bean com.switfpass.pay.bean.RequestMsg, which no registry serves.
// Setters are the members the app calls; getters let tests read what the app handed over.
package com.switfpass.pay.bean;

public class RequestMsg {
    private int money;
    private String tokenId;
    private String outTradeNo;
    private String tradeType;

    public void setMoney(int money) { this.money = money; }
    public void setTokenId(String tokenId) { this.tokenId = tokenId; }
    public void setOutTradeNo(String outTradeNo) { this.outTradeNo = outTradeNo; }
    public void setTradeType(String tradeType) { this.tradeType = tradeType; }

    public int getMoney() { return money; }
    public String getOutTradeNo() { return outTradeNo; }
}
