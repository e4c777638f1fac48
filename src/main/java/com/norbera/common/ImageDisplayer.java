package com.norbera.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

// Sets a received bitmap on its ImageView. ImageReceiver creates it on its
// download thread; the callback posts it to the UI thread.
public class ImageDisplayer implements Runnable
{
	private ImageView view = null;
	private Bitmap bmp = null;
	private int defaultImg = 0;

	public ImageDisplayer(ImageView view, Bitmap bmp, int defaultImgResource)
	{
		this.view = view;
		this.bmp = bmp;
		this.defaultImg = defaultImgResource;
	}

	public ImageView GetCurrentImageView()
	{
		return view;
	}

	@Override
	public void run()
	{
		if(bmp != null)
			view.setImageBitmap(bmp);
		else if(defaultImg != 0)
			view.setImageResource(defaultImg);
	}
}
