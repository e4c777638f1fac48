/*
 * Lays out one list row as a white RelativeLayout. The constructor stores which mini icons and
 * whether the disclosure carrot are wanted, then calls build. build asks subclasses for the image
 * and text layouts and places them beside a strip of status icons, the carrot and a small age
 * text. Each child gets a fixed id, so RelativeLayout rules can refer to it and ViewHolder and the
 * setIcon/setText helpers can find it later with findViewById. Icons start invisible and
 * subclasses show or hide them through those helpers. Image-load updates from EPImageView are
 * passed on to the EPListItemHandler.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public abstract class EPBaseItemView extends RelativeLayout implements EPImageView.Interface {

    /**
     * Fixed child ids shared by every row instance. They only need to be unique within one row,
     * because findViewById and the RelativeLayout rules search inside this view. A new id must not
     * reuse one of these values.
     */
    protected static int IMAGE_LAYOUT_ID = 1001;
    protected static int TEXT_LAYOUT_ID = 1002;
    protected static int CARROT_LAYOUT_ID = 1003;
    protected static int ICON_LAYOUT_ID = 1004;
    protected static int AGE_LAYOUT_ID = 1005;

    /**
     * Ids for the single mini icons; setIconInvisibleById and setIconGoneById take these to toggle
     * one icon.
     */
    protected static int NEWMSG_IV_ID = 1008;
    protected static int MSG_IV_ID = 1009;
    protected static int CREDIT_IV_ID = 1010;
    protected static int SCHEDULE_IV_ID = 1011;
    protected static int STAR_IV_ID = 1012;
    protected static int NOTE_IV_ID = 1013;
    protected static int BLOCKED_IV_ID = 1014;

    protected LinearLayout mIconsLayout;

    /**
     * Empty until something assigns them; getTable reports mTable as is.
     */
    protected String mTable = "";
    protected String mId = "";

    /**
     * Feature flags read by getIconsLayout and getCarrotIv during build, which is why the
     * constructor assigns them before calling build.
     */
    private boolean bStar = false;
    private boolean bNote = false;
    private boolean bSched = false;
    private boolean bCredit = false;
    private boolean bMessage = false;
    private boolean bBlocked = false;
    private boolean bCarrot = false;
    protected boolean bListPadding = true;

    /**
     * May be null; onIconImageViewUpdate checks before forwarding.
     */
    protected EPListItemHandler mHandler;

    public EPBaseItemView(Context context, EPListItemHandler handler,
                          boolean bStar, boolean bNote, boolean bSched, boolean bCredit, boolean bMessage, boolean bBlocked, boolean bCarrot, boolean bListPadding) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mHandler = handler;

        this.bStar = bStar;
        this.bNote = bNote;
        this.bSched = bSched;
        this.bCredit = bCredit;
        this.bMessage = bMessage;
        this.bBlocked = bBlocked;
        this.bCarrot = bCarrot;
        this.bListPadding = bListPadding;

        // build runs inside this constructor, before any subclass constructor body or field
        // initializer. Overrides of getImageLayout, getTextLayout, getImageWidth and getRowHeight
        // must therefore not depend on subclass fields set there.
        build(context);
    }

    public EPBaseItemView(Context context, EPListItemHandler handler,
                          boolean bStar, boolean bNote, boolean bSched, boolean bCredit, boolean bMessage, boolean bBlocked, boolean bCarrot) {
        // Same as the full constructor with bListPadding set to true.
        this(context, handler, bStar, bNote, bSched, bCredit, bMessage, bBlocked, bCarrot, true);
    }

    /**
     * Empty hook; subclasses override it to put values from args into the row.
     */
    protected void fill(Context context, Bundle args) {
    }

    protected abstract RelativeLayout getImageLayout(Context context);

    protected abstract LinearLayout getTextLayout(Context context);

    protected abstract int getImageWidth();

    protected abstract int getRowHeight();

    protected void build(Context context) {
        //Base layout
        AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EPUtility.DP(getRowHeight()));
        // The row takes AbsListView params, the kind list children use. Its width fills the list
        // and its height is getRowHeight run through EPUtility.DP.
        this.setLayoutParams(rlp);

        //Image layout
        RelativeLayout imageLv = getImageLayout(context);
        // A null image layout is skipped, which leaves no view with IMAGE_LAYOUT_ID.
        if (imageLv != null) {
            imageLv.setId(IMAGE_LAYOUT_ID);

            LayoutParams iLp = new LayoutParams(EPUtility.DP(getImageWidth()), LayoutParams.MATCH_PARENT);
            iLp.addRule(RelativeLayout.CENTER_VERTICAL); //centers vertically for parent

            if (centerImage()) {
                iLp.addRule(RelativeLayout.CENTER_HORIZONTAL); //centers horizontally for parent
            }
            else {
                iLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); //set left and vertically centered
            }
            // Left margin from getLeftIconPad and equal top and bottom margins from
            // getTopBottomIconPad, both EPUtility.DP(5) by default; there is no right margin.
            iLp.setMargins(getLeftIconPad(), getTopBottomIconPad(), 0, getTopBottomIconPad());

            this.addView(imageLv, iLp);

        }

        //Icon layout
        mIconsLayout = getIconsLayout(context);
        if (mIconsLayout != null) {
            mIconsLayout.setId(ICON_LAYOUT_ID);

            LayoutParams iLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iLp.addRule(ALIGN_PARENT_TOP);
            // Rules resolve ids at layout time, so pointing at the carrot before it is added
            // works. alignWithParent makes the icons fall back to the parent's right edge when the
            // carrot is missing or GONE, for example after ViewHolder.hideCarrot.
            iLp.addRule(RelativeLayout.LEFT_OF, CARROT_LAYOUT_ID);
            iLp.alignWithParent = true;

            this.addView(mIconsLayout, iLp);
        }

        //Carrot
        ImageView carrotLayout = getCarrotIv(context);
        // getCarrotIv never returns null, so a view with CARROT_LAYOUT_ID is always added. Without
        // bCarrot it is an empty ImageView that still anchors the icons.
        if (carrotLayout != null) {
            carrotLayout.setId(CARROT_LAYOUT_ID);

            LayoutParams iLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iLp.addRule(RelativeLayout.CENTER_VERTICAL); //centers vertically for parent
            iLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            this.addView(carrotLayout, iLp);
        }

        //Age tv
        TextView ageTv = getAgeTv(context);
        // getAgeTv in this class always returns a view. A subclass returning null leaves no
        // AGE_LAYOUT_ID child for ViewHolder to find.
        if (ageTv != null) {
            ageTv.setId(AGE_LAYOUT_ID);

            LayoutParams iLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iLp.addRule(ALIGN_PARENT_BOTTOM);
            iLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            this.addView(ageTv, iLp);
        }

        //Text layout
        LinearLayout textLayout = getTextLayout(context);
        if (textLayout != null) {
            textLayout.setId(TEXT_LAYOUT_ID);
            textLayout.setPadding(0, 0, EPUtility.DP(5), 0);

            LayoutParams iLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iLp.addRule(RelativeLayout.CENTER_VERTICAL); //centers vertically for parent
            // With RIGHT_OF the image and LEFT_OF the icons, the text takes the space between
            // them, vertically centered.
            iLp.addRule(RelativeLayout.RIGHT_OF, IMAGE_LAYOUT_ID);

            //check right positions
            iLp.addRule(LEFT_OF, ICON_LAYOUT_ID); //icons sit left of the carrot, so both bound the text

            this.addView(textLayout, iLp);
        }

    }

    /**
     * Builds the horizontal icon strip in a fixed left-to-right order: blocked, the two message
     * icons, credit, schedule, star, note. Only icons whose flag is set are added. The strip is
     * returned even when no flag is set, so a view with ICON_LAYOUT_ID always exists.
     */
    protected LinearLayout getIconsLayout(Context context) {

        LinearLayout iconsLv = new LinearLayout(context);
        int padding = EPUtility.DP(5);
        iconsLv.setPadding(0, 0, 0, padding);
        iconsLv.setOrientation(LinearLayout.HORIZONTAL);

        if (bBlocked) {
            ImageView blockedIv = getIconIv(context, "mini_block", BLOCKED_IV_ID);
            iconsLv.addView(blockedIv);
        }

        if (bMessage) {
            // The message flag adds two icons, NEWMSG_IV_ID and MSG_IV_ID, both invisible, so a
            // subclass shows the one it needs by id.
            ImageView newMsgIv = getIconIv(context, "mini_messagenew@2x", NEWMSG_IV_ID);
            iconsLv.addView(newMsgIv);

            ImageView msgIv = getIconIv(context, "mini_message@2x", MSG_IV_ID);
            iconsLv.addView(msgIv);
        }

        if (bCredit) {
            ImageView creditIv = getIconIv(context, "mini_credit@2x", CREDIT_IV_ID);
            iconsLv.addView(creditIv);
        }

        if (bSched) {
            ImageView schedIv = getIconIv(context, "mini_schedule@2x", SCHEDULE_IV_ID);
            iconsLv.addView(schedIv);
        }

        if (bStar) {
            ImageView starIv = getIconIv(context, "mini_star@2x", STAR_IV_ID);
            iconsLv.addView(starIv);
        }

        if (bNote) {
            ImageView noteIv = getIconIv(context, "mini_note@2x", NOTE_IV_ID);
            iconsLv.addView(noteIv);
        }

        return iconsLv;
    }

    private ImageView getCarrotIv(Context context) {
        int padding = EPUtility.DP(10);
        ImageView carrotIv = new ImageView(context);

        if (bCarrot == true) {
            carrotIv.setBackgroundColor(Color.TRANSPARENT);
            carrotIv.setMinimumHeight(EPUtility.DP(16)); //not weighted
            carrotIv.setMinimumWidth(EPUtility.DP(16)); //not weighted
            carrotIv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
            // The arrow gets no right padding, so it sits at the row's right edge; the 10 on the
            // other sides enlarges the view around it.
            carrotIv.setPadding(padding, padding, 0, padding);
        }

        return carrotIv;
    }

    /**
     * Returns an empty 12sp text view padded 5 on all sides; build places it at the bottom right.
     */
    protected TextView getAgeTv(Context context) {
        int padding = EPUtility.DP(5);
        TextView timeTv = new TextView(context);
        timeTv.setPadding(padding, padding, padding, padding);
        timeTv.setTextSize(12);

        return timeTv;
    }

    protected ImageView getIconIv(Context context, String imageName, int id) {
        ImageView iv = new ImageView(context);
        iv.setId(id);
        // Icons start INVISIBLE and keep their 18-unit slot until shown. GONE from setIconGoneById
        // instead removes the slot and shifts the following icons left.
        iv.setVisibility(INVISIBLE);

        int padding = EPUtility.DP(3);
        int iconSize = EPUtility.DP(18);

        // Fixed square size for every icon; CENTER_INSIDE keeps larger images within it instead of
        // stretching them.
        iv.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize)); //not weighted!
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setBackgroundColor(Color.TRANSPARENT);
        iv.setPadding(0, 0, padding, 0); //right padding

        Bitmap bmp = FilesUtil.getBitmap(imageName);
        iv.setImageBitmap(bmp);

        return iv;
    }

    protected void setIconInvisibleById(int id, boolean bInvisible) {
        // Searches this row only. An unknown id, or the id of an icon whose flag was off, finds
        // nothing and the call does nothing. The cast expects the id to belong to an ImageView.
        ImageView iv = (ImageView) findViewById(id);
        if (iv != null) {
            if (bInvisible) {
                iv.setVisibility(INVISIBLE);
            }
            else {
                iv.setVisibility(VISIBLE);
            }
        }
    }

    protected void setIconGoneById(int id, boolean bGone) {
        ImageView iv = (ImageView) findViewById(id);
        if (iv != null) {
            if (bGone) {
                iv.setVisibility(GONE);
            }
            else {
                iv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Ids not present in this row are ignored; the id must belong to a TextView, for example
     * AGE_LAYOUT_ID.
     */
    protected void setTextById(int textViewId, String text) {
        TextView tv = (TextView) findViewById(textViewId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /************************
     * Accessors
     ************************/
    public String getTable() {
        return mTable;
    }

    /************************
     * Getters and setters for Images
     ************************/
    protected int getLeftIconPad() {
        return EPUtility.DP(5);
    }

    protected int getTopBottomIconPad() {
        return EPUtility.DP(5);
    }

    /**
     * Returning true centers the image horizontally in the row instead of pinning it to the left
     * edge.
     */
    protected boolean centerImage() {
        return false;
    }

    /************************
     * Interface
     ************************/
    @Override
    public void onIconImageViewUpdate(String iconImg) {
        // Relays image changes from an EPImageView that uses this row as its Interface; the
        // handler receives the requested image name.
        if (mHandler != null) {
            mHandler.onListItemImageUpdate(iconImg);
        }
    }

    /**
     * Caches the carrot, icon strip and age text of one row by their fixed ids, plus the row's
     * EPItemViews.TYPE, so each is looked up once per row view.
     */
    static class ViewHolder {
        TextView mAgeTv; //right bottom
        ImageView mCarrotLayout; //carrot
        LinearLayout mIconsLayout;
        EPItemViews.TYPE mVhType;

        ViewHolder(View v, EPItemViews.TYPE vhType) {
            mVhType = vhType;
            mCarrotLayout = (ImageView) v.findViewById(CARROT_LAYOUT_ID);
            mIconsLayout = (LinearLayout) v.findViewById(ICON_LAYOUT_ID);
            mAgeTv = (TextView) v.findViewById(AGE_LAYOUT_ID);
        }

        public void hideIcons() {
            mIconsLayout.setVisibility(View.GONE);
        }

        public void hideCarrot() {
            mCarrotLayout.setVisibility(View.GONE);
        }
    }

}
