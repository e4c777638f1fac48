/*
 * Builds an overlay with a left arrow button and a right arrow button, each in one half of the
 * screen, that report taps to a DefinesRightLeftButtonHandler. The constructor reads the screen
 * width once, and BuildView splits it in half for the two columns. BuildView creates the buttons
 * and starts a fade right away. When the fade ends the buttons stay almost fully transparent, so
 * they can still be tapped while nearly invisible.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesRightLeftButtonView extends DefinesView implements View.OnClickListener, Animation.AnimationListener
{
	public interface DefinesRightLeftButtonHandler
	{
		void OnLeftButtonClick();
		void OnRightButtonClick();
	}
	
	/**
	 * ImageView.setAlpha(int) takes 0 to 255: 200 is the mostly opaque starting level and 1 is
	 * almost invisible. The duration is in milliseconds.
	 */
	private static final int ALPHA_DARK = 200;
	private static final int ALPHA_LIGHT = 1;
	private static final int FADE_DURATION = 1500;
	private int width = 0;
	
	private DefinesRightLeftButtonHandler handler = null;
	private ImageView leftButton = null;
	private ImageView rightButton = null;
	private int topPad = 0;
	
	public DefinesRightLeftButtonView(DefinesRightLeftButtonHandler newHandler)
	{
		handler = newHandler;
		WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display.getWidth returns pixels, so halfwidth in BuildView is in pixels, unlike the
		// dp-converted sizes.
		width = display.getWidth();
	}
	
	/**
	 * The value is in dp; BuildView converts it with EPUtility.DP and uses it as top padding above
	 * both buttons.
	 */
	public void SetButtonTopPadding(int val)
	{
		topPad = val;
	}
		
	@Override
	public View BuildView(Context context)
	{
		RelativeLayout relLayout = new RelativeLayout(context);

		int pw90 = EPUtility.DP(90);
		int ph90 = EPUtility.DP(90);
		int phHeader = EPUtility.DP(topPad);
		
		int halfwidth = width / 2;

		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		horLayout.setWeightSum(1.0f);
		relLayout.addView(horLayout);

		LinearLayout leftLayout = new LinearLayout(context);
		// Each half is halfwidth pixels wide and 1500 raw pixels tall, with no dp conversion.
		leftLayout.setLayoutParams(new ViewGroup.LayoutParams(halfwidth, 1500));
		leftLayout.setGravity(Gravity.LEFT);
		horLayout.addView(leftLayout);
	    
		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.setLayoutParams(new ViewGroup.LayoutParams(halfwidth, 1500));
		rightLayout.setGravity(Gravity.RIGHT);
		horLayout.addView(rightLayout);

		LinearLayout leftLayout2 = new LinearLayout(context);
		leftLayout2.setLayoutParams(new ViewGroup.LayoutParams(pw90, ViewGroup.LayoutParams.MATCH_PARENT));
		leftLayout2.setGravity(Gravity.LEFT | Gravity.TOP);
		leftLayout2.setPadding(0, phHeader, 0, 0);
		// onClick compares this tag to choose the handler method, so the strings must match. The
		// whole 90 dp column takes the tap, not only the button image.
		leftLayout2.setTag("prevItem");
		leftLayout2.setOnClickListener(this);		
	    leftLayout.addView(leftLayout2);

		LinearLayout rightLayout2 = new LinearLayout(context);
		rightLayout2.setLayoutParams(new ViewGroup.LayoutParams(pw90, ViewGroup.LayoutParams.MATCH_PARENT));
		rightLayout2.setGravity(Gravity.RIGHT | Gravity.TOP);
		rightLayout2.setPadding(0, phHeader, 0, 0);
		rightLayout2.setTag("nextItem");
		rightLayout2.setOnClickListener(this);		
	    rightLayout.addView(rightLayout2);
	    
	    leftButton = new ImageView(context);
	    leftButton.setLayoutParams(new ViewGroup.LayoutParams(pw90, ph90));
		leftButton.setImageBitmap(FilesUtil.getBitmap("button_gray_left@2x"));
		leftButton.setAlpha(ALPHA_LIGHT);
		leftLayout2.addView(leftButton);
	    
	    rightButton = new ImageView(context);
	    rightButton.setLayoutParams(new ViewGroup.LayoutParams(pw90, ph90));
	    rightButton.setImageBitmap(FilesUtil.getBitmap("button_gray_right@2x"));
	    rightButton.setAlpha(ALPHA_LIGHT);
	    rightLayout2.addView(rightButton);

	    // Must come after both buttons are created, because AnimateButtonFadeOut uses them.
	    AnimateButtonFadeOut(context);
		
		return relLayout;
	}

	@Override
	public void onClick(View v)
	{
		// Tags are compared by value; a view with neither tag does nothing.
		if(v.getTag().equals("prevItem"))
		{
			handler.OnLeftButtonClick();
		}
		else if(v.getTag().equals("nextItem"))
		{
			handler.OnRightButtonClick();
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0)
	{
		// Sets the views' own alpha to the light level when the fade finishes, so the buttons stay
		// nearly invisible and do not depend on the animation's end state.
		leftButton.setAlpha(ALPHA_LIGHT);
		rightButton.setAlpha(ALPHA_LIGHT);
	}
	
	@Override
	public void onAnimationRepeat(Animation arg0)
	{
	}
	
	@Override
	public void onAnimationStart(Animation arg0)
	{
	}
	
	/**
	 * Can be called again to flash the buttons: alpha jumps to 200, then one shared 1500 ms fade
	 * runs on both, and onAnimationEnd sets them back to the light alpha. Both buttons must
	 * already be built.
	 */
	public void AnimateButtonFadeOut(Context context)
	{
	    leftButton.setAlpha(ALPHA_DARK);
	    rightButton.setAlpha(ALPHA_DARK);
	    Animation fade = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	    fade.setDuration(FADE_DURATION);
	    fade.setAnimationListener(this);
	    leftButton.startAnimation(fade);
	    rightButton.startAnimation(fade);
	}
}
