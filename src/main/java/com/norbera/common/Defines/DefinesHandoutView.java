/*
 * Collects handout buttons into an ordered list and lays them out as one horizontal bar: buttons
 * whose isLeft is true are packed on the left, and the rest are pushed to the right. Each Add
 * method builds a button that takes this view as its click handler and appends it, so the order of
 * Add calls sets the order in the bar, and BuildView shows only the buttons added before it runs.
 * Clicks come back through OnHandoutButtonClick and are passed on to the handler given at
 * construction, if there is one.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class DefinesHandoutView extends DefinesView implements DefinesHandoutButton.DefinesHandoutButtonHandler {

	/**
	 * Receives forwarded clicks; stays null when the view is built from an element, in which case
	 * every click returns 0.
	 */
	private DefinesHandoutViewHandler handler = null;
	/**
	 * Padding in pixels for the outer bar, set by SetPadding and applied in BuildView.
	 */
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;
	/**
	 * Stays -1 unless the string constructor parses a colour; any other value is painted on the
	 * bar and on both of its halves.
	 */
	int backgroundColor = -1;
	/**
	 * Insertion order here is the display order within each side of the bar.
	 */
	private ArrayList<DefinesHandoutButton> handoutButtonList;
	final static private String TAG = "DefinesHandoutView";
	
	public DefinesHandoutView(NorbeRaElement elem)
	{
		super(elem);
		handoutButtonList = new ArrayList<DefinesHandoutButton>();
	}
		
	public DefinesHandoutView(DefinesHandoutViewHandler handlerIn)
	{
		handler = handlerIn;
		handoutButtonList = new ArrayList<DefinesHandoutButton>();
	}

	public DefinesHandoutView(String background,DefinesHandoutViewHandler handlerIn)
	{
		handler = handlerIn;
		handoutButtonList = new ArrayList<DefinesHandoutButton>();
		// A string that fails to parse keeps the default of -1, so no background is drawn.
		backgroundColor = GetColorFromString(background, -1);
	}

	/**
	 * Implemented by the owner of the bar; its return value is handed back unchanged from
	 * OnHandoutButtonClick.
	 */
	public interface DefinesHandoutViewHandler {
		
		 public int onHandoutButtonClick(String handout_name,int button_index,int item_index);

	}
	
	/**
	 * Adds a query by button name to the button handler, so a button can choose its highlight
	 * icon.
	 */
	public interface DefinesHighlightHandoutButtonHandler extends DefinesHandoutButton.DefinesHandoutButtonHandler {
	 boolean IsHandoutButtonHighlighted(String handoutButtonName);
	}

	
	public void SetPadding(int l,int t,int r,int b)
	{
		left = l;
		top = t;
		right = r;
		bottom = b;
	}
	
	public DefinesHandoutButton AddSlides(boolean showItemCount)
	{
		DefinesHandoutButton theButton = new DefinesSlidesHandout(this,showItemCount);
		handoutButtonList.add(theButton);
		return theButton;	
	}	

	public DefinesHandoutButton AddMap(boolean showItemCount)
	{
		DefinesHandoutButton theButton = new DefinesMapHandout(this,showItemCount);
		handoutButtonList.add(theButton);
		return theButton;		
	}	

	public DefinesHandoutButton AddNearMe(boolean showItemCount)
	{
		DefinesHandoutButton theButton = new DefinesNearMeHandout(this,showItemCount);
		handoutButtonList.add(theButton);
		return theButton;		
	}	

	public void AddShare(boolean showItemCount,int item_index)
	{
		DefinesHandoutButton theButton = new DefinesShareHandout(this,showItemCount);
		// The item index is set after construction, as AddUrl also does, while Schedule, Credit
		// and Like take it in their constructors; this method returns nothing, so the share button
		// cannot be configured further.
		theButton.SetItemIndex(item_index);
		handoutButtonList.add(theButton);
	}	

	public DefinesUrlHandout AddUrl(boolean showItemCount,int item_index)
	{
		DefinesUrlHandout theButton = new DefinesUrlHandout(this,showItemCount);
		theButton.SetItemIndex(item_index);
		handoutButtonList.add(theButton);
		return theButton;
	}	

	public  DefinesEmailHandout AddEmail(boolean showItemCount)
	{
		DefinesEmailHandout theButton = new DefinesEmailHandout(this,showItemCount);
		handoutButtonList.add(theButton);	
		return theButton;
	}	

	public DefinesMessageHandout AddMessage(boolean showItemCount,boolean messages)
	{
		DefinesMessageHandout theButton = new DefinesMessageHandout(this,showItemCount,messages);
		handoutButtonList.add(theButton);
		return theButton;		
	}	

	public DefinesCommentHandout AddComment(boolean showItemCount,boolean comments)
	{
		DefinesCommentHandout theButton = new DefinesCommentHandout(this,showItemCount,comments);
		handoutButtonList.add(theButton);	
		return theButton;			
	}	

	public DefinesScheduleHandout AddSchedule(boolean showItemCount,int item_index)
	{
		DefinesScheduleHandout theButton = new DefinesScheduleHandout(this,showItemCount,item_index);
		handoutButtonList.add(theButton);	
		return theButton;		
	}	

	public DefinesCreditHandout AddCredit(boolean showItemCount,int item_index)
	{
		DefinesCreditHandout theButton = new DefinesCreditHandout(this,showItemCount,item_index);
		handoutButtonList.add(theButton);	
		return theButton;		
	}	

	public DefinesHandoutButton AddNotes(boolean showItemCount,int notes)
	{
		DefinesHandoutButton theButton = new DefinesNotesHandout(this,showItemCount,notes);
		handoutButtonList.add(theButton);	
		return theButton;	
	}
	
	public DefinesHandoutButton AddLike(boolean showItemCount, int item_index)
	{
		DefinesHandoutButton theButton = new DefinesLikeHandout(this,showItemCount,item_index);
		handoutButtonList.add(theButton);
		return theButton;	
	}

	/**
	 * Linear scan that returns the first button whose name equals name, or null when none matches
	 * or the list is empty.
	 */
	public DefinesHandoutButton GetButton(Context context, String name)
	{
		
		if(handoutButtonList!=null)
		{
			for(int i=0;i<handoutButtonList.size();i++)
			{
				if(handoutButtonList.get(i).GetName().equals(name))
				{
					return handoutButtonList.get(i);
				}
			}
		}
		return null;
	}

	public View BuildView(Context context) {

	// A 5dp inset is applied only to the outer left edge of the left group and the outer right
	// edge of the right group.
	int p = EPUtility.DP(5);
	
	LinearLayout linLayout = new LinearLayout(context);
	linLayout.setPadding(left, top, right, bottom);
	linLayout.setBaselineAligned(false);
	linLayout.setOrientation(LinearLayout.HORIZONTAL);
	// -1 means no background color was given
	if(backgroundColor!=-1)
	{
		linLayout.setBackgroundColor(backgroundColor);
	}

	LinearLayout leftLayout = new LinearLayout(context);
	leftLayout.setBaselineAligned(false);
	leftLayout.setOrientation(LinearLayout.HORIZONTAL);
	leftLayout.setPadding(p, 0, 0, 0);
	if(backgroundColor!=-1)
	{
		leftLayout.setBackgroundColor(backgroundColor);
	}
	LinearLayout rightLayout = new LinearLayout(context);
	rightLayout.setBaselineAligned(false);
	rightLayout.setOrientation(LinearLayout.HORIZONTAL);
	rightLayout.setGravity(Gravity.RIGHT );
	// Full width with right gravity makes this group fill the rest of the bar and push its buttons
	// to the right end.
	rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	rightLayout.setPadding(0, 0, p, 0);
	if(backgroundColor!=-1)
	{
		rightLayout.setBackgroundColor(backgroundColor);
	}

	int numberOfButtons = handoutButtonList.size();
	
	// Buttons keep their list order within their side: for example, the list [A left, B right, C
	// left] gives A then C on the left and B on the right.
	for (int i=0;i<numberOfButtons;i++)
	{
		if(handoutButtonList.get(i).isLeft()==true)
		{
			leftLayout.addView(handoutButtonList.get(i).BuildView(context));
		}
		else 
		{
			rightLayout.addView(handoutButtonList.get(i).BuildView(context));
		}
	}
	
	linLayout.addView(leftLayout);
	linLayout.addView(rightLayout);

	
	return linLayout;
	}

	/**
	 * Callback from each button; forwards the name and indices unchanged and returns the handler's
	 * result, or 0 when there is no handler.
	 */
	public int  OnHandoutButtonClick(String name,int button_index,int item_index)
	{
		if(handler!=null)
		{	
			return handler.onHandoutButtonClick(name,button_index,item_index);
		}
		return 0;
	}

	/**
	 * Returns the parsed colour, or defaultColor after logging when parsing throws for any reason.
	 */
	public int  GetColorFromString(String colorStr,int defaultColor)
	{
		try
		{
			defaultColor = Color.parseColor(colorStr);
		}
		catch (IllegalArgumentException e)
		{
			LogUtil.e(TAG,"IllegalArgumentException: " + e.getLocalizedMessage());
		}
		catch(Exception e)
		{
			LogUtil.e(TAG,"Exception: " + e.getLocalizedMessage());
		}
		
		return defaultColor;
	}

}
