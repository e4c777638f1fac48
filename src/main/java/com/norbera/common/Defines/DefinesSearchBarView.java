/*
 * Builds an Android search bar (a text field with optional clear and search buttons) and drives
 * type-ahead autocomplete and searches through a SearchManager. Typing runs a text watcher, which
 * debounces requests for suggestions. Suggestions come back through AutoCompleteResults, which
 * fills an AutoCompleteView popup, draws a gray completion over the field and may start an exact
 * search. The results of that search are passed on to the EnhancedSearchHandler.
 * SetUseAutocomplete, SetClearButton, SetFocus and SetHint only take effect if called before
 * BuildView, and SetSearchManager must come before SetTableName. The bSettingText flag stops the
 * watcher from reacting while the code itself changes the text.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.SearchManager;
import com.norbera.common.SearchManager.SearchManagerHandler;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.AutoCompleteView;
import com.norbera.common.View.AutoCompleteView.AutoCompleteViewHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DefinesSearchBarView extends DefinesView implements
        OnClickListener, OnKeyListener, SearchManagerHandler,
        AutoCompleteViewHandler {
    /**
     * Autocomplete is requested only once the text has at least this many characters.
     */
    private static final int AUTO_COMPLETE_MIN_CHAR_LENGTH = 3;
    /**
     * Debounce delay: a suggestion request fires only after typing pauses this long, because every
     * keystroke cancels the pending timer.
     */
    private static final int AUTO_COMPLETE_DELAY_MS = 600;
    /**
     * Set in the constructor to the screen width divided by 32; for example, a width of 1080 gives
     * 33. Text of that length or longer gets no autocomplete and clears the suggestions.
     */
    private int AUTO_COMPLETE_MAX_CHAR_LENGTH = 0;

    private DefinesSearchBarViewHandler handler = null;
    private EditText textView = null;
    private TextView textView2 = null;
    private LinearLayout overallLayout = null;
    private RelativeLayout relLayout = null;
    private AutoCompleteView autoCompleteView = null;
    /**
     * Subtracted when placing the popup, because screen coordinates include the status bar.
     */
    private int statusBarHeight = 0;
    /**
     * Top padding of the input row; SetupTextView2 adds it again so the overlay text sits level
     * with the typed text.
     */
    private int linLayoutTopPad = 8;
    private Timer mACTimer = null;
    /**
     * Text of the last autocomplete request; AutoCompleteResults drops any reply for other text.
     * It is reset to "" on each new keystroke, so late replies are ignored.
     */
    private String mACText = "";
    /**
     * Text of the pending exact search; ExactSearchResults accepts only replies for this text.
     */
    private String mSearchText = "";
    /**
     * Set when an exact search returns and cleared by new typing or cancel; AutoCompleteViewTap
     * copies it into the field.
     */
    private String mAutoSearchText = "";
    private ArrayList<String> mACResults = new ArrayList<String>();
    private String mTableName = "";
    private SearchManager mSearchManager = null;
    private boolean bIncludeButton = false;
    private boolean bClearButton = false;
    private boolean setFocus = true;
    private boolean bUseAutocomplete = false;
    /**
     * True while this class sets the text itself, so the watcher skips the autocomplete logic for
     * that change.
     */
    private boolean bSettingText = false;
    /**
     * The overlay TextView is set up and added to relLayout only once; later calls only resize it.
     */
    private boolean bInitializedTextView2 = false;
    private EnhancedSearchHandler mEnhancedSearchHandler = null;
    private ImageButton mButtonClear = null;

    /**
     * Read only in BuildView, so SetHint must come before BuildView.
     */
    String hint = EPLocal.getString(102);

    /**
     * onSearchBarButtonClick receives "ok" or "cancel" plus the text, onSearchBarSelect fires when
     * the field is tapped, and onSearchBarButtonKeyInput fires after every text change. This class
     * ignores the int return values.
     */
    public interface DefinesSearchBarViewHandler {
        public int onSearchBarButtonClick(String parameter, String parameter2);

        public void onSearchBarSelect(String parameter);

        public int onSearchBarButtonKeyInput(String parameter);
    }

    /**
     * Supplies the where-in list that narrows each search and receives results, either as an id
     * list or as a query string; autoSearchResults receives the results of the exact searches
     * started while typing.
     */
    public interface EnhancedSearchHandler {
        public ArrayList<String> enhancedSearchGetWhereInList();

        public void searchResults(ArrayList<String> susbIdList);

        public void searchResults(String whereIn);

        public void autoSearchResults(String whereIn);
    }

    /**
     * Makes the search button mandatory on Amazon Kindle Fire models (model "Kindle Fire" or a
     * model starting with "KF"), whatever the caller passed.
     */
    public DefinesSearchBarView(DefinesSearchBarViewHandler handler,
                                boolean bIncludeButton) {
        this.handler = handler;
        this.bIncludeButton = bIncludeButton;
        if (Build.MANUFACTURER.equals("Amazon")
                && (Build.MODEL.equals("Kindle Fire") || Build.MODEL
                .startsWith("KF"))) {
            this.bIncludeButton = true;
        }

        int width = EPUtility.getScreenWidth();
        AUTO_COMPLETE_MAX_CHAR_LENGTH = (int) (width / 32f);
    }

    public void SetClearButton(boolean val) {
        bClearButton = val;
    }

    /**
     * Does nothing before BuildView has created the text field.
     */
    public void HideKeyboard(Context appcontext) {
        if (textView != null) {
            InputMethodManager inputManager = (InputMethodManager) appcontext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

    /**
     * The first call positions the overlay from the text field's current location. Later calls
     * only match its width to the field. Nothing happens if autocomplete was never enabled.
     */
    protected void ShowSuggestText(SpannableString ss) {
        if (textView2 != null) {
            if (bInitializedTextView2 == false) {
                SetupTextView2();
            } else {
                textView2.setWidth(textView.getWidth());
            }

            textView2.setText(ss);
            textView2.setVisibility(View.VISIBLE);
        }
    }

    public void HideSuggestText() {
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
            textView2.setText("");
        }
    }

    /**
     * Requires SetSearchManager first, or this throws. A non-empty name turns on exact searches
     * after a trailing space and makes HandleSearch return true.
     */
    public void SetTableName(String val) {
        mTableName = val;
        mSearchManager.SetTableName(mTableName);
    }

    public void SetFocus(boolean val) {
        setFocus = val;
    }

    public void SetHint(String val) {
        hint = val;
    }

    /**
     * Setting text runs the text watcher, so callers that want no autocomplete must raise
     * bSettingText around this call.
     */
    public void SetText(String val) {
        if (textView != null)
            textView.setText(val);
    }

    public String GetText() {
        String retVal = "";
        if (textView != null)
            retVal = textView.getText().toString();
        return retVal;
    }

    @Override
    public View GetView() {
        return (overallLayout);
    }

    /**
     * Creating the overlay here is what enables suggestions. With the flag on, an AutoCompleteView
     * must also be set, because the watcher and the result callbacks use it without a null check.
     */
    public void SetUseAutocomplete(Context context, boolean flag) {
        bUseAutocomplete = flag;

        if (bUseAutocomplete) {
            textView2 = new TextView(context);
        }
    }

    public void SetAutoCompleteView(AutoCompleteView autoComplete) {
        this.autoCompleteView = autoComplete;
    }

    public void SetEnhancedSearchHander(EnhancedSearchHandler handler) {
        mEnhancedSearchHandler = handler;
    }

    public void SetSearchManager(SearchManager searchManager) {
        mSearchManager = searchManager;
    }

    public void SetStatusBarHeight(int val) {
        statusBarHeight = val;
    }

    /**
     * Switches the input type to plain text, undoing the TYPE_NULL that BuildView sets when
     * SetFocus(false) was used, and then asks for the soft keyboard.
     */
    public void Activate() {
        textView.setInputType(InputType.TYPE_CLASS_TEXT);
        textView.requestFocus();
        textView.setCursorVisible(true);
        InputMethodManager inputManager = (InputMethodManager) App
                .getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Needs an EnhancedSearchHandler whenever a SearchManager is set. The outcome arrives later in
     * SearchComplete.
     */
    public void Search() {
        if (mSearchManager != null) {
            HideSuggestText();

            ArrayList<String> whereInList = mEnhancedSearchHandler
                    .enhancedSearchGetWhereInList();
            mSearchManager.Search(textView.getText().toString(), whereInList);
        }
    }

    @Override
    public View BuildView(Context context) {
        // Wraps the context in the Holo Light theme, so the created widgets use that style
        // whatever the host theme is.
        ContextThemeWrapper contextTheme = new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light);

        overallLayout = new LinearLayout(contextTheme);
        overallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        overallLayout.setGravity(Gravity.BOTTOM);

        relLayout = new RelativeLayout(contextTheme);
        relLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linLayout = new LinearLayout(contextTheme);
        linLayout.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        linLayout.setPadding(10, linLayoutTopPad, 5, 2);
        linLayout.setBackgroundColor(bgColor);

        // A gradient of three identical colors is a solid fill, and it replaces the background
        // color set just above.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0xfff7f7f7, 0xfff7f7f7, 0xfff7f7f7});
        linLayout.setBackground(g);

        textView = new EditText(contextTheme);
        // onClick tells the views apart by their tags: "text", "ok" and "cancel".
        textView.setTag("text");
        textView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        textView.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        textView.setCompoundDrawablesWithIntrinsicBounds(
                FilesUtil.getDrawableResource("ic_searchbar"), 0, 0, 0);
        textView.setCompoundDrawablePadding(5);
        textView.setHintTextColor(Color.GRAY);
        textView.setHint(hint);
        textView.setText("");
        textView.setMinHeight(35);
        textView.setMaxHeight(35);
        textView.setTextColor(Color.BLACK);
        textView.setOnKeyListener(this);
        textView.setOnClickListener(this);

        // With focus off, TYPE_NULL keeps the keyboard closed until a tap on the field calls
        // Activate.
        if (setFocus == false) {
            textView.setInputType(InputType.TYPE_NULL);
            textView.setFocusable(true);
        } else {
            textView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            textView.requestFocus();
        }

        TextWatcher inputTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String curText = textView.getText().toString();

                // The clear button is shown only while the field holds text.
                if (mButtonClear != null) {
                    if (curText.length() > 0) {
                        mButtonClear.setVisibility(View.VISIBLE);
                    } else {
                        mButtonClear.setVisibility(View.GONE);
                    }
                }

                // cancel previous timer
                if (bUseAutocomplete && curText.length() > 0) {
                    // Drops any pending suggestion request so that only the latest pause in typing
                    // triggers one.
                    if (mACTimer != null) {
                        mACTimer.cancel();
                        mACTimer = null;
                        mACText = "";
                    }

                    if (bSettingText == false) {
                        HideSuggestText();

                        // A trailing space after at least four characters, as in "cat ", runs an
                        // exact search at once and hides the popup instead of asking for
                        // suggestions.
                        if (curText.charAt(curText.length() - 1) == ' '
                                && curText.length() >= 4) {
                            if (mTableName.length() > 0) {
                                autoCompleteView.setVisibility(View.GONE);
                                mSearchText = curText;
                                DataIndexSearch(curText);
                            }
                        } else if (curText.length() >= AUTO_COMPLETE_MIN_CHAR_LENGTH
                                && curText.length() < AUTO_COMPLETE_MAX_CHAR_LENGTH) {
                            mACTimer = new Timer();
                            mACTimer.schedule(new TimerTask() {
                                public void run() {
                                    textView.post(new Runnable() {
                                        public void run() {
                                            GetAutoComplete();
                                        }
                                    });
                                }
                            }, AUTO_COMPLETE_DELAY_MS);
                        } else {
                            ClearAutoComplete();
                        }

                        // New typing makes the last exact-search text stale, so a tap on the popup
                        // will not fill it in.
                        mAutoSearchText = "";
                    }
                }

                // Called on every change, including empty text and changes made by the code
                // itself.
                handler.onSearchBarButtonKeyInput(curText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        };
        textView.addTextChangedListener(inputTextWatcher);
        linLayout.addView(textView);

        // Starts hidden; the text watcher shows it once text exists.
        if (bClearButton) {
            mButtonClear = new ImageButton(contextTheme);
            mButtonClear.setTag("cancel");
            mButtonClear.setVisibility(View.GONE);
            mButtonClear.setImageResource(FilesUtil
                    .getDrawableResource("btn_cancel"));
            mButtonClear.setBackgroundColor(Color.TRANSPARENT);
            mButtonClear.setOnClickListener(this);
            linLayout.addView(mButtonClear);
        }

        if (bIncludeButton) {
            View v = null;
            ImageButton button = new ImageButton(contextTheme);
            button.setTag("ok");
            button.setImageResource(FilesUtil
                    .getDrawableResource("btn_search"));
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(this);
            v = button;
            linLayout.addView(v);
        }

        relLayout.addView(linLayout);
        overallLayout.addView(relLayout);

        return (overallLayout);
    }

    /**
     * Needs the overlay TextView and the AutoCompleteView to exist, so it is only valid when
     * autocomplete is on.
     */
    public void ClearAutoComplete() {
        if (bInitializedTextView2 == false) {
            SetupTextView2();
        }

        HideSuggestText();
        autoCompleteView.setVisibility(View.GONE);
    }

    /**
     * Opens the keyboard when the field is empty and hides it otherwise; onKey also calls this
     * after Enter, where the text is never empty.
     */
    public void onResume() {
        Context context = App.getAppContext();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (textView.getText().toString().equals("")) {
            imm.toggleSoftInput(0, 0);
        } else {
            HideKeyboard(context);
        }
    }

    public void onPause(Context context) {
        HideKeyboard(context);
    }

    @Override
    public void onClick(View v) {
        // Rewrites the same text with bSettingText raised, so no autocomplete runs, and then puts
        // the cursor at the end before activating input.
        if (v.getTag().equals("text")) {
            handler.onSearchBarSelect(textView.getText().toString());

            // Set the edit text selection to cursor
            String curText = textView.getText().toString();
            bSettingText = true;
            textView.setText(curText);
            bSettingText = false;
            textView.setSelection(curText.length(), curText.length());
            textView.setCursorVisible(true);
            Activate();
        } else if (v.getTag().equals("ok")) {
            // Empty text is not reported, but the keyboard is hidden either way.
            if (textView.getText().toString().length() > 0) {
                handler.onSearchBarButtonClick("ok", textView.getText()
                        .toString());
            }
            HideKeyboard(v.getContext());
        } else if (v.getTag().equals("cancel")) {
            // Clearing the text makes the watcher hide the clear button; bSettingText keeps the
            // clearing from starting autocomplete.
            handler.onSearchBarButtonClick("cancel", "");
            textView.setCursorVisible(false);
            bSettingText = true;
            textView.setText("");
            bSettingText = false;
            mAutoSearchText = "";
            HideSuggestText();
            HideKeyboard(v.getContext());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean retVal = false;

        // Consume the "enter" key
        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
            retVal = true;

            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && textView.getText().toString().length() != 0) {
                if (bUseAutocomplete) {
                    // Stops a pending suggestion request so that the popup does not appear after
                    // the search has started.
                    if (mACTimer != null) {
                        mACTimer.cancel();
                        mACTimer = null;
                    }

                    autoCompleteView.setVisibility(View.GONE);
                }

                // Only act on key down (otherwise the search runs twice)
                handler.onSearchBarButtonClick("ok", textView.getText()
                        .toString());
                HideSuggestText();
                onResume();
            }

        }

        return retVal;
    }

    /**
     * Draws the overlay text the same size as the field. The base color is transparent, so only
     * gray spans show. The left padding is the field's screen x plus its left padding including
     * the search icon; for example, x 10 plus padding 60 gives 70. The top padding is the field's
     * top padding plus linLayoutTopPad.
     */
    protected void SetupTextView2() {
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        textView2.setTextColor(Color.TRANSPARENT);
        textView2.setSingleLine();
        textView2.setEllipsize(TextUtils.TruncateAt.END);

        int leftEditPad = textView.getTotalPaddingLeft();
        int topEditPad = textView.getTotalPaddingTop();

        int rightEditPad = textView.getTotalPaddingRight();

        int posData[] = new int[2];
        textView.getLocationOnScreen(posData);

        int leftPadding = posData[0] + leftEditPad;
        int topPadding = topEditPad + linLayoutTopPad;

        textView2.setPadding(leftPadding, topPadding, rightEditPad, 0);

        // Added to the relative layout after the input row, so it is drawn on top of the field.
        relLayout.addView(textView2);
        bInitializedTextView2 = true;
    }

    protected void GetAutoComplete() {
        // Stores the requested text first so that AutoCompleteResults can match its reply against
        // it.
        mACText = textView.getText().toString();

        if (mSearchManager != null && mACText.length() >= 3) {
            mSearchManager.GetAutoComplete(mACText);
        }
    }

    protected void DataIndexSearch(String text) {
        // Runs only for text longer than three characters, with autocomplete on and an enhanced
        // handler set. It records mSearchText so ExactSearchResults can accept the matching reply.
        if (bUseAutocomplete && mEnhancedSearchHandler != null && text.length() > 3) {
            mSearchText = text;
            ArrayList<String> whereInList = mEnhancedSearchHandler
                    .enhancedSearchGetWhereInList();
            mSearchManager.RunExactSearch(text, whereInList);
        }
    }

    // virtual method
    protected boolean HandleSearch() {
        return (true && mTableName.length() > 0);
    }

    @Override
    public void SearchComplete() {
        String query = "";
        ArrayList<String> results = mSearchManager.GetIdList();

        // With more than 200 ids, a non-empty query string is passed on instead of the list; for
        // example, 201 ids become the query, while 150 ids are sent as the list.
        if (results.size() > 200) {
            query = mSearchManager.GetSearchQuery();

            if (query.length() > 0) {
                mEnhancedSearchHandler.searchResults(query);
                return;
            }
        }

        mEnhancedSearchHandler.searchResults(results);
    }

    @Override
    public void AutoCompleteResults(final ArrayList<String> wordList,
                                    String origText) {
        // Replies for text other than the latest request are dropped.
        if (origText.equals(mACText)) {
            mACResults.clear();
            // Kept in mACResults so that AutoCompleteWordPress can index into the same list the
            // popup shows.
            mACResults.addAll(wordList);
            mAutoSearchText = "";

            if (mACResults.size() > 0) {
                autoCompleteView.UpdateData(mACResults);
                int posData[] = new int[2];
                textView.getLocationOnScreen(posData);
                // Places the popup at the field's bottom edge, minus the status bar and 6 dp so it
                // overlaps the field slightly.
                int newHeight = posData[1] + textView.getHeight()
                        - statusBarHeight - EPUtility.DP(6f);
                autoCompleteView.SetPosition(posData[0], newHeight,
                        textView.getWidth());
                autoCompleteView.setVisibility(View.VISIBLE);
                autoCompleteView.getParent().bringChildToFront(autoCompleteView);
                String firstResult = mACResults.get(0);

                // The gray completion appears only when the first result is longer than the typed
                // text. For example, "appl" with the result "apple" shows "apple" with only the
                // "e" visible in gray, and the cursor stays after "appl".
                if (mACText.length() < firstResult.length()) {
                    String temp = mACText;
                    temp = temp + firstResult.substring(mACText.length());
                    SpannableString ss = new SpannableString(temp);
                    ss.setSpan(new ForegroundColorSpan(Color.GRAY),
                            mACText.length(), firstResult.length(), 0);
                    bSettingText = true;
                    ShowSuggestText(ss);
                    textView.setSelection(mACText.length(), mACText.length());
                    bSettingText = false;
                }

                // Starts an exact search for the first suggestion; mSearchText becomes that word,
                // so its reply is accepted later.
                if (HandleSearch())
                    DataIndexSearch(mACResults.get(0));
            }
        }
    }

    @Override
    public void ExactSearchResults(String resultsQuery, String origText) {
        if (origText.equals(mSearchText)) {
            // Remembers the searched word so that tapping the popup can complete the field with
            // it.
            mAutoSearchText = mSearchText;
            mEnhancedSearchHandler.autoSearchResults(resultsQuery);
        }
    }

    @Override
    public void AutoCompleteWordPress(int index) {
        // An index outside the list just closes the popup and keyboard.
        if (index < mACResults.size()) {
            bSettingText = true;
            String newText = mACResults.get(index);
            SetText(newText);
            textView.setSelection(newText.length(), newText.length());
            bSettingText = false;
            HideSuggestText();

            // Runs a full SearchManager search when HandleSearch allows it; otherwise it reports
            // the chosen word to the handler as "ok".
            if (HandleSearch())
                Search();
            else
                handler.onSearchBarButtonClick("ok", newText);
        }

        autoCompleteView.setVisibility(View.GONE);
        HideKeyboard(App.getAppContext());
    }

    @Override
    public void AutoCompleteViewTap() {
        autoCompleteView.setVisibility(View.GONE);

        // Fills in the word from the last exact search, if one has returned since the last
        // keystroke.
        if (mAutoSearchText.length() > 0) {
            bSettingText = true;
            SetText(mAutoSearchText);
            textView.setSelection(mAutoSearchText.length(),
                    mAutoSearchText.length());
            bSettingText = false;
            HideSuggestText();
        }

        HideKeyboard(App.getAppContext());
    }

    @Override
    public int GetMinWidth() {
        // Returns the field's current width, which is 0 before layout.
        return textView.getWidth();
    }

    public void hide() {
        overallLayout.setVisibility(View.GONE);
    }
}
