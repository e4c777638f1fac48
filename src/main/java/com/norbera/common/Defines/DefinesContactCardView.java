/*
 * Renders one contact as a business card: a fixed-size background image with an overlay of
 * organization, name, title, phone, email and URL rows, plus edit and delete buttons. BuildView
 * creates the views from the MECard held by the instance, while the static UpdateView refills an
 * already built card from another MECard without rebuilding it. The two are linked through view
 * tags: BuildView tags every field and button, and UpdateView finds them with findViewWithTag. The
 * edit and delete buttons carry the card index as their view id, so one shared listener can tell
 * which card was clicked.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.MECard;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesContactCardView extends DefinesView {

    /**
     * Card data is read only in BuildView, so later changes show only after UpdateView runs.
     */
    MECard meCard;
    /**
     * Position of this card, stored as the view id of the edit and delete buttons.
     */
    int index;
    View.OnClickListener handler = null;
    /**
     * When false, the delete button is GONE and takes no space in the company row.
     */
    boolean bDelete = true;

    public DefinesContactCardView(Activity _activity, MECard _MECard, int _index, boolean _bDelete, View.OnClickListener _handler) {
        // activity is not declared in this class, so it is inherited from DefinesView.
        activity = _activity;
        meCard = _MECard;
        index = _index;
        handler = _handler;
        bDelete = _bDelete;
    }

    /**
     * Precondition: view must come from BuildView, because every tagged child is looked up and
     * used without a null check, and a missing tag throws NullPointerException. Only ids and texts
     * are rewritten. Listeners, delete visibility and styles stay as built, so a card built with
     * bDelete false keeps its delete button hidden after reuse.
     */
    public static View UpdateView(View view, MECard meCard, int index) {

        String first = meCard.GetFirstName();
        String last = meCard.GetLastName();
        String title = meCard.GetTitle();
        String org = meCard.GetOrg();
        String phone = meCard.GetPhone();
        String email = meCard.GetEmail();
        String url = meCard.GetURL();
        ImageButton ibDelete = (ImageButton) view.findViewWithTag("delete");
        ImageButton ibEdit = (ImageButton) view.findViewWithTag("edit");
        TextView tvName =  (TextView) view.findViewWithTag("name");
        TextView tvTitle = (TextView) view.findViewWithTag("title");
        TextView tvOrg =   (TextView) view.findViewWithTag("org");
        TextView tvPhone = (TextView) view.findViewWithTag("phone");
        TextView tvEmail = (TextView) view.findViewWithTag("email");
        TextView tvURL =   (TextView) view.findViewWithTag("url");

        // Both buttons get the same id, so the listener tells the card by id and edit from delete
        // by tag.
        ibDelete.setId(index);
        ibEdit.setId(index);

        // The name shows only when both parts are non-empty: first "A" with last "" leaves the
        // name blank rather than showing "A ".
        if (first == null || first.equals("") || last == null || last.equals(""))
            tvName.setText("");
        else
            tvName.setText(first + " " + last);

        // Each remaining field maps null or empty to an empty string, so a reused view never keeps
        // text from the previous card.
        if (org == null || org.equals(""))
            tvOrg.setText("");
        else
            tvOrg.setText(org);

        if (title == null || title.equals(""))
            tvTitle.setText("");
        else
            tvTitle.setText(title);

        if (phone == null || phone.equals(""))
            tvPhone.setText("");
        else
            tvPhone.setText(phone);

        if (email == null || email.equals(""))
            tvEmail.setText("");
        else
            tvEmail.setText(email);

        if (url == null || url.equals(""))
            tvURL.setText("");
        else
            tvURL.setText(url);

        return view;
    }

    @Override
    public View BuildView(Context context) {

        int PAD3 = EPUtility.DP(3);
        int PAD10 = EPUtility.DP(10);
        int PAD15 = EPUtility.DP(15);
        int PAD30 = EPUtility.DP(30);
        int PAD35 = EPUtility.DP(35);

        String first = meCard.GetFirstName();
        String last = meCard.GetLastName();
        String title = meCard.GetTitle();
        String org = meCard.GetOrg();
        String phone = meCard.GetPhone();
        String email = meCard.GetEmail();
        String url = meCard.GetURL();

        LinearLayout llWindow = new LinearLayout(context);
        llWindow.setOrientation(LinearLayout.VERTICAL);
        llWindow.setGravity(Gravity.LEFT);
        llWindow.setBackgroundColor(Color.WHITE);
        llWindow.setPadding(PAD10, PAD10, PAD10, PAD10);

        // The card is 240 wide. In a RelativeLayout with no position rules, the background image
        // and the overlay both sit at its top-left corner, and the overlay is added last so it
        // draws over the image.
        RelativeLayout rlCard = new RelativeLayout(context);
        rlCard.setLayoutParams(new ViewGroup.LayoutParams(
                EPUtility.DP(240), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fixed 240x180 backdrop; CENTER_CROP fills that box while keeping the bitmap's aspect
        // ratio and crops whatever overflows.
        ImageView ivBack = new ImageView(context);
        ivBack.setBackgroundColor(Color.TRANSPARENT);
        ivBack.setTag("card");
        ivBack.setLayoutParams(new ViewGroup.LayoutParams(
                EPUtility.DP(240), EPUtility.DP(180)));

        // The bitmap is loaded from the app's assets each time a card is built.
        Bitmap bmp = FilesUtil.getBitmapFromAssetImages("images/contact_card");
        ivBack.setImageBitmap(bmp);
        ivBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rlCard.addView(ivBack);

        LinearLayout llOverlay = new LinearLayout(context);
        llOverlay.setOrientation(LinearLayout.VERTICAL);
        llOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout llCompany = new LinearLayout(context);
        llCompany.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llCompany.setGravity(Gravity.CENTER_VERTICAL);

        // Width is pinned to 180 through the layout, min and max width, so the edit and delete
        // buttons start at the same offset whatever the organization's length. A long organization
        // is cut to one line with an ellipsis.
        TextView tvOrg = new TextView(context);
        tvOrg.setTag("org");
        tvOrg.setMaxWidth(EPUtility.DP(180));
        tvOrg.setMinimumWidth(EPUtility.DP(180));
        tvOrg.setLayoutParams(new LinearLayout.LayoutParams(
                EPUtility.DP(180),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tvOrg.setText("");
        tvOrg.setLines(1);
        tvOrg.setEllipsize(TextUtils.TruncateAt.END);
        tvOrg.setBackgroundColor(Color.TRANSPARENT);
        tvOrg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvOrg.setTypeface(Typeface.SERIF);
        tvOrg.setPadding(PAD10, PAD3, PAD10, 0);
        tvOrg.setTextColor(Color.WHITE);
        // Same null-or-empty rule as UpdateView, so a fresh card and a refilled one show identical
        // text.
        if (org == null || org.equals(""))
            tvOrg.setText("");
        else
            tvOrg.setText(org);
        llCompany.addView(tvOrg);

        // The tag "edit" is both the lookup key for UpdateView and the action marker the handler
        // sees.
        ImageButton ibEdit = new ImageButton(context);
        ibEdit.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ibEdit.setBackgroundColor(Color.TRANSPARENT);
        ibEdit.setPadding(0, PAD3, PAD10, 0);
        ibEdit.setTag("edit");
        ibEdit.setId(index);
        ibEdit.setOnClickListener(handler);
        ibEdit.setLayoutParams(new LinearLayout.LayoutParams(PAD30, PAD30));

        bmp = FilesUtil.getBitmapFromAssetImages("images/edit");
        ibEdit.setImageBitmap(bmp);
        llCompany.addView(ibEdit);

        ImageButton ibDelete = new ImageButton(context);
        ibDelete.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ibDelete.setPadding(PAD10, PAD3, PAD10, 0);
        ibDelete.setBackgroundColor(Color.TRANSPARENT);
        ibDelete.setTag("delete");
        ibDelete.setId(index);
        ibDelete.setOnClickListener(handler);
        ibDelete.setLayoutParams(new LinearLayout.LayoutParams(PAD35, PAD35));
        ibDelete.setVisibility(bDelete ? View.VISIBLE : View.GONE);

        bmp = FilesUtil.getBitmapFromAssetImages("images/delete");
        ibDelete.setImageBitmap(bmp);
        llCompany.addView(ibDelete);

        llOverlay.addView(llCompany);

        LinearLayout llName = new LinearLayout(context);
        llName.setGravity(Gravity.RIGHT);
        llName.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvName = new TextView(context);
        tvName.setTag("name");
        tvName.setBackgroundColor(Color.TRANSPARENT);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        // The name, title, phone, email and URL sizes use COMPLEX_UNIT_PX, which is raw pixels, so
        // unlike the organization's DIP size they don't scale with screen density.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
        tvName.setPadding(PAD15, PAD15, PAD15, 0);
        tvName.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tvName.setTextColor(Color.BLACK);
        // As in UpdateView, a missing first or last name blanks the whole name rather than showing
        // half of it.
        if (first == null || first.equals("") || last == null || last.equals(""))
            tvName.setText("");
        else
            tvName.setText(first + " " + last);
        llName.addView(tvName);

        llOverlay.addView(llName);

        LinearLayout llTitle = new LinearLayout(context);
        llTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llTitle.setGravity(Gravity.RIGHT);

        TextView tvTitle = new TextView(context);
        tvTitle.setTag("title");
        tvTitle.setText("");
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // The title, phone, email and URL text views also send clicks to the handler. No ids are
        // set on them, so the handler must use their tags to tell them apart.
        tvTitle.setOnClickListener(handler);
        tvTitle.setBackgroundColor(Color.TRANSPARENT);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tvTitle.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
        tvTitle.setPadding(PAD15, 0, PAD15, 0);
        tvTitle.setTextColor(Color.BLACK);
        if (title == null || title.equals(""))
            tvTitle.setText("");
        else
            tvTitle.setText(title);
        llTitle.addView(tvTitle);

        llOverlay.addView(llTitle);

        LinearLayout llPhone = new LinearLayout(context);
        llPhone.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llPhone.setGravity(Gravity.RIGHT);

        TextView tvPhone = new TextView(context);
        tvPhone.setTag("phone");
        tvPhone.setText("");
        tvPhone.setOnClickListener(handler);
        // Phone sets no text color, so it keeps the TextView default while the other rows are
        // colored explicitly.
        tvPhone.setBackgroundColor(Color.TRANSPARENT);
        tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tvPhone.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tvPhone.setPadding(PAD15, PAD3, PAD15, 0);
        if (phone == null || phone.equals(""))
            tvPhone.setText("");
        else
            tvPhone.setText(phone);
        llPhone.addView(tvPhone);

        llOverlay.addView(llPhone);

        LinearLayout llEmail = new LinearLayout(context);
        llEmail.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llEmail.setGravity(Gravity.RIGHT);

        TextView tvEmail = new TextView(context);
        tvEmail.setTag("email");
        tvEmail.setText("");
        tvEmail.setOnClickListener(handler);
        tvEmail.setBackgroundColor(Color.TRANSPARENT);
        tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tvEmail.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        tvEmail.setPadding(PAD15, PAD3, PAD15, 0);
        tvEmail.setTextColor(Color.BLUE);
        if (email == null || email.equals(""))
            tvEmail.setText("");
        else
            tvEmail.setText(email);
        llEmail.addView(tvEmail);

        llOverlay.addView(llEmail);

        LinearLayout llURL = new LinearLayout(context);
        llURL.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The URL row centers its text, whereas the name, title, phone and email rows are
        // right-aligned.
        llURL.setGravity(Gravity.CENTER);

        TextView tvURL = new TextView(context);
        tvURL.setTag("url");
        tvURL.setText("");
        tvURL.setEllipsize(TextUtils.TruncateAt.END);
        tvURL.setOnClickListener(handler);
        tvURL.setBackgroundColor(Color.TRANSPARENT);
        tvURL.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
        tvURL.setTypeface(Typeface.SERIF, Typeface.ITALIC);
        tvURL.setPadding(PAD15, PAD3, PAD15, 0);
        tvURL.setTextColor(Color.BLUE);
        if (url == null || url.equals(""))
            tvURL.setText("");
        else
            tvURL.setText(url);
        llURL.addView(tvURL);

        llOverlay.addView(llURL);

        rlCard.addView(llOverlay);

        llWindow.addView(rlCard);

        // The white padded container is returned, not the card itself. UpdateView's tag search
        // from this root still reaches the nested children.
        return llWindow;
    }
}
