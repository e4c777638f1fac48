/*
 * Builds a horizontal message entry bar with a weighted EditText, an optional clear button and an
 * optional send button with a "Send" label drawn over it, and reports sends to a
 * DefinesMessageBarViewHandler. Most options are plain fields read while BuildView runs, so
 * focus-on-start, clear button and enabled state must be set before it; the character limit is
 * read on every edit. Clicks and keys come back to this object and are routed by the tag string
 * set on each view. onResume, onPause and HideKeyboard manage the soft keyboard through
 * mEditText's window.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Utils.FilesUtil;

public class DefinesMessageBarView extends DefinesView implements View.OnClickListener, View.OnKeyListener {

	
	/**
	 * Callbacks supplied by the owner: OnMessageBarButtonClick receives the tag "ok" and the typed
	 * text on each send from the button or the Enter key, and DefinesMessageBarKeyboardShow runs
	 * when the text box is tapped.
	 */
	public interface DefinesMessageBarViewHandler 
	{
		public void OnMessageBarButtonClick(String tag, String val);
		public void DefinesMessageBarKeyboardShow();
	}
	
	private DefinesMessageBarViewHandler handler = null; 
	private ImageButton button = null;
	private EditText mEditText = null;
	private TextView sendTv = null;
	/**
	 * Limit on message length; zero or below turns the limit off, since the watcher checks maxChar
	 * > 0.
	 */
	private int maxChar = 0;
	private boolean bSingleLine = true;
	private boolean bIncludeButton = true;
	private boolean bClearButton = false;
	private boolean setFocus = true;
	/**
	 * Cleared by the first onResume that finds a built text box, so the keyboard is forced open
	 * only once per instance.
	 */
	private boolean bFirst = true;
	private boolean bSetFocusOnStart = false;
	private boolean bEnabled = true;
	private Context context = null;
	
	
	public DefinesMessageBarView(Context context, DefinesMessageBarViewHandler handler, boolean bIncludeButton)
	{
		this.context = context;
		this.handler = handler;
		this.bIncludeButton = bIncludeButton;
	}

	
	/**
	 * Returns the EditText typed as a TextView; null until BuildView has run.
	 */
	public TextView GetTextView()
	{
		return mEditText;
	}
	
	public void SetClearButton(boolean val)
	{
		this.bClearButton = val;
	}
	
	public void SetMaxCharacters(int max)
	{
		maxChar = max;
	}
	
	public void SetSingleLine(boolean val)
	{
		this.bSingleLine = val;
	}
	
	
	/**
	 * Does nothing before BuildView, when there is no text box whose window token could be used.
	 */
	public void HideKeyboard(Context context)
	{
		if (mEditText != null) {
	    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);	
	    	imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);     	
		}
	}
	
	public void SetFocus(boolean val)
	{
		setFocus = val;
	}
	
	public void SetFocusOnStart(boolean val)
	{
		bSetFocusOnStart = val;
	}

	public void SetEnabled(boolean val)
	{
		// Stored so a later BuildView applies it, and applied at once if the view already exists.
		bEnabled = val;
		if (mEditText != null) {
			mEditText.setEnabled(val);
		}
	}
	
	
	public View BuildView(Context context)
	{
		LinearLayout linLayout = null;
		
		// holds edittext and buttons horizontally
		linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setPadding(10, 8, 5, 2);
		linLayout.setBackgroundColor(bgColor);
		
		// vertical gradient background
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ 0xffeeeeee, 0xffefefef, 0xffeeeeee });
		linLayout.setBackgroundDrawable(g);
		
		
		// text input box
		mEditText = new EditText(context); 	
    	mEditText.setTag("text");
    	mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    	mEditText.setHint("");
    	mEditText.setText("");
    	mEditText.setMaxLines(3);
    	mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    	mEditText.setOnKeyListener(this);
    	mEditText.setOnClickListener(this);
    	mEditText.setGravity(Gravity.TOP);
    	mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
    	mEditText.setEnabled(bEnabled);
    	
    	mEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
    	mEditText.setTextIsSelectable(true);
    	
    	// Focus is requested only here, so SetFocusOnStart has an effect only if called before
    	// BuildView.
    	if (bSetFocusOnStart) {
    		mEditText.requestFocus();
    	}

    	
    	final Context toastContext = this.context;
    	// TextWatcher would let us check validation error on the fly
    	TextWatcher inputTextWatcher = new TextWatcher()
    	{
			@Override
			public void afterTextChanged(Editable s) {
				
				// sendTv exists only when the send button was built; without it there is no label
				// to recolour.
				if (sendTv == null) {
					return;
				}
				// The Send label turns grey for an empty box and black otherwise, matching the
				// button's enabled state set in onTextChanged.
				if (mEditText.getText().toString().equals(""))
				{
					sendTv.setTextColor(Color.GRAY);
				}
				else
				{
					sendTv.setTextColor(Color.BLACK);
				}
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// as the user enters text, make the button clickable/not clickable
				if (button != null) {
					if (s.length() > 0) {
						button.setEnabled(true);
					}
					else {
						button.setEnabled(false);
					}
				}
									
					// Text over the limit is cut back and a toast names the limit. Writing the
					// shortened text runs this watcher again, but the result then has exactly
					// maxChar characters, so it stops there.
					if (maxChar > 0 && s.length() > maxChar) {
						
						Toast.makeText(toastContext, "Message cannot exceed " + maxChar + " characters.", Toast.LENGTH_SHORT).show();
						
						String msgText = s.toString();
						// One character over means a single keystroke, so the character just
						// before the cursor is removed and the cursor moved back one. Example:
						// maxChar 5, typing "c" into "abdef" with the cursor ending at 3 gives
						// "abcdef", which becomes "ab" + "def" = "abdef" with the cursor at 2.
						if (s.length() == maxChar + 1) {
							int cursorLocation = mEditText.getSelectionEnd();
							msgText = msgText.substring(0, cursorLocation - 1) + msgText.substring(cursorLocation);
							mEditText.setText(msgText);	
							mEditText.setSelection(cursorLocation - 1);
						}
						else {
							// A larger overflow, as from a paste, keeps only the first maxChar
							// characters; with maxChar 5, "abcdefgh" becomes "abcde".
							msgText = msgText.substring(0, maxChar);
							mEditText.setText(msgText);
							mEditText.setSelection(maxChar - 1);
						}
					}
			}
    	};
		mEditText.addTextChangedListener(inputTextWatcher);
		linLayout.addView(mEditText);

		// layer button for click color-change
		RelativeLayout buttonLayout = new RelativeLayout(context);
		buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		buttonLayout.setGravity(Gravity.CENTER);
		linLayout.addView(buttonLayout);
		RelativeLayout buttonContainer = new RelativeLayout(context);
		buttonContainer.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonLayout.addView(buttonContainer);

				
		// cancel button
		if (bClearButton) {
			
			// Added after the send area, so the clear button sits at the right end of the row; its
			// click empties the text through the "cancel" tag.
			ImageButton buttonClear = new ImageButton(context);
			buttonClear.setTag("cancel");
			buttonClear.setImageResource(FilesUtil.getDrawableResource("btn_cancel"));
			buttonClear.setBackgroundColor(Color.TRANSPARENT);
			buttonClear.setOnClickListener(this);
			linLayout.setGravity(Gravity.TOP);

			linLayout.addView(buttonClear);
		}
		
		
    	
    	// send button
		if (bIncludeButton) {
			
			button = new ImageButton(context);
	    	button.setTag("ok");
	    	button.setImageResource(FilesUtil.getDrawableResource("button_blank_xml"));
	    	
	     	button.setBackgroundColor(Color.TRANSPARENT);
	    	// Starts disabled because the box starts empty; onTextChanged enables it once text is
	    	// present.
	    	button.setEnabled(false);  // current text should be empty
	    	button.setOnClickListener(this);

			buttonContainer.addView(button);

			sendTv = new TextView(context);
			sendTv.setTextColor(Color.GRAY);
			sendTv.setGravity(Gravity.CENTER);
			sendTv.setText("Send");
			sendTv.setPadding(0, 0, 0, 10);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			sendTv.setLayoutParams(params);
			buttonContainer.addView(sendTv);

	    }

	
		return linLayout;
	}

	
	/**
	 * Forces the soft keyboard visible for the window and toggles it, only on the first call made
	 * after BuildView.
	 */
	public void onResume(Activity activity)
	{
		if (mEditText != null && bFirst)
		{
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		mgr.toggleSoftInput(0, 0);
    		bFirst = false;
		}
	}
	
	public void onPause(Context context)
	{ 
    	InputMethodManager input = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	// Uses mEditText's window token, so this expects BuildView to have run.
    	input.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	
	@Override
	public void onClick(View v)
	{
		
		// The tags set in BuildView decide the action: "text" for the box, "ok" for the send
		// button and "cancel" for the clear button.
		if (v.getTag().equals("text"))
		{
			InputMethodManager inputMgr  = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(mEditText, 1);
			handler.DefinesMessageBarKeyboardShow();
		}
		else if (v.getTag().equals("ok")) 
		{
			// The handler gets the text before the box is cleared; clearing runs the watcher,
			// which disables the button and greys the label again.
			handler.OnMessageBarButtonClick("ok", mEditText.getText().toString()); 
			mEditText.setText("");
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);	
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		} 
		else if (v.getTag().equals("cancel"))
		{
			mEditText.setText("");
		}

        
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Enter key
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Both the down and up events of Enter are consumed so the EditText never inserts a
			// newline, but only the down event sends, giving one send per press.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}

			// Unlike the send button, which stays disabled while the box is empty, Enter sends
			// whatever text is present, including an empty string.
			handler.OnMessageBarButtonClick("ok", mEditText.getText().toString());
			mEditText.setText("");		

			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);	
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 

			return true;
		}

		// Other keys are left for the EditText to handle normally.
		return false;
	}

}
