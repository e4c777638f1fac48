/*
 * Builds Android view trees for list rows, banners, dialogs and media cells, either directly from
 * framework widgets or by setting up a Defines builder object and calling its BuildView,
 * BuildView2 or BuildViewFromTags. Many rows come in Create/Fill pairs: the Create method builds
 * the widget tree once and tags child widgets with strings such as "title" or "status", and the
 * Fill method finds those children by tag and writes new values into them, so a recycled row can
 * be reused without being rebuilt. Shared app state is read through App.data() and
 * App.getManifest(): defines for colours and switches, the user profile for note, schedule, like
 * and credit flags, the category XML, and the download library. The CreateMediaCell overloads all
 * end in one method that picks a cell builder from a type string.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesAlertCellView;
import com.norbera.common.Defines.DefinesAmazonView;
import com.norbera.common.Defines.DefinesBasicListView;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBookView;
import com.norbera.common.Defines.DefinesCellViewHandler;
import com.norbera.common.Defines.DefinesContactCardView;
import com.norbera.common.Defines.DefinesEvaluationView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesGalleryView;
import com.norbera.common.Defines.DefinesGroupView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesIntHtmlItemView;
import com.norbera.common.Defines.DefinesIntHtmlItemView2;
import com.norbera.common.Defines.DefinesIssueItemView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesMessageCellView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesMessageItemView.DefinesMessageItemViewHandler;
import com.norbera.common.Defines.DefinesPaperView;
import com.norbera.common.Defines.DefinesPdfView;
import com.norbera.common.Defines.DefinesRecordingCellView;
import com.norbera.common.Defines.DefinesScrollView;
import com.norbera.common.Defines.DefinesSessionCellView;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTitleSubTitleView;
import com.norbera.common.Defines.DefinesVideoView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Defines.DefinesXpubView;
import com.norbera.common.Defines.DefinesYouTubeView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPImageView;
import com.norbera.common.View.TrackBannerItemView;

/**
 * Holds only static factory methods; nothing here keeps state between calls, so any method can be
 * called on its own from the UI thread.
 */
public class NorbeRaViewFactory
{
  /**
   * Log tag used for the LogUtil messages written when a bitmap, xpub slide, colour or view name
   * cannot be resolved.
   */
  private static final String TAG = "NorbeRaViewFactory";

  /**
   * Private constructor, so the class is used only through its static methods.
   */
  private NorbeRaViewFactory() {}

  /**
   * Builds a credit row: a fixed 80dp square on the left holding an icon with a credits label at
   * its bottom, and a right area that takes the remaining width and holds a title, a status label
   * and an arrow. Each child that FillCreditView writes to gets a tag ("icon", "credits",
   * "status", "title"), and the texts set here are placeholders that FillCreditView replaces.
   */
  public static View CreateCreditView(Context context)
  {
    // When true, every container and label gets a solid colour so its bounds can be seen on
    // screen; false keeps them transparent.
    boolean debug = false;

    int heightDP = EPUtility.DP(80);
    LinearLayout horLayout = new LinearLayout(context);
    horLayout.setTag("hor");

    FrameLayout frameLayout = new FrameLayout(context);
    frameLayout.setTag("frame");
    if(debug) frameLayout.setBackgroundColor(0xff00ff00);

    // Width and height are both 80dp, the same as heightDP, so the left frame is square.
    LinearLayout.LayoutParams horLayoutParams = new LinearLayout.LayoutParams(EPUtility.DP(80), heightDP);
    frameLayout.setLayoutParams(horLayoutParams);

    horLayout.addView(frameLayout);


    ImageView icon = new ImageView(context);
    icon.setTag("icon");
    if(debug) icon.setBackgroundColor(0xff00ffff);

    // The 48dp icon is centred in the 80dp frame, which leaves 16dp of frame on each side of it.
    FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(EPUtility.DP(48), EPUtility.DP(48), Gravity.CENTER);
    icon.setLayoutParams(iconParams);
    icon.setBackgroundColor(0);

    frameLayout.addView(icon);


    TextView creditsTv = new TextView(context);
    if(debug) creditsTv.setBackgroundColor(0xffff0000);
    creditsTv.setPadding(0, 0, EPUtility.DP(5), 0);
    // The credits label wraps its text and sits at the bottom centre of the same frame, so it
    // draws over the lower edge of the icon area.
    FrameLayout.LayoutParams creditsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
    creditsTv.setLayoutParams(creditsParams);
    creditsTv.setTag("credits");
    creditsTv.setText("1.0");

    frameLayout.addView(creditsTv);


    FrameLayout frameLayout2 = new FrameLayout(context);
    if(debug) frameLayout2.setBackgroundColor(0xffff00ff);

    // The second frame fills what the LinearLayout has left after the 80dp frame, so status, arrow
    // and title share the rest of the row width.
    LinearLayout.LayoutParams horLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    frameLayout2.setLayoutParams(horLayoutParams2);

    horLayout.addView(frameLayout2);


    // status, bottom right, wrap_content
    TextView statusTv = new TextView(context);
    statusTv.setPadding(EPUtility.DP(5), 0, EPUtility.DP(5), 0);
    if(debug) statusTv.setBackgroundColor(0xffcccccc);
    statusTv.setTag("status");
    statusTv.setText(EPLocal.getString(373) + "...");
    FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.RIGHT);
    statusTv.setLayoutParams(statusParams);

    frameLayout2.addView(statusTv);


    // accessory, center right, wrap_content
    ImageView iv_access = new ImageView(context);
    iv_access.setPadding(EPUtility.DP(5), 0, EPUtility.DP(5), 0);
    iv_access.setTag("access");
    iv_access.setBackgroundColor(0);
    if(debug) iv_access.setBackgroundColor(0xff00ffff);

