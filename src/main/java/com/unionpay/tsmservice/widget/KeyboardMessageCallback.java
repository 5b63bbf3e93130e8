/*
 * Routes Handler messages to the listeners of a UPSaftyKeyboard, keyed by message.what: 0 triggers
 * the show listener and 1 triggers the hide listener. 2 stores arg1 as the editor index and
 * reports it. Unrecognised codes return false, so the Handler falls back to its own handleMessage.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

final class KeyboardMessageCallback implements Handler.Callback {
    final UPSaftyKeyboard keyboard;

    KeyboardMessageCallback(UPSaftyKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            case 0:
                if (this.keyboard.showListener != null) {
                    this.keyboard.showListener.onShow();
                    break;
                }
                break;
            case 1:
                if (this.keyboard.hideListener != null) {
                    this.keyboard.hideListener.onHide();
                }
                // This runs even when no hide listener is registered.
                UPSaftyKeyboard.handleHidden(this.keyboard);
                break;
            case 2:
                if (this.keyboard.editorChangedListener != null) {
                    // The index is stored only when a listener exists; otherwise arg1 is
                    // discarded.
                    this.keyboard.editorIndex = message.arg1;
                    this.keyboard.editorChangedListener.onEditorChanged(this.keyboard.editorIndex);
                    break;
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
