/*
 * Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText (ru.egslava:MaskedEditText), which
 * no registry here serves. The mask (XML attribute app:mask, or setMask) has '#' places for
 * digits and literal characters between them; the text typed or set is laid over the mask as far
 * as it goes ("12345678" shows "12-34-56-78" under "##-##-##-##", "123" shows "12-3").
 * getRawText() gives the digits in the '#' places.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.jaldavex.hidok.R;

public class MaskedEditText extends AppCompatEditText {

    private String mask;
    private boolean formatting;

    public MaskedEditText(Context context) {
        super(context);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads only the mask attribute, and '#' is its only place character. It ignores
        // the library's other attributes, such as allowed_chars and keep_hint.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s);
                }
            }
        });
        format(getText());
    }

    public void setMask(String mask) {
        this.mask = mask;
        format(getText());
    }

    public String getRawText() {
        Editable text = getText();
        return text == null ? "" : raw(text);
    }

    private String raw(CharSequence text) {
        if (mask == null) {
            return text.toString();
        }
        int places = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '#') {
                places++;
            }
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length() && digits.length() < places; i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        return digits.toString();
    }

    private void format(Editable s) {
        if (mask == null || s == null) {
            return;
        }
        String digits = raw(s);
        StringBuilder shown = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            if (mask.charAt(i) == '#') {
                shown.append(digits.charAt(next++));
            } else {
                shown.append(mask.charAt(i));
            }
        }
        if (!shown.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), shown);
            formatting = false;
            setSelection(s.length());
        }
    }
}
