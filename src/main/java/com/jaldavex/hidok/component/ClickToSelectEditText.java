/*
 * Provides a text field that opens a pick-one dialog instead of taking typed input. setItems
 * copies the list into an array and attaches the click listener, so nothing happens on click until
 * setItems has been called. Tapping the field shows a dialog titled with the field's hint.
 * Choosing a row writes that item into the field, and the Clear button empties it.
 */
package com.jaldavex.hidok.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.jaldavex.hidok.R;

import java.util.List;

public class ClickToSelectEditText extends AppCompatEditText {

    /**
     * Captured once in each constructor, so a later setHint call does not change the dialog title.
     */
    CharSequence hint;
    List<String> items;
    String[] listableItems;

    public ClickToSelectEditText(Context context) {
        super(context);
        hint = getHint();
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = getHint();
    }

    public ClickToSelectEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hint = getHint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reapplied on every draw: the field cannot take focus or open the keyboard, and a tap
        // arrives as a click.
        setFocusable(false);
        setClickable(true);
        setLongClickable(false);
    }

    /**
     * items must be non-null. Calling this again replaces both the array and the listener.
     */
    public void setItems(List<String> items) {
        this.items = items;
        // The array is what AlertDialog.Builder.setItems needs; it keeps the list's iteration
        // order, so row index which maps to the same position.
        listableItems = new String[items.size()];
        int index = 0;
        for (String s: this.items) {
            listableItems[index] = s;
            index++;
        }

        configureOnClickListener();
    }

    private void configureOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(hint);

                builder.setItems(listableItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into listableItems, e.g. 1 selects the
                        // second item.
                        setText(listableItems[which]);
                        // Remove focus after selecting an item
                        clearFocus();
                    }
                });

                // Add a positive button which clears the text
                builder.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText("");
                        clearFocus();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, null);
                // With an empty item list no dialog is shown.
                if(listableItems.length > 0) {
                    builder.create().show();
                }else
                {
                   builder.create().dismiss();
                }
            }
        });
    }
}
