/*
 * Turns a font family name into a plain typeface; the context is not used.
 */
package com.lib.stickerview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * Gives the typeface of a font family name, such as "serif" or "monospace".
 */
public class FontProvider {
    public FontProvider(Context context) {
    }

    /**
     * The default typeface for no name.
     */
    public Typeface getTypeface(String name) {
        // Null and the empty string both give Typeface.DEFAULT.
        return TextUtils.isEmpty(name) ? Typeface.DEFAULT : Typeface.create(name, Typeface.NORMAL);
    }
}
