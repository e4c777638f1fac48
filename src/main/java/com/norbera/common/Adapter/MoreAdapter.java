/*
 * Backs a simple list with two parallel lists, one of display names and one of image references.
 * Each row is built from scratch on every call as a horizontal layout: an optional faded icon
 * followed by a two-line label. An image reference containing "/" is loaded as an asset bitmap;
 * any other non-empty one is looked up as a drawable resource by name. A failed lookup shows a
 * toast.
 */
package com.norbera.common.Adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.List;

public class MoreAdapter extends BaseAdapter {
    /**
     * Index i in both lists describes the same row. The count comes from the name list, so the URL
     * list must be at least as long.
     */
    private	List<String> mNameList;
    private	List<String> mUrlList;
    public	MoreAdapter	(List<String> itemNames, List<String> itemUrls) {
        super();
        mNameList = itemNames;
        mUrlList = itemUrls;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Shared padding and icon size for every row, computed on each call.
        int padding = EPUtility.DP(8);
        int size = EPUtility.DP(50);


        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        String friendName = mNameList.get(position);
        String listImageUrl = mUrlList.get(position);

        // An empty image reference gives a text-only row.
        if (listImageUrl.length() > 0) {
            ImageView imageView = new ImageView(layout.getContext());
            imageView.setPadding(padding, padding, padding,padding);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size,size));
            // ImageView.setAlpha(int) takes 0–255, so 80 draws the icon at about 31% opacity.
            imageView.setAlpha(80);

            // When loading fails, a toast names the missing asset or resource. The empty ImageView
            // is still added, so the label keeps its place in the row.
            if(listImageUrl.contains("/")) { // asset paths contain a /
                Bitmap bmp = EPUtility.CreateBitampFromAssets(listImageUrl);
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                } else {
                    Toast.makeText(parent.getContext(), "Asset Error, unable to find asset: " + listImageUrl, Toast.LENGTH_SHORT).show();
                }
            } else {
                int resID = FilesUtil.getResourceByName(listImageUrl, "drawable", parent.getContext());
                if (resID != 0) {
                    imageView.setImageResource(resID);
                } else {
                    Toast.makeText(parent.getContext(), "Resource Error, unable to find resource: " + listImageUrl, Toast.LENGTH_SHORT).show();
                }
            }
            layout.addView(imageView);
        }

        TextView listLabel = new TextView(layout.getContext());
        listLabel.setBackgroundColor(Color.TRANSPARENT);
        listLabel.setTextColor(Color.DKGRAY);

        listLabel.setPadding(padding, padding, padding, padding);
        // Two separate minimums are set: TextView's 64 px minimum height here, and View's 70 px
        // minimum further down.
        listLabel.setMinHeight(64);
        listLabel.setGravity(Gravity.CENTER_VERTICAL);
        listLabel.setText(friendName);
        // Exactly two lines are reserved, and longer names are cut with an ellipsis at the end.
        listLabel.setLines(2);
        listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        listLabel.setEllipsize(TextUtils.TruncateAt.END);
        listLabel.setMinimumHeight(70);
        layout.addView(listLabel);

        return layout;
    }
    @Override
    public int getCount() {
        return mNameList.size();
    }
    @Override
    public Object getItem(int position) {
        // The item is the display name; its id is simply the position.
        return mNameList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
}
