/*
 * Builds a speaker list row whose square image area stacks a photo view under a hidden monogram
 * view, and picks one of them when the row is filled. getImageLayout creates both views and gives
 * the monogram MONOGRAM_RL_ID, so that fill and the nested ViewHolder can find it. Both fill paths
 * look up the speaker's image in the app's image download library. If there is a local copy, the
 * photo is shown and the monogram is hidden; otherwise the monogram is built from the first and
 * last names and the photo is hidden.
 */
package com.norbera.common.View;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Defines.DefinesMonogramView;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class MonogramSpeakerItemView extends SpeakerItemView {

	/**
	 * Id set on the monogram view in getImageLayout and used by both fill paths to find it;
	 * because it is static, every row uses the same value.
	 */
	public static int MONOGRAM_RL_ID = 110001;

	public MonogramSpeakerItemView(Context context, EPListItemHandler handler,
			boolean bStar, boolean bNote, boolean bNew, boolean bMsg,
			boolean bBlocked) {
		super(context, handler, bStar, bNote, bNew, bMsg, bBlocked, true);
	}

    /**
     * Returns a square container getImageWidth() dp on a side. The monogram is added after the
     * photo layout, so it draws on top in the RelativeLayout, and it starts out GONE.
     */
    @Override
    protected RelativeLayout getImageLayout(Context context) {
        int imgW = EPUtility.DP(getImageWidth());

        RelativeLayout imageRv = new RelativeLayout(context);
        imageRv.setGravity(Gravity.CENTER);
        imageRv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));

        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(imgW, imgW));
        imageLayout.setGravity(Gravity.CENTER);
        imageRv.addView(imageLayout);

        EPImageView iconIv = new EPImageView(context, this);
        iconIv.setId(ICON_IV_ID);
        iconIv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));
        iconIv.setImageResource(FilesUtil.getDrawableResource(getDefaultImage()));
        iconIv.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);
        imageLayout.addView(iconIv);

        DefinesMonogramView monogramView = new DefinesMonogramView();
        View v = monogramView.BuildView(context);
        v.setId(MONOGRAM_RL_ID);
        v.setVisibility(GONE);

        imageRv.addView(v);

        return imageRv;
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so an absent flag hides its icon. Star
     * and note are made INVISIBLE and keep their space, while new-message, message and blocked are
     * made GONE.
     */
    @Override
    public void fill(Context context, Bundle attributes) {

        String firstname = attributes.getString("firstname");
        String lastname = attributes.getString("lastname");

        String title = attributes.getString("title");
        String subtitle = attributes.getString("subtitle");

        String image = attributes.getString("image");

        boolean bLike = attributes.getBoolean("like");
        boolean bNote = attributes.getBoolean("note");
        boolean bNewMsg = attributes.getBoolean("newmsg");
        boolean bMsg = attributes.getBoolean("msg");
        boolean bBlocked = attributes.getBoolean("blocked");

        setTextById(NAME_TV_ID, firstname + " " + lastname);
        setTextById(TITLE_TV_ID, title);
        setTextById(SUBTITLE_TV_ID, subtitle);
        setIconInvisibleById(STAR_IV_ID, !bLike);
        setIconInvisibleById(NOTE_IV_ID, !bNote);
        setIconGoneById(NEWMSG_IV_ID, !bNewMsg);
        setIconGoneById(MSG_IV_ID, !bMsg);
        setIconGoneById(BLOCKED_IV_ID, !bBlocked);

        MonogramSpeakerItemView v = this;

        EPImageView iconIv = (EPImageView) v.findViewById(ICON_IV_ID);
        RelativeLayout monoRl = (RelativeLayout) v.findViewById(MONOGRAM_RL_ID);

        if (iconIv != null) {

            iconIv.setVisibility(View.VISIBLE);

            DownloadLibrary imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

            DownloadLibraryItem dlItem = imageLibrary.GetItem(image);

            // A null item, or one whose GetLocal() is false, means there is no local copy, so the
            // monogram branch runs.
            if (dlItem != null && dlItem.GetLocal()) {

                if (iconIv != null) {
                    iconIv.setVisibility(View.VISIBLE);
                    iconIv.loadImage(image);
                }
                if (monoRl != null) {
                    monoRl.setVisibility(View.GONE);
                }
            } else {

                if (monoRl != null) {

                    // Only the names go into this new DefinesMonogramView; the row's existing
                    // monogram view is passed to BuildViewFromTags rather than replaced.
                    DefinesMonogramView monogramView = new DefinesMonogramView();
                    monogramView.SetName(firstname, lastname);
                    monogramView.BuildViewFromTags(monoRl);
                }

                if (iconIv != null) {
                    iconIv.setVisibility(View.GONE);
                }
            }
        }
    }

    public static class ViewHolder extends SpeakerItemView.ViewHolder {

        RelativeLayout monoRl;

        /**
         * Reuses v when its tag is this nested ViewHolder. Otherwise it creates a row with no
         * handler, with the star, note, message and blocked flags on and the new flag off, and
         * tags it with a new ViewHolder so later calls can reuse it.
         */
        public static MonogramSpeakerItemView CreateView(Context context, View v) {

            MonogramSpeakerItemView view;

            if (v != null && v.getTag() != null && v.getTag() instanceof ViewHolder) {

                view = (MonogramSpeakerItemView) v;

            } else {

                View v1 = new MonogramSpeakerItemView(context, null, true, true, false, true, true);
                ViewHolder vh = new ViewHolder(v1);
                v1.setTag(vh);

                view = (MonogramSpeakerItemView) v1;

            }

            return view;
        }

        /**
         * Defaults to the SPEAKER type, while the other constructor takes the type as an argument.
         * monoRl is null unless v contains a view with MONOGRAM_RL_ID.
         */
        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.SPEAKER);

            monoRl = (RelativeLayout) v.findViewById(MONOGRAM_RL_ID);
        }

        public ViewHolder(View v, EPItemViews.TYPE vhType) {
            super(v, vhType);

            monoRl = (RelativeLayout) v.findViewById(MONOGRAM_RL_ID);
        }

        /**
         * Runs the parent fill first, then makes the same photo-or-monogram choice as the Bundle
         * fill, using the speaker's image and names.
         */
        @Override
        public void fill(Context context, String table, SpeakerData speakerData) {

            super.fill(context, table, speakerData);

            DownloadLibrary imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

            DownloadLibraryItem dlItem = imageLibrary.GetItem(speakerData.GetImage());

            if (dlItem != null && dlItem.GetLocal()) {

                if (iconIv != null) {
                    iconIv.setVisibility(View.VISIBLE);
                }
                if (monoRl != null) {
                    monoRl.setVisibility(View.GONE);
                }
            } else {

                if (monoRl != null) {

                    DefinesMonogramView monogramView = new DefinesMonogramView();
                    monogramView.SetName(speakerData.GetFirstName(), speakerData.GetLastName());
                    monogramView.BuildViewFromTags(monoRl);
                }

                if (iconIv != null) {
                    iconIv.setVisibility(View.GONE);
                }
            }
        }
    }
}
