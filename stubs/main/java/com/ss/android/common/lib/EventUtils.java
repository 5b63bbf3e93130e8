// Stand-in for the TeaAgent SDK event helper (com.ss.android.common.lib.EventUtils), which no registry serves.
// It reports nothing anywhere: each event is kept as a line of text in `events`, in order, so tests and examples can print it.
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.List;

public class EventUtils {
    public static final List<String> events = new ArrayList<String>();

    public static void setRegister(String method, boolean isSuccess) {
        events.add("register method=" + method + " success=" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        events.add("purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " number=" + contentNumber
                + " channel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
