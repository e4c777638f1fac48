/*
 * Feeds a gallery with slide images, one ImageView per position, each loaded on a background
 * ImageReceiver thread. Results come back through onImageReceived and are posted to the main
 * thread for display.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements ImageReceiver.ImageReceivedCallback
{
	@Override
	public void onImageReceived(ImageDisplayer displayer)
	{
		// ImageReceiver calls back from its own thread, so the displayer Runnable is posted to the
		// main looper, where views may be changed.
		new Handler(Looper.getMainLooper()).post(displayer);
	}
	
    private Context myContext;
    private ArrayList<String> items;
    
    public ImageAdapter(Context c , ArrayList<String> items)
    {
        myContext = c;
        this.items = items;
    }
 
    @Override
    public int getCount() {
    	return items.size();
    }
 
    @Override 
    public Object getItem(int position) {
        // Returns the position itself, not the string in items.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A fresh view and a fresh download thread are made on every call; convertView is not
    	// reused.
    	ImageView iv = new ImageView(myContext);
    	try
    	{
    		// slide images are numbered from 1 under the item's base url
    		String url = items.get(position);
    		url += "/OEBPS/images/slide";
    		// Slides count from 1, so base B at position 2 gives B/OEBPS/images/slide3.png.
    		url+=(position+1);
    		url+=".png";
    		iv.setMinimumHeight(320);
    		iv.setMinimumWidth(480);
    		new ImageReceiver(url,this,iv);
    	}
    	catch(Exception e)
    	{
    		throw new RuntimeException(e);
    	}
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setLayoutParams(new Gallery.LayoutParams(150, 150));
        return iv;
    }
 
    /**
     * Halves for each step away from the centre: offset 0 gives 1.0, offset 2 gives 0.25.
     */
    public float getScale(boolean focused, int offset) { return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset))); }
}
