/*
 * Builds one message row for a chat-style list: an icon area (a downloaded picture or a letter
 * monogram), a header with the name and an action button, the message body, and a right-aligned
 * time. SetParameters or the setters fill the fields first. BuildView then creates the widget
 * tree, giving each child a fixed id. BuildViewFromTags binds the current fields onto any tree
 * built that way, finding children by id, so a recycled row can be refilled. Taps arrive in
 * onClick, which turns the tapped view's tag back into a row index for the handler.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesMessageItemView  extends DefinesView implements View.OnClickListener,
DownloadLibraryItem.DownloadLibraryHandler,
DefinesImageView.DefinesImageViewHandler {
	private static final String TAG = "DefinesMessageItemView";
	
	/**
	 * Fixed ids set on the children in BuildView, so BuildViewFromTags can find them with
	 * findViewById on any tree built the same way, including a recycled one.
	 */
	private static final int MONOGRAM_VIEW = 100;
	private static final int ICON_IMG_VIEW = 101;
	private static final int NAME_TEXT_VIEW = 102;
	private static final int TIME_TEXT_VIEW = 103;
	private static final int MESSAGETEXT_TEXT_VIEW = 104;
	private static final int HORIZONTAL_VIEW = 105;
	private static final int ACTION_IMG_VIEW = 106;
	/**
	 * Offset added to the row index when the index is stored as a view tag, and subtracted again
	 * in onClick. For index 3 the tag is 503, and 503 - 500 gives 3 back.
	 */
	private static final int ACTION_IMG_INDEX=500;
	private static final int ICON_LAYOUT_VIEW = 107;

	/**
	 * Icon name meaning the row has no picture: BuildViewFromTags then hides the monogram, the
	 * image and their container.
	 */
	private static final String NO_IMG_NAME="no_image";
	
	private int icon_w = EPUtility.DP(70);
	private int icon_h = EPUtility.DP(85);
	
	private ImageView iconIv = null;
	private String iconImg = "";
	private int defaultMessageImgRes = 0;
	private String defaultMessageImgStr = "";
	
	private DefinesMonogramView monogramView = null;
	private TextView messageTextTv = null;
	private LinearLayout horLayout = null;
	private LinearLayout vertLayout = null;
	
	private LinearLayout headerLayout = null;
	private TextView nameTv = null;
	private String name = "";
	private String first = "";
	private String last = "";
	private TextView timeTv = null;
	private String time = "";

	private String messageText = "";
	private LinearLayout footerLayout = null;
	private LinearLayout footerLayout2 = null;

	/**
	 * True picks the darker gradient with light text in BuildViewFromTags; false picks the light
	 * gradient with dark text.
	 */
	private boolean bIsMyMessage = false;
	private boolean bLinkify = false;
	private int messageTextColor = Color.BLACK;
	private boolean bShowActionSheet = false;
	
	/**
	 * Receives tap callbacks. It may stay null, in which case onClick does nothing and BuildView
	 * leaves the row itself unclickable.
	 */
	private DefinesMessageItemViewHandler handler = null;
	private int index = -1;
	
	private DownloadLibrary imageLibrary = null;

	public DefinesMessageItemView(){
		super();
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
		
		defaultMessageImgStr = "default_speaker";
	}
	public DefinesMessageItemView(DefinesMessageItemViewHandler h){
		super();
		imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
		
		defaultMessageImgStr = "default_speaker";
		handler = h;
	}

	/**
	 * Loads every field for one row before a build or bind. The name, time and initials are
	 * trimmed, so those strings must be non-null. The icon name and message text are stored
	 * unchanged, unlike SetMessageText, which trims.
	 */
	public void SetParameters(String n, String f, String l, String t,
			String img, String m, int i, boolean mine, boolean lnk) {
		name=n.trim();
		time=t.trim();
		
		first=f.trim(); //trimmed so the monogram letters are not blanks
		last=l.trim();  //trimmed so the monogram letters are not blanks
		
		iconImg=img;
		messageText=m;
		bIsMyMessage=mine;
		bLinkify = lnk;
		index=i;
	}
    protected String GetCellBackground(){
        return "";
    }
    
    public void SetName(String n){
    	name=n.trim();
    }
    public void SetFirst(String n){
    	first=n.trim(); //trimmed so the monogram letters are not blanks
    }
    public void SetLast(String n){
    	last=n.trim(); //trimmed so the monogram letters are not blanks
    }
    /**
     * With true and an existing message view, links are added to its current text at once. With
     * false, the flag only stops BuildViewFromTags and ReuseView from adding links later.
     */
    public void SetLinkify(boolean l){ bLinkify=l;
			if(messageTextTv!=null){
				if(bLinkify)Linkify.addLinks(messageTextTv, Linkify.WEB_URLS|
						 Linkify.EMAIL_ADDRESSES|
						 Linkify.PHONE_NUMBERS|
						 Linkify.MAP_ADDRESSES);
			}
    }
    public void ShowActionSheet(boolean as){ bShowActionSheet=as; }
    
    public void SetTime(String t){
    	time=t.trim();
    }
    public void SetHandler(DefinesMessageItemViewHandler h){ handler=h; }
    protected void SetIconImage(String img) { iconImg=img; }
    public void SetMessageText(String s) { messageText=s.trim(); }
    public void SetMessageTextColor(int c) { messageTextColor=c; }
    public void SetMessageAsNew(boolean v) {}

    /**
     * Clears the background and resolves the default_speaker resource as the fallback image. It
     * then passes the image name to a new DefinesImageView, with this object as the callback. A
     * false result is only logged, and the same ImageView is returned either way.
     */
    protected ImageView BuildIconImageView(Context context, ImageView imageView, String img){
    	imageView.setBackgroundColor(0);  //transparent background
    	defaultMessageImgRes=FilesUtil.getDrawableResource(defaultMessageImgStr);
    	DefinesImageView imageHelper=new DefinesImageView();
    	
    	if(!imageHelper.BuildImageView(img, imageView, storeImages, 
        		defaultMessageImgRes, null, this, false)){
    		LogUtil.e("DefinesMessageItemView", "BuildIconImageView: BuildImageView Failed "+img);
    	}
        return imageView;
    }

	protected ImageView CreateIconImage(Context context, String img){
		ImageView iconImageView = new ImageView(context);
	    BuildIconImageView(context, iconImageView, img);
	    return iconImageView;		
	}

	/**
	 * Binds the current fields onto a non-null tree that carries the ids set in BuildView. Any
	 * child that is missing is skipped.
	 */
	public View BuildViewFromTags(Context context, View view){
		DownloadLibraryItem dli = null;
		ImageView iconIv = null;
		View monoView = null;
		TextView tv = null;
		
		LinearLayout vLayout = null;
		
		int my_blue=Color.parseColor("#939598");
		int my_blue2=Color.parseColor("#808285");
		
		int other_blue=Color.parseColor("#F1F2F2");
		int other_blue2=Color.parseColor("#E6E7E8");
		
		int my_gray=Color.parseColor("#BCBEC0");
		int other_gray=Color.parseColor("#939598");
		
		int my_text=Color.parseColor("#E6E7E8");
		int other_text=Color.parseColor("#231F20");

		// Own messages get the #939598 to #808285 gradient and other messages get #F1F2F2 to
		// #E6E7E8, both drawn from top-left to bottom-right.
		if(view!=null){
			int c1=other_blue;
			int c2=other_blue2;
			if(bIsMyMessage){
				c1=my_blue;
				c2=my_blue2;
			} 
			GradientDrawable cellShape = new GradientDrawable( GradientDrawable.Orientation.TL_BR,new int[] {c1,c2});
			view.setBackgroundDrawable(cellShape);		    		
		}
		
		if(!iconImg.equals(NO_IMG_NAME)){
			vLayout = (LinearLayout) view.findViewById(ICON_LAYOUT_VIEW);
			if(vLayout!=null){
				vLayout.setVisibility(View.VISIBLE);
			}

			// The picture is shown only when the image library reports a local copy. Otherwise the
			// name is queued with AddItem, the image is hidden, and a monogram of the trimmed
			// initials stands in.
			dli=imageLibrary.GetItem(iconImg);
			if((dli!=null) && dli.GetLocal()){
				iconIv = (ImageView) view.findViewById(ICON_IMG_VIEW); 
				if(iconIv!=null){
					// Stored as index plus ACTION_IMG_INDEX, so onClick reads the row index from
					// the view itself rather than from the listener's own index field.
					iconIv.setTag(index+ACTION_IMG_INDEX);
					iconIv.setLayoutParams(new LinearLayout.LayoutParams(icon_w, icon_h));
					iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iconIv.setVisibility(View.VISIBLE);
					try {
						// The placeholder is set first, so a recycled row does not keep its
						// previous picture while the new one loads. Errors, including
						// OutOfMemoryError, are caught and logged, leaving the placeholder.
						iconIv.setImageResource(FilesUtil.getDrawableResource("default_speaker"));
						BuildIconImageView(context, iconIv, iconImg);
					} catch(OutOfMemoryError e) {
						LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
					} catch (Exception e) {
						LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
					}
				}
				monoView = view.findViewById(MONOGRAM_VIEW); 
				if(monoView!=null){
					monoView.setVisibility(View.GONE);
				}
			} else {
				imageLibrary.AddItem(iconImg);

				monoView = view.findViewById(MONOGRAM_VIEW); 
				if(monoView!=null){
					// Created on demand, because a view may be bound by an object whose BuildView
					// never ran.
					if(monogramView==null) monogramView=new DefinesMonogramView(); 
					monogramView.SetName(first, last);
					monogramView.BuildViewFromTags(monoView);
				}
				iconIv = (ImageView) view.findViewById(ICON_IMG_VIEW);
				if(iconIv!=null){
					iconIv.setVisibility(View.GONE);
				}
			}
		} else {
			
			monoView = view.findViewById(MONOGRAM_VIEW); 
			if(monoView!=null){
				monoView.setVisibility(View.GONE);
			}
			iconIv = (ImageView) view.findViewById(ICON_IMG_VIEW);
			if(iconIv!=null){
				iconIv.setVisibility(View.GONE);
			}

			vLayout = (LinearLayout) view.findViewById(ICON_LAYOUT_VIEW);
			if(vLayout!=null){
				vLayout.setVisibility(View.GONE);
			}
		}
		
		tv = (TextView) view.findViewById(NAME_TEXT_VIEW);
		if(tv!=null){
			tv.setText(name);
			if(bIsMyMessage){
				tv.setTextColor(my_gray);
			} else {
				tv.setTextColor(other_gray);
			}
		}
		tv = (TextView) view.findViewById(TIME_TEXT_VIEW);
		if(tv!=null){
			tv.setText(time);
			if(bIsMyMessage){
				tv.setTextColor(my_gray);
			} else {
				tv.setTextColor(other_gray);
			}
		}
		tv = (TextView) view.findViewById(MESSAGETEXT_TEXT_VIEW);
		if(tv!=null){
			tv.setText(messageText);
			if(bLinkify){
			    Linkify.addLinks(tv, Linkify.WEB_URLS|
			                         Linkify.EMAIL_ADDRESSES|
			                         Linkify.PHONE_NUMBERS|
			                         Linkify.MAP_ADDRESSES);
			}
			if(bIsMyMessage){
				tv.setTextColor(my_text);
			} else {
				tv.setTextColor(other_text);
			}
		}
		ImageView asIv = (ImageView) view.findViewById(ACTION_IMG_VIEW);
		if(asIv!=null){
			// INVISIBLE rather than GONE keeps the button's slot in the header. When shown, the
			// button gets the index tag that onClick's context-menu branch casts to Integer.
			if(bShowActionSheet){
				asIv.setVisibility(View.VISIBLE);
				asIv.setTag(index+ACTION_IMG_INDEX);
			} else {
				asIv.setVisibility(View.INVISIBLE);		
			}
		}
		return view;
	}
	
	
	/**
	 * Creates the widget tree and keeps references to its parts for ReuseView. A horizontal row
	 * holds the icon container (monogram and image) and a vertical column. The column holds the
	 * header (name and action button), the message text and the time. The message text is left
	 * empty here and filled by BuildViewFromTags or ReuseView.
	 */
	public View BuildView(Context context) {
		LinearLayout iconForm = null;
		LinearLayout actionForm = null;
		
		int s_3 = EPUtility.DP(3);
		int s_5 = EPUtility.DP(5);
		int s_10 = EPUtility.DP(10);
		int s_30 = EPUtility.DP(30);
		
		//horizontal layout for monograms and arrow attributes
		horLayout = new LinearLayout(context);
		
		// The row is made clickable only when a handler is already set, so a handler passed later
		// through SetHandler does not make the whole row tappable.
		horLayout.setTag(this);
		horLayout.setId(HORIZONTAL_VIEW);
		if(handler!=null){
			horLayout.setClickable(true);
			horLayout.setOnClickListener(this);
		} 
		
		//iconLayout
		iconForm = new LinearLayout(context);
		iconForm.setGravity(Gravity.TOP);
		iconForm.setPadding(s_3, s_3, 0, s_3);
		// The width is the icon plus s_3 of left padding; the height is the icon plus s_3 each for
		// top and bottom padding.
		iconForm.setLayoutParams(new LinearLayout.LayoutParams( icon_w+s_3, icon_h+(s_3*2) )); // get the physical max width and height
		iconForm.setId(ICON_LAYOUT_VIEW);
		horLayout.addView(iconForm);
		
		monogramView=new DefinesMonogramView();    	    
	    View v = monogramView.BuildView(context);
	    v.setId(MONOGRAM_VIEW);	//for find the view
	    iconForm.addView(v);
	    
    	iconIv = new ImageView(context);
        iconIv.setMinimumWidth(icon_w);
        iconIv.setMinimumHeight(icon_h);
        LinearLayout.LayoutParams iconIvLayoutParams = new LinearLayout.LayoutParams(icon_w,icon_h);
        iconIv.setLayoutParams(iconIvLayoutParams); // get the physical max width and height				        
        iconIv.setId(ICON_IMG_VIEW);
        iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Tagged with this object, not an Integer, so until BuildViewFromTags replaces the tag,
        // onClick falls back to the index field.
        iconIv.setOnClickListener(this);
        iconIv.setTag(this);
        iconForm.addView(iconIv);
		
        //vertical layout for the header, message text and time
		vertLayout = new LinearLayout(context);
		vertLayout.setOrientation(LinearLayout.VERTICAL);
		vertLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.setTag(this);

		horLayout.addView(vertLayout);

		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.addView(headerLayout);
		nameTv = new TextView(context);
		nameTv.setPadding(s_10, s_3, 0, s_3);
		nameTv.setMinimumHeight(14);
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		nameTv.setText(name);		
		nameTv.setId(NAME_TEXT_VIEW);
		nameTv.setGravity(Gravity.LEFT);
		headerLayout.addView(nameTv);
		
		LinearLayout actionLayout=new LinearLayout(context);
		actionLayout.setPadding(0, s_10, s_10, 0);
		actionLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		actionLayout.setGravity(Gravity.RIGHT);
	    headerLayout.addView(actionLayout);

		ImageView actionSheetIv = new ImageView(context);
		actionSheetIv.setId(ACTION_IMG_VIEW);
		actionSheetIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    // This button has no tag until BuildViewFromTags shows it and tags it.
	    actionSheetIv.setImageBitmap(FilesUtil.getBitmapFromAssetImages("images/mini_menu"));
	    actionSheetIv.setLayoutParams(new ViewGroup.LayoutParams(s_30, s_30));
	    actionSheetIv.setOnClickListener(this);
	    actionLayout.addView(actionSheetIv);
		
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		vertLayout.addView(footerLayout);
		messageTextTv = new TextView(context);
		messageTextTv.setPadding(s_10, 0, s_5, s_3);
		messageTextTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		messageTextTv.setId(MESSAGETEXT_TEXT_VIEW);
		// messageTextColor (black unless changed) applies only until BuildViewFromTags sets the
		// own/other palette color.
		messageTextTv.setTextColor(messageTextColor);
		
		footerLayout.addView(messageTextTv);
		
		footerLayout2 = new LinearLayout(context);
		footerLayout2.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.addView(footerLayout2);
		timeTv = new TextView(context);
		timeTv.setPadding(0, 0, s_10, 2);
		
		timeTv.setMinimumHeight(12);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		timeTv.setText(time);
		timeTv.setId(TIME_TEXT_VIEW);
		timeTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		timeTv.setGravity(Gravity.RIGHT);
		
		footerLayout2.addView(timeTv);
		
		return horLayout;
	}

	/**
	 * Refills the parts kept by BuildView in place and returns only the vertical column, not the
	 * whole row. It uses iconIv, nameTv, timeTv and messageTextTv directly, so it needs BuildView
	 * to have run on this object and no Destroy since. Colors, monogram and action button are left
	 * as they are.
	 */
	public View ReuseView(Context context){
		BuildIconImageView(context, iconIv, iconImg);
		
		nameTv.setText(name);
		timeTv.setText(time);
		messageTextTv.setText(messageText);
		if(bLinkify){
		    Linkify.addLinks(messageTextTv, Linkify.WEB_URLS|
		                         Linkify.EMAIL_ADDRESSES|
		                         Linkify.PHONE_NUMBERS|
		                         Linkify.MAP_ADDRESSES);
		}
		
		return vertLayout;
	}
	
	/**
	 * Drops the column, name and time references that ReuseView depends on, so ReuseView cannot
	 * run after this without a new BuildView.
	 */
	public void Destroy() {
		vertLayout = null;
		nameTv = null;
		timeTv = null;
	}
	
	public interface DefinesMessageItemViewHandler {
		public void onMessageItemClick(int i);
		public void onProfileImageClick(int i);
		public void showContextMenu(int i);
	}

	/**
	 * Dispatches by the tapped view's id. The action button calls showContextMenu, the icon calls
	 * onProfileImageClick, and anything else, such as the row, calls onMessageItemClick with this
	 * object's index. Integer tags have ACTION_IMG_INDEX subtracted; an icon whose tag is not an
	 * Integer falls back to index.
	 */
	@Override
	public void onClick(View v) {
		if((handler!=null)&&(v.getId()==ACTION_IMG_VIEW)){
			handler.showContextMenu( ((Integer) v.getTag()).intValue()-ACTION_IMG_INDEX );
		}else if((handler!=null)&&(v.getId()==ICON_IMG_VIEW)){
			handler.onProfileImageClick( (v.getTag() instanceof Integer) ? ((Integer) v.getTag()).intValue()-ACTION_IMG_INDEX : index );
	    } else {
			if(handler!=null) handler.onMessageItemClick( index );
	    }
	}

	/**
	 * Download and image-view callbacks are accepted and ignored here. Within this class, a
	 * finished download is noticed only when BuildViewFromTags next checks GetLocal.
	 */
	@Override
	public void DownloadLibraryUpdate(String localFile) {}

	@Override
	public void DownloadLibraryUpdateFailed(String localFile, boolean bNoSpace) {}
	
	@Override
	public void DownloadLibraryUpdatePercent(String localFile, int percentDownloaded) {}
	
	@Override
	public void DownloadLibraryPermissionError(String localFile) {}

	@Override
	public void DownloadLibraryAuthenticationError(String localFile) {}
	
	@Override
	public void onDefinesImageViewUpdate(String localFile) {}
	
	@Override
	public void onDefinesImageViewUpdateFailed(String localFile) {}
}
