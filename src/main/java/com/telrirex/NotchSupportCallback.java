/*
 * Receives the notch height that NotchSupport measures or falls back to.
 */
package com.telrirex;

public interface NotchSupportCallback {


    public void cutoutLengthAndroidP(float notchheight);

}
