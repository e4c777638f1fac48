/*
 * Builds or recycles a list row for an agenda category, showing the track title beside a colored
 * track marker. getView inflates item_agenda_category only when the recycled view lacks this
 * ViewHolder in its tag; the holder then sets the title and styles the marker from the color
 * EPUtility returns for that title.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;

public class AgendaCategoryItemView {

	private AgendaCategoryItemView() {
	}

	public static View getView(Context context, View convertView, ViewGroup parent, String trackTitle) {
		// Views tagged with anything other than this ViewHolder, such as rows of another item
		// type, are not reused, because the cast below needs this holder.
		if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_agenda_category, parent, false);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}

		// A null title leaves a recycled row showing its previous content.
		if (trackTitle != null) {
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.fill(trackTitle);
		}
		return convertView;
	}

	private static class ViewHolder {
		private View mTrackView;
		private TextView mTitleTv;

		private ViewHolder(View v) {
			mTrackView = v.findViewById(R.id.track);
			mTitleTv = (TextView) v.findViewById(R.id.title);
		}

		private void fill(String trackTitle) {
			setTrackColor(trackTitle, mTrackView);
			mTitleTv.setText(trackTitle);
		}

		private void setTrackColor(String trackTitle, View trackView) {
			String trackColor = EPUtility.getTrackColor(trackTitle);
			int bgColor;
			int strokeWidth;
			// A known track color fills the marker with no outline. With no color, the fill is 0
			// (transparent) and a 2dp light gray stroke draws an empty outlined marker instead.
			// The track view's background must be a GradientDrawable or the cast below throws.
			if (trackColor != null) {
				bgColor = Color.parseColor(trackColor);
				strokeWidth = 0;
			} else {
				bgColor = 0;
				strokeWidth = EPUtility.DP(2);
			}
			GradientDrawable backgroundGradient = (GradientDrawable) trackView.getBackground();
			backgroundGradient.setStroke(strokeWidth, Color.LTGRAY);
			backgroundGradient.setColor(bgColor);
		}
	}
}
