package com.elteria.fakenotifications.libs;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Wraps plain text in a style span, so a TextView shows it bold or italic.
 */
public class StringUtils {

    public CharSequence bold(String text) {
        return styled(text, Typeface.BOLD);
    }

    public CharSequence italic(String text) {
        return styled(text, Typeface.ITALIC);
    }

    private CharSequence styled(String text, int style) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
