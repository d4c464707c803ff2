/*
 * Plain-text clipboard access.
 */
package com.dc.angry.utils.common;

/**
 * Both methods forward to the library's ClipboardUtils, written out in full because this class
 * shares its simple name.
 */
public class ClipboardUtils {

    public static void copyText(CharSequence text) {
        com.blankj.utilcode.util.ClipboardUtils.copyText(text);
    }

    public static CharSequence getText() {
        return com.blankj.utilcode.util.ClipboardUtils.getText();
    }
}
