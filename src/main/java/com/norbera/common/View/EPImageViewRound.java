/*
 * Draws the inherited EPImageView content clipped to a circle centred in the view, sized by the
 * diameter passed at construction.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

// An EPImageView whose image is drawn inside a circle of the given diameter
public class EPImageViewRound extends EPImageView {

	private int mSize;
	private Path mClipPath = new Path();

	public EPImageViewRound(Context context, int sizePx, EPImageView.Interface iconImageInterface) {
		super(context, iconImageInterface);

		mSize = sizePx;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		// Radius is half the stored diameter, so 96 px clips to a 48 px radius.
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, mSize / 2f, Path.Direction.CW);

		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