    FrameLayout.LayoutParams imageparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.RIGHT);
    iv_access.setLayoutParams(imageparams);
    // The arrow bitmap is loaded by name through FilesUtil; it is vertically centred at the right
    // edge of the second frame.
    iv_access.setImageBitmap(FilesUtil.getBitmap("arrow"));

    frameLayout2.addView(iv_access);


    // title, left float, with padding for right accessory
    TextView titleTv = new TextView(context);
    // Padding is in raw pixels, not dp; the 25-pixel right padding keeps long titles from running
    // under the arrow on the right.
    titleTv.setPadding(3, 5, 25, 0);
    titleTv.setTextColor(Color.DKGRAY);
    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

    // With at most three lines and end ellipsis, a longer title is cut with "…" on the third line
    // instead of growing the row.
    titleTv.setEllipsize(TextUtils.TruncateAt.END);
    titleTv.setMaxLines(3);
    if(debug) titleTv.setBackgroundColor(0xffcccccc);
    titleTv.setTag("title");
    titleTv.setText("Here is a mockup of a title, just to see what happens when it is long.");

    frameLayout2.addView(titleTv);

    return horLayout;
  }

  /**
   * Writes new values into a row built by CreateCreditView by looking up its tagged children, so v
   * must come from that method or carry the same tags. The same view object is returned so a list
   * adapter can hand it straight back.
   */
  public static View FillCreditView(View v, String title, String credits, String status, String iconVal)
  {
    TextView statusTv = (TextView) v.findViewWithTag("status");
    statusTv.setText(status);

    ImageView icon = (ImageView) v.findViewWithTag("icon");
    Bitmap bmp = FilesUtil.getBitmap(iconVal);
    // If the named bitmap cannot be loaded the icon keeps whatever image it showed before, which
    // on a recycled row is the previous item's icon; the failure is only logged.
    if(bmp != null)
    {
      icon.setImageBitmap(bmp);
    }
    else
    {
      LogUtil.e(TAG, "FillCreditView, Unable to load bitmap: " + iconVal);
    }


    TextView creditsTv = (TextView) v.findViewWithTag("credits");
    creditsTv.setText(credits);

    TextView titleTv = (TextView) v.findViewWithTag("title");
    titleTv.setText(title);

    return v;
  }

  /**
   * Builds a contact card row for the given card and list index through DefinesContactCardView,
   * which wires the click handler and builds its view against the activity.
   */
  public static View CreateContactCellView(Activity activity, MECard meCard, int index, OnClickListener handler)
  {
	  DefinesContactCardView contact = new DefinesContactCardView(activity, meCard, index, true, handler);
	  return contact.BuildView(activity);
  }  
  
  /**
   * Stacks, top to bottom: a header with an icon button and bold title, an optional subtitle, an
   * optional badge field, an "or" line, optional user and password fields, and a Cancel/OK button
   * row. The caller creates and owns the EditText objects and passes null for any field it wants
   * left out; this method only configures and places them, so the caller keeps its references to
   * read what was typed. Both buttons share one listener and are told apart by their tags
   * "user:ok" and "user:cancel".
   */
  public static View CreateUsernameDialogView(Context context, OnClickListener listener, String icon, String title, String subTitle, String badgeHint, EditText badgeEdit, EditText userEdit, EditText passEdit){    
    // 5dp is used as the uniform padding around the header icon and title.
    int widthDP = EPUtility.DP(5);
    // Screen width in pixels; each text field gets this width minus 40 pixels as its minimum
    // width.
    int widthPixels = EPUtility.getScreenWidth();

    LinearLayout verLayout = new LinearLayout(context);
    verLayout.setGravity(Gravity.TOP);
    verLayout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout h1 = new LinearLayout(context);
    h1.setGravity(Gravity.CENTER_VERTICAL);
    h1.setOrientation(LinearLayout.HORIZONTAL);

    ImageButton iv = new ImageButton(context);
    iv.setBackgroundColor(0);
    // The icon name is resolved to a drawable resource id through FilesUtil rather than loaded as
    // a bitmap.
    iv.setImageResource(FilesUtil.getDrawableResource(icon));
    iv.setPadding(widthDP, widthDP, widthDP, widthDP);    
    h1.addView(iv);

    TextView titleTv = new TextView(context);
    titleTv.setGravity(Gravity.TOP);
    titleTv.setText(title);
    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    titleTv.setTypeface(Typeface.DEFAULT_BOLD);
    titleTv.setPadding(widthDP, widthDP, widthDP, widthDP);
    h1.addView(titleTv);

    verLayout.addView(h1);
    
    // subtitle
    if(subTitle!=null && subTitle.length()>0)
    {
        LinearLayout h1b = new LinearLayout(context);
        h1b.setOrientation(LinearLayout.VERTICAL);
        h1b.setPadding(10, 3, 10, 3);

        TextView stv = new TextView(context);
        stv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        stv.setText(subTitle);
        h1b.addView(stv);
        verLayout.addView(h1b);
    }    


    if(badgeEdit != null)
    {
      LinearLayout h1b = new LinearLayout(context);
      h1b.setOrientation(LinearLayout.VERTICAL);
      h1b.setPadding(10, 3, 10, 3);
      
      // For example, on a 1080-pixel-wide screen the field is at least 1080 - 40 = 1040 pixels
      // wide, matching the 10-pixel side padding of its wrapper plus some margin.
      badgeEdit.setMinimumWidth(widthPixels - (20 * 2));
      badgeEdit.setHint(badgeHint);
      badgeEdit.setGravity(Gravity.TOP);
      // DONE on the badge field closes the keyboard instead of moving to the next field.
      badgeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
      badgeEdit.setSingleLine();
      h1b.addView(badgeEdit);
      
      verLayout.addView(h1b);
      
      // The "or" separator appears only when both a badge field and a user field are given, since
      // it sits between the two.
      if(userEdit != null)
      {
        LinearLayout orLayout = new LinearLayout(context);
        orLayout.setOrientation(LinearLayout.HORIZONTAL);
        orLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        TextView tv = new TextView(context);
        tv.setText("or");
        orLayout.addView(tv);
        verLayout.addView(orLayout);
      }
    }


    if(userEdit != null)
    {
      LinearLayout h2 = new LinearLayout(context);
      h2.setOrientation(LinearLayout.VERTICAL);
      h2.setPadding(10, 3, 10, 3);

      userEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      userEdit.setMinimumWidth(widthPixels - (20 * 2));
      userEdit.setHint(EPLocal.getString(133));
      userEdit.setGravity(Gravity.TOP);
      // NEXT moves focus from the user field to the following field on the keyboard's action key.
      userEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      userEdit.setSingleLine();

      h2.addView(userEdit);
      verLayout.addView(h2);

    }


    if(passEdit != null)
    {
      LinearLayout h3 = new LinearLayout(context);
      h3.setOrientation(LinearLayout.VERTICAL);
      h3.setPadding(10, 3, 10, 3);
      passEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      passEdit.setMinimumWidth(widthPixels - (20 * 2));
      passEdit.setHint(EPLocal.getString(85));
      // The transformation method masks the typed characters on screen.
      passEdit.setTransformationMethod(new PasswordTransformationMethod());
      passEdit.setGravity(Gravity.TOP);

      h3.addView(passEdit);
      verLayout.addView(h3);
    }


    LinearLayout h4 = new LinearLayout(context);
    h4.setOrientation(LinearLayout.HORIZONTAL);
    // The button row spans the full width so the two weighted buttons below split all of it.
    h4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    h4.setPadding(10, 3, 10, 3);

    Button okButton = new Button(context);
    okButton.setTag("user:ok");
    okButton.setText(EPLocal.getString(82));
    okButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    okButton.setOnClickListener(listener);

    Button cancelButton = new Button(context);
    cancelButton.setTag("user:cancel");
    cancelButton.setText(EPLocal.getString(13));
    cancelButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    cancelButton.setOnClickListener(listener);

    // Both buttons get weight 1 with the same params object, so they share the row width equally;
    // Cancel is added first and so sits on the left.
    LinearLayout.LayoutParams buttonWeight = new LinearLayout.LayoutParams(
    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    buttonWeight.weight = 1;
    h4.addView(cancelButton, buttonWeight);
    h4.addView(okButton, buttonWeight);

    verLayout.addView(h4);

    return verLayout;
  }

  /**
   * Overload with no download handler; passes null through to the full version.
   */
  public static View CreateExhibitorPreviewView(Context context, String img, String title, String location, boolean bNote, boolean bLike){
      return CreateExhibitorPreviewView(context, null, img, title, location, bNote, bLike);
  }    
    
  /**
   * Sets up a DefinesStandardMediaView for an exhibitor row: background colour from the defines,
   * an icon that falls back to "default_expo", an accessory arrow, optional title and location,
   * and note and like flags. The handler, which may be null, is passed to the builder.
   */
  public static View CreateExhibitorPreviewView(Context context, DownloadLibraryItem.DownloadLibraryHandler handler, String img, String title, String location, boolean bNote, boolean bLike)
  {
    DefinesStandardMediaView titleView = new DefinesStandardMediaView(handler);

    // The colour string comes from the app defines; Color.parseColor throws
    // IllegalArgumentException if it is not a colour it understands, and no catch is present here.
    String bgColor = App.data().defines().EP_BACKGROUND_COLOR;
    titleView.SetBackgroundColor(Color.parseColor(bgColor));
    
    titleView.setStoreImages(true);
    titleView.SetDefaultIconImage("default_expo");
    titleView.SetIconImage(img);
    // Only an opaque black background (0xff000000) gets the rounded corner background image; any
    // other colour, including black with a different alpha, keeps the plain colour.
    if(Color.parseColor(bgColor) == 0xff000000)
    {
      titleView.SetBgImg("default_roundedcornerbg");
    }
    titleView.ShowAccessory(true);
    titleView.SetBackgroundBack();

    // A null title or location is skipped, so the builder keeps its own default for that text.
    if(title != null) titleView.SetTitle(title);
    if(location != null) titleView.SetSubTitle(location);    

    titleView.SetSubTitleColor(Color.GRAY);

    titleView.SetNote(bNote);
    titleView.SetLike(bLike);

    return titleView.BuildView(context);
  }

  /**
   * Adds an 18dp icon to the end of the given layout and tags it with name so it can be found
   * later with findViewWithTag. Hidden icons use INVISIBLE rather than GONE, so they still take
   * their space and the neighbouring icons do not shift when one is toggled.
   */
  public static ImageView AddMiniIcon(Context context, LinearLayout layout, String imageName, String name, boolean visible)
  {
    ImageView iv = new ImageView(context);
    iv.setTag(name);
    if(visible == true) iv.setVisibility(View.VISIBLE);
    else iv.setVisibility(View.INVISIBLE);

    LayoutParams imageparams = new LayoutParams(EPUtility.DP(18), EPUtility.DP(18));

    iv.setLayoutParams(imageparams);
    // CENTER_INSIDE shrinks larger bitmaps to fit the 18dp box but never enlarges small ones.
    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    iv.setBackgroundColor(0);
    iv.setPadding(0, EPUtility.DP(3), EPUtility.DP(3), 0);

    iv.setImageBitmap(FilesUtil.getBitmap(imageName));
    layout.addView(iv);

    return iv;
  }

  /**
   * Overload that passes id 0, which leaves the image view without an explicit id.
   */
  public static void AddAbsoluteBitmap(Context context, RelativeLayout relLayout, String bitmapName, String tagName, int xOffset, int yOffset, boolean bJustifyRight, int width, int height, int alpha, boolean visible){
      AddAbsoluteBitmap(context, relLayout, bitmapName, tagName, xOffset, yOffset, bJustifyRight, width, height, alpha,visible, 0);
  }
  /**
   * Places a bitmap at an offset inside a full-size wrapper added to relLayout. The offset becomes
   * padding and is also added to the view size, so the visible image area stays width by height:
   * for example width 40 and xOffset 10 give a 50-pixel-wide view with 10 pixels of padding. With
   * bJustifyRight the wrapper aligns its child right and the horizontal padding moves to the right
   * side, so xOffset is then measured from the right edge.
   */
  public static void AddAbsoluteBitmap(Context context, RelativeLayout relLayout, String bitmapName, String tagName, int xOffset, int yOffset, boolean bJustifyRight, int width, int height, int alpha, boolean visible, int id)
  {
      
    LinearLayout imageLayout = new LinearLayout(context);
    // The wrapper fills the relative layout so its gravity can push the image to either edge.
    imageLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    if(bJustifyRight)
    {
      imageLayout.setGravity(Gravity.RIGHT);
    }

    // Each call adds its own wrapper to relLayout, so several bitmaps stack over each other in
    // call order.
    relLayout.addView(imageLayout);

    ImageView iv = new ImageView(context);
    iv.setBackgroundColor(0);
    iv.setTag(tagName);
    // Only a non-zero id is applied.
    if(id != 0)
        iv.setId(id);
    // Unlike AddMiniIcon, a hidden bitmap here is GONE and takes no space.
    if(visible) iv.setVisibility(View.VISIBLE);
    else iv.setVisibility(View.GONE);

    LayoutParams iparams = new LayoutParams(width+ xOffset, height + yOffset);
    iv.setLayoutParams(iparams);
    // FIT_CENTER scales the bitmap up or down to fit the width by height area while keeping its
    // aspect ratio.
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

    if(bJustifyRight)
    {
        iv.setPadding(0, yOffset, xOffset, 0);
    }
    else iv.setPadding(xOffset, yOffset, 0, 0);

    iv.setImageBitmap(FilesUtil.getBitmap(bitmapName));

    // ImageView.setAlpha(int) takes 0 (transparent) to 255 (opaque).
    iv.setAlpha(alpha);

    imageLayout.addView(iv);
  }

  /**
   * Builds an exhibitor row from a DefinesTitleSubTitleView with a disclosure arrow on the right
   * and small note and star icons near the top right. The icons are positioned by giving them a
   * full-width view and a large left padding derived from the screen width, rather than by layout
   * rules.
   */
  public static View CreateExhibitorTextView(Context context, String title, String subTitle, boolean bNote, boolean bLike)
  {
    DisplayMetrics m = context.getResources().getDisplayMetrics();

    int widthPixels = (int)m.widthPixels;

    // The title block is 80dp high, so the row height follows from it.
    int heightDP = EPUtility.DP(80);

    RelativeLayout relLayout = new RelativeLayout(context);
    // Fully transparent background, so whatever lies behind the row shows through.
    relLayout.setBackgroundColor(0x00000000);

    DefinesTitleSubTitleView titleView = new DefinesTitleSubTitleView();
    titleView.SetGravity(Gravity.CENTER);
    titleView.SetTitle(title);
    titleView.SetSubTitle(subTitle);
    titleView.SetSubtitleColor(Color.GRAY);
    titleView.SetHeight(heightDP);

    relLayout.addView(titleView.BuildView(context));

    AddCarrotIv(context, relLayout);

    // note
    int xPadding = EPUtility.DP(3);
    int yPadding = EPUtility.DP(16);
    ImageView iv_note = new ImageView(context);
    iv_note.setBackgroundColor(0);
    // Each icon view is full width and 16dp high; the bitmap ends up near the right edge only
    // because of the left padding below.
    iv_note.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, yPadding));
    // Left padding is the screen width minus 20dp: for example with a 1080-pixel screen and DP(20)
    // giving 60 pixels, the note icon starts at pixel 1020.
    iv_note.setPadding((widthPixels - EPUtility.DP(20)), xPadding, 0, 0);

    iv_note.setImageBitmap(FilesUtil.getBitmap("mini_note@2x"));

    // INVISIBLE keeps the icon view in the layout so the flag can be toggled without rebuilding
    // the row.
    if(bNote) iv_note.setVisibility(View.VISIBLE);
    else iv_note.setVisibility(View.INVISIBLE);

    relLayout.addView(iv_note);

    // star
    ImageView iv_star = new ImageView(context);
    iv_star.setBackgroundColor(0);
    iv_star.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, yPadding));
    // The star is placed 55dp from the right edge, to the left of the note icon at 20dp.
    iv_star.setPadding((widthPixels - EPUtility.DP(55)), xPadding, 0, 0);

    iv_star.setImageBitmap(FilesUtil.getBitmap("mini_star@2x"));

    if(bLike) iv_star.setVisibility(View.VISIBLE);
    else iv_star.setVisibility(View.INVISIBLE);

    relLayout.addView(iv_star);

    return relLayout;
  }

  /**
   * Stacks a banner with the title and no icon or count over a TrackBannerItemView that shows the
   * subtitle with its given text and background colours.
   */
  public static View CreateIconBannerWithSubBannerCellView(Context context, String title, String subTitle)
  {
    View topView = CreateIconBannerCellView(context, null, title, "");
  	TrackBannerItemView subView = new TrackBannerItemView(context, subTitle, "#555555", "#B3FFFFFF", false);
  	
    LinearLayout linLayout = new LinearLayout(context);
    linLayout.setOrientation(LinearLayout.VERTICAL);
    linLayout.addView(topView);
    linLayout.addView(subView);
    
    return linLayout;
  }
    
    
  /**
   * Overload with an empty count, which adds no count label.
   */
  public static View CreateIconBannerCellView(Context context, String img, String title)
  {
    return CreateIconBannerCellView(context, img, title, "");
  }    

  /**
   * Builds a 30dp banner row in the defines' banner colour with an optional asset icon, a white
   * title and an optional count text aligned to the right edge. The row gets AbsListView layout
   * params, so it can be returned directly from a list adapter.
   */
  public static View CreateIconBannerCellView(Context context, String img, String title, String count)
  {
    int heightDP = EPUtility.DP(30);

    RelativeLayout relLayout = new RelativeLayout(context);
    // A RelativeLayout created a moment ago has no layout params yet, so the else branch sets
    // list-row params with the 30dp height.
    ViewGroup.LayoutParams params = relLayout.getLayoutParams();
    if(params != null)
    {
      params.height = heightDP;
      params.width = ViewGroup.LayoutParams.FILL_PARENT;
      relLayout.setLayoutParams(params);
    }
    else
    {
      relLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, heightDP));
    }

    relLayout.setBackgroundColor(App.data().defines().BANNER_COLOR);

    LinearLayout linLayout = new LinearLayout(context);
    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    linLayout.setLayoutParams(lp);

    linLayout.setOrientation(LinearLayout.HORIZONTAL);
    linLayout.setGravity(Gravity.CENTER_VERTICAL);

    // A null or empty img adds no icon, and the title then starts at the left padding.
    if(img != null && !img.equals(""))
    {
        ImageView iv = new ImageView(context);

        // Minimum width and height both 30dp, so the icon area stays square and as tall as the
        // banner.
        iv.setMinimumHeight(heightDP);
        iv.setMinimumWidth(heightDP);

        iv.setPadding(EPUtility.DP(10), EPUtility.DP(1), EPUtility.DP(5), 0);

        String icon = "images/" + img + "@2x.png";
        addImageToImageView(iv, icon);

        linLayout.addView(iv);
    }

    TextView tv = new TextView(context);
    // Left padding comes from the StandardLeftPadding dimension resource, so it matches other rows
    // that use that dimension.
    tv.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.StandardLeftPadding), 0, EPUtility.DP(5), 0);
    tv.setTextColor(Color.WHITE);
    if(EPUtility.useHighDensity())
        tv.setTextSize(15);
    else
        tv.setTextSize(15);

    // The light sans-serif family is requested by name; if the device lacks it, Typeface.create
    // falls back to a default face.
    tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

    tv.setText(title);

    linLayout.addView(tv);


    // count must be non-null; an empty string means no count label is added.
    if(!count.equals(""))
    {
        TextView cv = new TextView(context);
        // The count view fills the rest of the row and right-aligns its text, which puts the
        // number at the right edge after the title.
        cv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        cv.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        cv.setPadding(EPUtility.DP(5), EPUtility.DP(1), EPUtility.DP(10), 0);

        cv.setTextColor(Color.WHITE);
        // The count text is 11sp on high-density devices and 13sp otherwise.
        if(EPUtility.useHighDensity())    
            cv.setTextSize(11);
        else
            cv.setTextSize(13);

        cv.setText(count);

        linLayout.addView(cv);
    }
    
    relLayout.addView(linLayout);

    return relLayout;
  }

  /**
   * Builds a 55dp row with an asset image, a black 20sp title and, when bCarrot is true, a
   * disclosure arrow aligned to the right edge. img is passed to addImageToImageView as a full
   * asset path, unlike CreateIconBannerCellView, which builds the path from a short name.
   */
  public static View CreateIconTitleCellView(Context context, String img, String title, boolean bCarrot)
  {
    RelativeLayout relLayout = new RelativeLayout(context);
    ViewGroup.LayoutParams params = relLayout.getLayoutParams();
    if(params != null)
    {
      int heightDP = EPUtility.DP(55);
      params.width = ViewGroup.LayoutParams.FILL_PARENT;
      relLayout.setLayoutParams(params);
    }
    else
    {
      int heightDP = EPUtility.DP(55);
      // Layout params are AbsListView ones so the row can be used as a list item.
      relLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, heightDP));
    }

    ImageView iv2 = new ImageView(context);
    iv2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    iv2.setAlpha(100);

    LinearLayout linLayout = new LinearLayout(context);
    linLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    linLayout.setOrientation(LinearLayout.HORIZONTAL);
    linLayout.setGravity(Gravity.CENTER_VERTICAL);

    ImageView iv = new ImageView(context);
    // Padding on the icon and title is in raw pixels, not dp.
    iv.setPadding(10, 10, 10, 10);

    // If the asset cannot be decoded, the image view stays empty and the title moves left into its
    // space.
    addImageToImageView(iv, img);

    TextView tv = new TextView(context);
    tv.setPadding(10, 10, 10, 10);
    tv.setTextColor(Color.BLACK);
    tv.setTextSize(20);

    tv.setText(title);

    linLayout.addView(iv);
    linLayout.addView(tv);

    if(bCarrot)
    {
      // disclosure arrow on the right
      ImageView carrotIv = new ImageView(context);
      carrotIv.setBackgroundColor(0);
      carrotIv.setMinimumHeight(EPUtility.DP(16));
      carrotIv.setMinimumWidth(EPUtility.DP(16));
      carrotIv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));

      // The arrow is as tall as the row so its bitmap is centred vertically within it.
      RelativeLayout.LayoutParams carrotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
      carrotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 15);
      relLayout.addView(carrotIv, carrotParams);
    }

    // The overlay image is added after the arrow and before the content row, so the content draws
    // on top of both.
    relLayout.addView(iv2);
    relLayout.addView(linLayout);

    return relLayout;
  }

  /**
   * Adds the disclosure arrow to relLayout, vertically centred and aligned to the right edge, and
   * returns it so the caller can hide it or change its image later. Padding is 10dp on the left,
   * top and bottom but none on the right, so the bitmap sits against the edge.
   */
  public static ImageView AddCarrotIv(Context context, RelativeLayout relLayout)
  {
    int paddingDP = EPUtility.DP(10);
    ImageView carrotIv = new ImageView(context);
    carrotIv.setBackgroundColor(0);
    carrotIv.setMinimumHeight(EPUtility.DP(16));
    carrotIv.setMinimumWidth(EPUtility.DP(16));
    carrotIv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));

    carrotIv.setPadding(paddingDP, paddingDP, 0, paddingDP);

    RelativeLayout.LayoutParams carrotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    carrotParams.addRule(RelativeLayout.CENTER_VERTICAL);
    carrotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    relLayout.addView(carrotIv, carrotParams);

    return carrotIv;
  }

  /**
   * Builds a full session row with profile icons shown and no cell handler.
   */
  public static View CreateSessionCellView(Activity activity, AgendaData agendaData, boolean bDarkBg) {
    DefinesView definesView = CreateDefinesSessionCellView(agendaData, bDarkBg, true, null);
    return definesView.BuildView(activity);
  }

  public static DefinesView CreateDefinesSessionCellView(AgendaData agendaData, boolean bDarkBg, boolean bShowIcons, DefinesCellViewHandler handler)
  {
    String imgPath = "";

    DisplayMetrics metrics = App.getAppContext().getResources().getDisplayMetrics();

    CategoriesXml catXml = App.getManifest().getCategoriesXml();

    DefinesSessionCellView cellView = new DefinesSessionCellView(handler);

    String timeStart = EPUtility.GetLocalizedTime2(agendaData.GetStart());
    String timeEnd = EPUtility.GetLocalizedTime2(agendaData.GetStop());
    String location = agendaData.GetLocation();
    String title = agendaData.GetTitle();

    // Newlines are turned into spaces so a multi-line title shows as one line, and a null title
    // becomes an empty string.
    if(title != null) title = title.replace("\n", " ");
    else title = "";



    String date = EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
    String img = "event_images/";
    String type = agendaData.GetCategory();
    if(catXml != null)
    {
      // The loop bound comes from getNumSubItems(0) while elements are read with GetElement(idx);
      // both are expected to describe the same list.
      int num = catXml.getNumSubItems(0);

      for(int idx = 0; idx < num; ++idx)
      {
        NorbeRaElement elem1 = catXml.GetElement(idx);

        if(type != null && type.equals(elem1.GetAttribute("s")))
        {
          // Densities above 160 dpi, the baseline density, use the @2x image; 160 dpi and below
          // use the plain one.
          if(metrics.densityDpi > 160)
          {
            img += "cat_bg_" + elem1.GetAttribute("id") + "@2x.png";
          }
          else
          {
            img += "cat_bg_" + elem1.GetAttribute("id") + ".png";
          }

          imgPath = App.data().getDownloadLibraryManager().getEventImagePath(img);
          // Only the first matching category is used.
          break;
        }
      }
    }

    String subSessionText = "";
    String imgSub = "event_images/cat_bg_subsession@2x.png";
    // The subsession background always uses the @2x image, whatever the screen density.
    String imgPathSub = App.data().getDownloadLibraryManager().getEventImagePath(imgSub);

    // add mini icons
    UserProfileItem item;
    boolean bNote = false, bSchedule = false, bLike = false, bCredit = false;

    // When bShowIcons is false, the profile is not read and all four flags stay false.
    if(bShowIcons)
    {
      item = App.data().getUserProfile().GetItem("agenda", "note", agendaData.GetId());
      if(item != null)
      {
        // A note counts only if a stored value exists and is not empty; an item that is present
        // with an empty value leaves bNote false.
        if(item.GetVal().equals("") == false) bNote = true;
        else bNote = false;
      }

      // Schedule, like and credit are set by the presence of a profile item alone, with no check
      // of its value.
      bSchedule = App.data().getUserProfile().ItemExists("agenda", "schedule", agendaData.GetId());
      bLike = App.data().getUserProfile().ItemExists("agenda", "like", agendaData.GetId());
      bCredit = App.data().getUserProfile().ItemExists("agenda", "credit", agendaData.GetId());
    }


    cellView.SetParameters(title, date, location, timeStart, timeEnd, img, imgSub, subSessionText, bCredit, bSchedule, bNote, bLike, bDarkBg);

    cellView.SetImgPath(imgPath);
    cellView.SetImgPathSub(imgPathSub);

    return cellView;
  }

  /**
   * Refreshes a session row that was built earlier, using the same category image lookup as
   * CreateDefinesSessionCellView but writing each value into v through the static
   * DefinesSessionCellView setters. Unlike the Create path, the profile flags are always read, the
   * location slot can show speakers, and the subsession marker and an "Item Removed" title are
   * handled here.
   */
  public static View FillSessionCellView(View v, AgendaData agendaData, boolean bDarkBg)
  {
    String imgPath = "";

    DisplayMetrics metrics = App.getAppContext().getResources().getDisplayMetrics();
    CategoriesXml catXml = App.getManifest().getCategoriesXml();

    String timeStart = EPUtility.GetLocalizedTime2(agendaData.GetStart());
    String timeEnd = EPUtility.GetLocalizedTime2(agendaData.GetStop());
    String title = agendaData.GetTitle();
    // A null title stays null here, unlike in CreateDefinesSessionCellView, and is passed on as
    // is.
    if(title != null) title = title.replace("\n", " ");
    String location = "";

    // When the define SESSION_CELL_SPEAKER is "true", the location slot shows the session's
    // speakers instead of its location; if the speakers table is missing, it stays empty.
    if(App.data().getDefine("SESSION_CELL_SPEAKER").equals("true"))   //Speaker
    {
        SpeakerTable speakerTable = (SpeakerTable)App.data().getTable("speakers");
    
        if(speakerTable != null)
        {
          location = speakerTable.GetSpeakersStringForSession(agendaData);
        }    
    }
    else
        location = agendaData.GetLocation();
    
    
    String date = EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
    String img = "event_images/";
    String type = agendaData.GetCategory();
    // Without category XML num stays 0, so the lookup loop does not run and imgPath stays empty.
    int num = 0;
    int idx;

    if(catXml != null)
    {
      num = catXml.getNumSubItems(0);
    }

    for(idx = 0; idx < num; ++idx)
    {
      NorbeRaElement elem1 = catXml.GetElement(idx);

      // Same rule as the Create path: the first category whose "s" attribute equals the session
      // category gives the image id.
      if(type != null && type.equals(elem1.GetAttribute("s")))
      {
        if(metrics.densityDpi > 160)
        {
          img += "cat_bg_" + elem1.GetAttribute("id") + "@2x.png";
        }
        else
        {
          img += "cat_bg_" + elem1.GetAttribute("id") + ".png";
        }

        imgPath = App.data().getDownloadLibraryManager().getEventImagePath(img);
        break;
      }
    }



    // add mini icons
    boolean bNote = false, bSchedule = false, bLike = false, bCredit = false;

    // Same rule as in CreateDefinesSessionCellView: a note counts only when its stored value is
    // not empty.
    UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "note", agendaData.GetId());
    if(item != null)
    {
      if(item.GetVal().equals("") == false) bNote = true;
      else bNote = false;
    }

    bSchedule = App.data().getUserProfile().ItemExists("agenda", "schedule", agendaData.GetId());
    bLike = App.data().getUserProfile().ItemExists("agenda", "like", agendaData.GetId());
    bCredit = App.data().getUserProfile().ItemExists("agenda", "credit", agendaData.GetId());

    // A session with a null or empty id is shown with the title "Item Removed" instead of its own
    // title.
    if(agendaData.GetId() == null || agendaData.GetId().length() == 0) DefinesSessionCellView.SetTitle(v, "Item Removed");
    else  DefinesSessionCellView.SetTitle(v, title);
    DefinesSessionCellView.SetDate(v, date, timeStart, timeEnd);
    DefinesSessionCellView.SetLocation(v, location);
    DefinesSessionCellView.SetMiniIcon(v, bCredit, "credit");
    DefinesSessionCellView.SetMiniIcon(v, bSchedule, "schedule");
    DefinesSessionCellView.SetMiniIcon(v, bNote, "note");
    DefinesSessionCellView.SetMiniIcon(v, bLike, "like");
    DefinesSessionCellView.SetDarkBg(v, bDarkBg);

    // subsession marker only for sessions with a parent
    if(agendaData.GetParentId() != null && !agendaData.GetParentId().equals("")) DefinesSessionCellView.SetSubsessionShow(v, true);
    else DefinesSessionCellView.SetSubsessionShow(v, false);
    
    // Both the resolved download path and the relative image name are passed to the cell.
    DefinesSessionCellView.SetImagePath(v, imgPath, img);

    return v;
  }

  /**
   * Maps a view name from configuration to a new builder object. An unknown name is logged, shown
   * to the user as a short toast and returns null, so callers must check the result; name itself
   * must be non-null.
   */
  public static DefinesView CreateDefinesView(Activity activity, String name)
  {
    DefinesView definesView = null;
    if(name.equals("ListView"))
    {
      definesView = new DefinesListView();
    }
    else if(name.equals("GalleryView"))
    {
      definesView = new DefinesGalleryView();
    }
    else if(name.equals("ScrollView"))
    {
      definesView = new DefinesScrollView();
    }
    else if(name.equals("ExpListView"))
    {
      definesView = new DefinesExpListView();
    }
    else if(name.equals("BasicView"))
    {
      definesView = new DefinesBasicView();
    }
    else if(name.equals("BasicListView"))
    {
      definesView = new DefinesBasicListView();
    }
    else if(name.equals("WebView"))
    {
      definesView = new DefinesWebView(activity);
    }
    else
    {
      LogUtil.i(TAG, "Undefined view in CreateView: " + name);
      Toast.makeText(activity, "Undefined view in CreateView: " + name, Toast.LENGTH_SHORT).show();
    }

    return definesView;
  }

  /**
   * Picks a cell builder from typeName and returns the built view. A null typeName returns null;
   * an unknown non-null type falls back to an image cell showing "ep_map". Most types use icon
   * (when not empty) for the row image and name and desc for title and subtitle, while url carries
   * the type's own key: a YouTube URL, an ISBN for "amazon" and "book", or the xpub address.
   */
  public static View CreateMediaCell(Activity activity, String icon, String typeName, String img, String url, String name, String desc, int colorVal, boolean store, boolean bLike, boolean bNote, DefinesImageView.DefinesImageViewHandler handler, DownloadLibraryItem.DownloadLibraryHandler downloadHandler)
  {
    View view;

    if(typeName != null)
    {
      // Ad cells with an image wrap the image in an 80dp-high centred row tinted with colorVal;
      // without an image the row is whatever the image builder produces unconfigured.
      if(typeName.equals("ad"))
      {
        LinearLayout layout = new LinearLayout(activity);
        // view starts as the wrapper layout and is replaced by the builder's view in the no-image
        // branch.
        view = layout;
        DefinesImageView cellView = new DefinesImageView(handler);
        if(img != null)
        {
          layout.setBackgroundColor(colorVal);
          cellView.SetBackgroundColor(colorVal);
          cellView.SetImage(img);
          // The image is scaled to the 80dp row height through the builder's custom scaling.
          cellView.SetCustomScaling(EPUtility.DP(80));
          View v = cellView.BuildView2(activity);
          layout.setOrientation(LinearLayout.HORIZONTAL);
          layout.setGravity(Gravity.CENTER);
          layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, EPUtility.DP(80)));
          layout.addView(v);
        }
        else
        {
          view = cellView.BuildView(activity);
        }
      }
      else if(typeName.equals("youtube"))
      {
        DefinesYouTubeView cellView = new DefinesYouTubeView();
        // A null or empty icon leaves the builder with its default icon "icon_youtube", set below.
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetURL(url);
        cellView.setStoreImages(store);
        cellView.SetDefaultIconImage("icon_youtube");
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        cellView.SetLike(bLike);
        cellView.SetNote(bNote);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("alert"))
      {
        DefinesAlertCellView cellView = new DefinesAlertCellView();

        String html = desc;
        cellView.SetTitle(name);

        // desc must be non-null. The non-greedy pattern removes each tag from "<" to the nearest
        // ">", so "<b>Hi</b> there" becomes "Hi there".
        html = html.replaceAll("\\<.*?>","");
        cellView.SetMessage(html);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("message"))
      {
        DefinesMessageCellView cellView = new DefinesMessageCellView();
        String html = desc;
        cellView.SetTitle(name);

        // Message cells strip tags the same way as alert cells before showing the text.
        html = html.replaceAll("\\<.*?>","");
        cellView.SetMessage(html);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("amazon"))
      {
        DefinesAmazonView cellView = new DefinesAmazonView();
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.setStoreImages(store);
        // For "amazon" cells the url field holds the ISBN.
        cellView.SetISBN(url);
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("book"))
      {
        DefinesBookView cellView = new DefinesBookView();
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.setStoreImages(store);
        // "book" cells read the ISBN from url the same way as "amazon" cells.
        cellView.SetISBN(url);
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("xpub"))
      {
        // For xpub cells the icon is the publication's first slide when that file is already
        // downloaded; otherwise the builder gets the xpub URL to load the image from.
        DefinesXpubView cellView = new DefinesXpubView(downloadHandler);

        // use the first slide as icon when it is already downloaded
        DownloadLibrary library = App.data().getDownloadLibraryManager().getDownloadLibrary();
        // The publication is looked up in the download library by its URL.
        DownloadLibraryItem item = library.GetItem(url);

        if(item != null && item.GetType() == "xpub")
        {
          // The publication item is itself a library, so the first slide is looked up inside it by
          // the path url + "/OEBPS/images/slide1.jpg".
          DownloadLibraryItem item2 = ((DownloadLibrary) item).GetItem(url + "/OEBPS/images/slide1.jpg");

          // GetLocal true means the slide is already on disk, so its file path can be used
          // directly as the icon.
          if(item2 != null && item2.GetLocal() == true)
          {
            cellView.SetIconImage(item2.GetFilePath());
          }
          else
          {
            LogUtil.i(TAG, "Unable to get item for xpub: " + url + "/OEBPS/images/slide1.jpg");
            cellView.setStoreImages(store);
            cellView.SetXpubURL(url);
          }
        }
        else
        {
          cellView.setStoreImages(store);
          cellView.SetXpubURL(url);
        }
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        cellView.SetLike(bLike);
        cellView.SetNote(bNote);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("video"))
      {
        DefinesVideoView cellView = new DefinesVideoView(activity);
        cellView.setStoreImages(store);
        // Video cells show img as a background image; name, desc, like and note are not used for
        // them.
        cellView.SetBackgroundImage(activity, img);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("pdf"))
      {
        DefinesPdfView cellView = new DefinesPdfView();
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        // PDF cells fall back to the "icon_pdf" image when no icon is given.
        cellView.SetDefaultIconImage("icon_pdf");
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        cellView.SetLike(bLike);
        cellView.SetNote(bNote);
        view = cellView.BuildView(activity);
      }    
      else if(typeName.equals("html"))
      {
        // "html" cells use the evaluation builder with "icon_url" as the default image.
        DefinesEvaluationView cellView = new DefinesEvaluationView();
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetDefaultIconImage("icon_url");
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        cellView.SetLike(bLike);
        cellView.SetNote(bNote);
        view = cellView.BuildView(activity);
      }    
      else if(typeName.equals("cache/html"))
      {
        // "cache/html" cells use the paper builder and show no like or note flags.
        DefinesPaperView cellView = new DefinesPaperView();
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetDefaultIconImage("icon_url");
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("ext/html"))
      {
        // "ext/html" cells use the recording builder with "icon_exthtml" as the default image.
        DefinesRecordingCellView cellView = new DefinesRecordingCellView();
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetDefaultIconImage("icon_exthtml");
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetTitle(name);
        cellView.SetSubTitle(desc);
        cellView.SetLike(bLike);
        cellView.SetNote(bNote);
        view = cellView.BuildView(activity);
      }
      else if(typeName.equals("int/html"))
      {
        // "int/html" cells use the evaluation builder with "icon_paper" as the default image and
        // no subtitle.
        DefinesEvaluationView cellView = new DefinesEvaluationView();
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetDefaultIconImage("icon_paper");
        if(icon != null && !icon.equals("")) cellView.SetIconImage(icon);
        cellView.SetTitle(name);
        cellView.SetLike(bLike);
        cellView.SetNote(bNote);
        view = cellView.BuildView(activity);
      }

      else
      {
        // Any other type gets an image cell showing "ep_map".
        DefinesImageView cellView = new DefinesImageView();
        cellView.SetImage("ep_map");
        view = cellView.BuildView2(activity);
      }
    }
    else
    {
      view = null;
    }

    return view;
  }

  /**
   * Builds an ad row: a full-width wrapper dpHeight high in the given colour, with an EPImageView
   * of dpWidth by dpHeight centred in it that loads img and reports to handler. Both sizes go
   * straight into LayoutParams, which take pixels, so callers pass values already converted.
   */
  public static View CreateAdCell(Context context, String img, int color, int dpWidth, int dpHeight, EPImageView.Interface handler)
  {
    LinearLayout imageWrapper = new LinearLayout(context);
    imageWrapper.setGravity(Gravity.CENTER);
    imageWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, dpHeight));
    imageWrapper.setBackgroundColor(color);

    EPImageView adIv = new EPImageView(context, handler);
    adIv.loadImage(img);
    adIv.setLayoutParams(new LayoutParams(dpWidth, dpHeight));
    adIv.setBackgroundColor(color);

    imageWrapper.addView(adIv);

    return imageWrapper;
  }

  /**
   * Overload with no like or note flags and no handlers.
   */
  public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean store)
  {
      return CreateMediaCell(activity, mediaData, store, null, null);
  }
      
  /**
   * Overload with like and note off.
   */
  public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean store, DefinesImageView.DefinesImageViewHandler handler, DownloadLibraryItem.DownloadLibraryHandler downloadHandler)
  {
    return CreateMediaCell(activity, mediaData, store, false, false, handler, downloadHandler);
  }
  
  /**
   * Overload without a download handler.
   */
  public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean store, boolean bLike, boolean bNote, DefinesImageView.DefinesImageViewHandler handler)
  {
        return CreateMediaCell(activity, mediaData, store, bLike, bNote, handler, null);
  }
          
  /**
   * Turns a MediaData into the arguments of the type-based CreateMediaCell, parsing its colour
   * string first.
   */
  public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean store, boolean bLike, boolean bNote, DefinesImageView.DefinesImageViewHandler handler, DownloadLibraryItem.DownloadLibraryHandler downloadHandler)
  {
    // Default when no colour is given: white with alpha 0x0f out of 0xff, which is almost fully
    // transparent.
    int colorVal = 0x0fffffff;
    String color = mediaData.GetColor();
    int widthDP = mediaData.GetWidth();
    int heightDP = EPUtility.DP(80);
    if(color != null && !color.equals(""))
    {
      // colours may be given without the leading '#'
      if(!color.startsWith("#"))
      {
        // For example "ff8800" becomes "#ff8800" before parsing.
        color = "#" + color;
      }
      try
      {
        colorVal =  Color.parseColor(color);
      }
      catch(IllegalArgumentException exc)
      {
        LogUtil.i(TAG, "IllegalArgumentException: " + exc.getLocalizedMessage());
        // A colour string that still cannot be parsed becomes opaque white instead of failing the
        // cell.
        colorVal = Color.WHITE;
      }
    }

    return CreateMediaCell(activity, mediaData.GetIcon(), mediaData.GetType(), mediaData.GetImg(), mediaData.GetURL(), mediaData.GetName(), mediaData.GetDesc(), colorVal, store, bLike, bNote, handler, downloadHandler);
  }

  /**
   * Builds an empty group header row; FillGroupView writes its title and count later.
   */
  public static View CreateGroupView(Context context)
  {
    DefinesGroupView groupItemView = new DefinesGroupView();
    return groupItemView.BuildView(context);
  }

  public static View FillGroupView(Context context, View v, String title)
  {
    // Overload with an empty count.
    return FillGroupView(context, v, title, "");
  }    
  
  /**
   * A fresh builder carries the title and count and writes them into the tagged children of v, so
   * v must come from CreateGroupView.
   */
  public static View FillGroupView(Context context, View v, String title, String count)
  {
    DefinesGroupView groupItemView = new DefinesGroupView();
    groupItemView.SetTitle(title);
    groupItemView.SetCount(count);
    return groupItemView.BuildViewFromTags(context, v);
  }

  public static View CreateGroupViewNoArrow(Context context)
  {
    DefinesGroupView groupItemView = new DefinesGroupView();
    // Same as CreateGroupView but with the group indicator hidden.
    groupItemView.SetHideIndicator();
    return groupItemView.BuildView(context);
  }

  public static View FillGroupViewNoArrow(Context context, View v, String title)
  {
    // Only the title is written; the count is left as it is in v.
    DefinesGroupView groupItemView = new DefinesGroupView();
    groupItemView.SetTitle(title);
    return groupItemView.BuildViewFromTags(context, v);
  }
  public static View CreateIssueItemView(Context context)
  {
    // Builds an empty issue row; FillIssueItemView writes its values.
    DefinesIssueItemView issueItemView = new DefinesIssueItemView();
    return issueItemView.BuildView(context);
  }

  public static View FillIssueItemView(Context context, View v, String img, String title, String numItems, boolean bLike, boolean bNote)
  {
    // Writes title, icon, like and note flags, the accessory arrow and the article count into a
    // row built by CreateIssueItemView.
    DefinesIssueItemView issueItemView = new DefinesIssueItemView();
    issueItemView.SetTitle(title);
    issueItemView.SetIconImage(img);
    issueItemView.SetLike(bLike);
    issueItemView.SetNote(bNote);
    issueItemView.ShowAccessory(true);
    issueItemView.SetArticleCount(numItems);

    return issueItemView.BuildViewFromTags(context, v);
  }

  public static View CreateMediaIntHtmlItemView(Context context)
  {
    // Builds an empty media row; FillMediaIntHtmlItemView writes its values.
    DefinesIntHtmlItemView intHtmlItemView = new DefinesIntHtmlItemView();
    return intHtmlItemView.BuildView(context);
  }
        
  public static View FillMediaIntHtmlItemView(Context context, View v, MediaData mediaData, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded)
  {
    String type = mediaData.GetType();
    String title = mediaData.GetName();
    String url = mediaData.GetURL();
    String img = mediaData.GetImg();
    // The subtitle comes from the media item's third meta field.
    String subtitle = mediaData.GetMetaId3();
    // A subRightPad of -1 keeps the builder's own subtitle padding.
    return FillMediaIntHtmlItemView(context, v, type, title, subtitle, -1, url, img, bLike, bNote, bAuth, bDownloaded);
  }
  
  public static View FillMediaIntHtmlItemView(Context context, View v, MediaData mediaData, int subRightPad, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded)
  {
    String type = mediaData.GetType();
    String title = mediaData.GetName();
    String url = mediaData.GetURL();
    String img = mediaData.GetImg();
    String subtitle = mediaData.GetMetaId3();    
    // Same as the overload above, but with a caller-chosen right padding for the subtitle.
    return FillMediaIntHtmlItemView(context, v, type, title, subtitle, subRightPad, url, img, bLike, bNote, bAuth, bDownloaded);
  }
  
  public static View FillMediaIntHtmlItemView(Context context, View v, String type, String title, String subtitle, int subRightPad, String url, String img, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded)
  {
    
    // Writes the values into a row built by CreateMediaIntHtmlItemView through a fresh builder and
    // the row's tags.
    DefinesIntHtmlItemView intHtmlItemView = new DefinesIntHtmlItemView();
    intHtmlItemView.SetTitle(title);
    intHtmlItemView.SetSubtitle(subtitle);
    intHtmlItemView.SetIconImage(img);
    intHtmlItemView.SetLike(bLike);
    intHtmlItemView.SetNote(bNote);
    intHtmlItemView.ShowAccessory(true);
    intHtmlItemView.SetDownloaded(bDownloaded);
    intHtmlItemView.SetAuth(bAuth);
    // Only a positive value overrides the subtitle's right padding; 0 or -1 keep the default.
    if(subRightPad > 0) intHtmlItemView.SetSubRightPad(subRightPad);
    
    return intHtmlItemView.BuildViewFromTags(context, v);
  }



  /**
   * Unlike the first variant this builds a complete new row each time instead of filling a
   * recycled one, and it shows no subtitle, like or note.
   */
  public static View CreateMediaIntHtmlItemView2(Context context, String type, String title, String url, String img, boolean bAuth, boolean bDownloaded)
  {
    DefinesIntHtmlItemView2 intHtmlItemView = new DefinesIntHtmlItemView2();
    intHtmlItemView.SetTitle(title);
    intHtmlItemView.SetIconImage(img);
    intHtmlItemView.ShowAccessory(true);
    intHtmlItemView.SetDownloaded(bDownloaded);
    intHtmlItemView.SetAuth(bAuth);

    return intHtmlItemView.BuildView(context);
  }


  /**
   * Builds an empty message row wired to the handler; the FillMessageItemView overloads write its
   * content.
   */
  public static View CreateMessageItemView(Context context, DefinesMessageItemViewHandler handler)
  {
    DefinesMessageItemView cellView = new DefinesMessageItemView(handler);
    return cellView.BuildView(context);
  }

  public static View FillMessageItemView(Context context, View v, MessageInfo messageInfo, DefinesMessageItemViewHandler handler)
  {
    // Overload with no height limit (-1), no link detection and no action sheet.
    return FillMessageItemView(context, v, messageInfo, -1, false, false, handler);
  }

  public static View FillMessageItemView(Context context, View v, MessageInfo messageInfo, boolean bLinkify, boolean bShowActionSheet, DefinesMessageItemViewHandler handler)
  {
    // Overload with no height limit.
    return FillMessageItemView(context, v, messageInfo, -1, bLinkify, bShowActionSheet, handler);
  }    
  
  /**
   * Turns the message timestamp, in seconds, into a short relative text by comparing minutes with
   * the current UTC time. For example, a message 7200 seconds old is 120 minutes old and shows "2h
   * ago", and one 4320 minutes old shows "3d ago". A timestamp of -1 shows a localized text
   * followed by " ...", -2 shows no time, and a timestamp in the future shows "0 m ago".
   */
  public static View FillMessageItemView(Context context, View v, MessageInfo messageInfo, int maxHeight, boolean bLinkify, boolean bShowActionSheet, DefinesMessageItemViewHandler handler)
  {
    String timeText;
    long minutes1 = Long.valueOf(messageInfo.GetTs()) / 60;
    // Both times are cut to whole minutes before subtracting, so the difference counts minute
    // boundaries crossed, not exact elapsed time.
    long minutes2 = EPTime.GetTimeSec(EPTime.LOC_UTC) / 60;

    long time = minutes2 - minutes1;

    if(messageInfo.GetTs() == -1)
    {
      timeText = EPLocal.getString(374) + " ...";
    }
    else if(time < 0)
    {
      timeText = "0 m ago";
    }
    else if(time < 60)
    {
      timeText = String.valueOf(time) + "m ago";
    }
    else if(time < 1440)
    {
      timeText = String.valueOf(time / 60) + "h ago";
    }
    else
    {
      timeText = String.valueOf(time / 1440) + "d ago";
    }

    // Checked after the chain above so it overrides whatever text was chosen for -2.
    if(messageInfo.GetTs() == -2) timeText = "";
    return FillMessageItemView(context, v, messageInfo.GetIcon(), messageInfo.GetName(), messageInfo.GetFirst(), messageInfo.GetLast(), timeText, messageInfo.GetMsg(), messageInfo.GetIndex(),  messageInfo.bIsMyMessage, bLinkify, bShowActionSheet, maxHeight, handler);
  }

  /**
   * Writes one message into a row built by CreateMessageItemView through a fresh builder and the
   * row's tags. The handler is set only when non-null, so a null handler leaves the builder
   * without one.
   */
  public static View FillMessageItemView(Context context, View v, String img, String name, String first, String last, String timeStamp, String message, int index, boolean bIsMyMessage, boolean bLinkify, boolean bShowActionSheet, int maxHeight, DefinesMessageItemViewHandler handler)
  {
    DefinesMessageItemView cellView = new DefinesMessageItemView();
    cellView.SetParameters(name, first, last, timeStamp, img, message, index, bIsMyMessage, bLinkify);
    cellView.ShowActionSheet(bShowActionSheet);

    if(handler != null)
    {
      cellView.SetHandler(handler);
    }

    return cellView.BuildViewFromTags(context, v);
  }

  /**
   * Decodes an asset into a drawable and puts it on iv; if the asset cannot be decoded iv is left
   * unchanged. setTargetDensity sets the screen density the drawable scales the bitmap for, and so
   * its drawn size: 240 is used on high-density devices above 240 dpi and 160 everywhere else, so
   * the same asset can appear at different sizes on different devices.
   */
  public static void addImageToImageView(ImageView iv, String img)
  {
    Resources res = App.getAppContext().getResources();
    Bitmap bmp = EPUtility.CreateBitampFromAssets(img);

    if(bmp != null)
    {
      BitmapDrawable drawable = new BitmapDrawable(res, bmp);
      if(EPUtility.useHighDensity() && EPUtility.getDensity() > 240) drawable.setTargetDensity(240);
      else drawable.setTargetDensity(160);
      iv.setImageDrawable(drawable);
    }
  }
}
