/*
 * Wraps one labeled Button whose tag and click listener are supplied at construction, so several
 * buttons can share one listener and be told apart by tag.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class DefinesButtonView extends DefinesView {

    String text = "";
    String tagName = "";
    View.OnClickListener handler;

    public DefinesButtonView(String name, String tag, View.OnClickListener _handler) {
        text = name;
        tagName = tag;
        handler = _handler;
    }

    @Override
    public View BuildView(Context context) {
        Button button = new Button(context);
        // A weight of 1 lets sibling buttons in a LinearLayout share the leftover space evenly.
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button.setText(text);
        button.setTag(tagName);
        button.setOnClickListener(handler);

        return button;
    }
}
