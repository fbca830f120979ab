/*
 * Stand-in for br.tiagohm.markdownview.MarkdownView (com.github.tiagohm.MarkdownView), which no
 * registry here serves. The app only finds it by id, so it is a plain text view.
 */
package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarkdownView extends TextView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
