/*
 * Builds a header bar in the banner colour with a bold single-line title and Done and Cancel
 * buttons at the right. Both buttons send clicks to one handler and are told apart by the tags
 * "results:done" and "results:cancel". SetText stores the title and updates the view only once
 * BuildView has created it.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesTitleDoneCancelHeaderView extends DefinesView
{
    ImageButton iv2 = null;
    int height = 0;
    String title = "";
    String tagName = "results:filter";
    /**
     * Only tested for emptiness in BuildView: non-empty keeps the title left-aligned, empty
     * centres it.
     */
    String buttonImg = "button_filterxml";
    View.OnClickListener handler = null;
    TextView tv = null;

    public DefinesTitleDoneCancelHeaderView(Context context, View.OnClickListener clickHandler) 
    { 
        handler = clickHandler;
    }
    
    public void SetText(String val) {
        title = val;
        if(tv != null){
            tv.setText(val);
        }
    }
    
    /**
     * The relative layout's children have no rules and overlap, so the title layer is added before
     * the button row to keep the buttons drawn on top.
     */
    public View BuildView(Context context) {
        height = EPUtility.DP(60);
        final int pad = EPUtility.DP(10);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int width = dm.widthPixels;

        RelativeLayout relLayout = new RelativeLayout(context);
        relLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //RIGHT SIDE BUTTON
        LinearLayout horLayout = new LinearLayout(context);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        horLayout.setGravity(Gravity.RIGHT);
        horLayout.setHorizontalFadingEdgeEnabled(true);
        
        // The background uses the banner colour, which also decides whether the title is black or
        // white.
        int buttonForgroundColor = App.data().defines().BANNER_COLOR;
        relLayout.setBackgroundColor(buttonForgroundColor);

        ImageView iv = new ImageView(context);
        iv.setBackgroundColor(0); 
        
        Button button = new Button(context);
        button.setTag("results:done");
        button.setText(EPLocal.getString(26)); //Done
        button.setBackgroundResource(R.layout.shape_button);
        button.setGravity(Gravity.CENTER);

        button.setOnClickListener(handler);
        // Each button sits in a padded, full-height wrapper that centres it vertically.
        LinearLayout imgVerLayout = new LinearLayout(context);
        imgVerLayout.setPadding(pad, 0, pad, 0);
        imgVerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        imgVerLayout.setGravity(Gravity.CENTER_VERTICAL);
        imgVerLayout.addView(button);

        Button button2 = new Button(context);
        button2.setTag("results:cancel");
        button2.setText(EPLocal.getString(13)); //Cancel
        button2.setBackgroundResource(FilesUtil.getLayoutResource("shape_button", context));
        button2.setGravity(Gravity.CENTER);

        button2.setOnClickListener(handler);
        LinearLayout imgVerLayout2 = new LinearLayout(context);
        imgVerLayout2.setPadding(pad, 0, pad, 0);
        imgVerLayout2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        imgVerLayout2.setGravity(Gravity.CENTER_VERTICAL);
        imgVerLayout2.addView(button2);

        LinearLayout verLayout = new LinearLayout(context);
        verLayout.setOrientation(LinearLayout.VERTICAL);
        verLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        if(!buttonImg.equals(""))
        {
            verLayout.setGravity(Gravity.LEFT);
        }
        else
        {
            verLayout.setGravity(Gravity.CENTER);
        }
        tv = new TextView(context);
        tv.setMaxWidth(EPUtility.DP(width-60)); 
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        tv.setText(title);
        tv.setLines(1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setBackgroundColor(0);
        if (EPUtility.ColorIsLight(buttonForgroundColor))
        {
            tv.setTextColor(Color.BLACK);
        }
        else
        {
            tv.setTextColor(Color.WHITE);        
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        // The larger left padding keeps the title away from the left edge.
        tv.setPadding(EPUtility.DP(20), EPUtility.DP(2), EPUtility.DP(5), EPUtility.DP(2));
        verLayout.addView(tv);

        //add everyhting together
        horLayout.addView(imgVerLayout);
        horLayout.addView(imgVerLayout2);
        relLayout.addView(verLayout);
        relLayout.addView(horLayout);
        return relLayout;
    }

}
