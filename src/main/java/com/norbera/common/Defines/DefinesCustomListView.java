package com.norbera.common.Defines;

import android.content.Context;
import android.widget.ListView;

// ListView that can keep its last row in sight when it is resized
// (e.g. when the keyboard opens below a message list)
public class DefinesCustomListView extends ListView {

	private boolean bScrollFromBottom = false;

	public DefinesCustomListView(Context context) {
		super(context);
	}

	public void SetScrollFromBottom(boolean bScrollFromBottom) {
		this.bScrollFromBottom = bScrollFromBottom;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(bScrollFromBottom && h != oldh) {
			post(new Runnable() {
				@Override
				public void run() {
					setSelection(getCount() - 1);
				}
			});
		}
	}
}
