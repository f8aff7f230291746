/*
 * Builds an Android ExtractedText snapshot from a text field value, and offers a null-tolerant
 * equality test.
 */
package app.stats;

import android.view.inputmethod.ExtractedText;

public abstract class TextUtils2 {
    public static final ExtractedText toExtractedText(k1.v_2 textFieldValue) {
        ExtractedText extractedText = new ExtractedText();
        extractedText.text = textFieldValue.a.m;
        extractedText.startOffset = 0;
        extractedText.partialEndOffset = textFieldValue.a.m.length();
        // With startOffset 0, a partialStartOffset of -1 reports the whole text rather than a
        // changed range, which is why partialEndOffset is the full length.
        extractedText.partialStartOffset = -1;
        long j = textFieldValue.b;
        extractedText.selectionStart = app.indexrecord.dispatch.Q_2.f(j);
        extractedText.selectionEnd = app.indexrecord.dispatch.Q_2.e(j);
        // Flag 1 marks text without line breaks as single-line.
        extractedText.flags = !C7.o_2.x(textFieldValue.a.m, '\n') ? 1 : 0;
        return extractedText;
    }

    public static boolean equalsNullSafe(Object obj, Object obj2) {
        // Two nulls are equal, and a null first argument never equals a non-null second. Otherwise
        // the first argument's equals decides.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }
}
