// Stand-in for the UnionPay TSM SDK's safety keyboard widget com.unionpay.tsmservice.widget.UPSaftyKeyboard, which no
// registry serves. Only the members the in-tree KeyboardMessageCallback uses (package access): its three listeners, the
// current editor index, and handleHidden, which records that the keyboard is no longer shown.
package com.unionpay.tsmservice.widget;

public class UPSaftyKeyboard {
    public interface OnShowListener { void onShow(); }
    public interface OnHideListener { void onHide(); }
    public interface OnEditorListener { void onEditorChanged(int index); }

    OnShowListener showListener;
    OnHideListener hideListener;
    OnEditorListener editorChangedListener;
    int editorIndex;
    boolean showing;

    static void handleHidden(UPSaftyKeyboard keyboard) {
        keyboard.showing = false;
    }
}
