package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

/**
 * A view for a handout button.
 *
 */
public class DefinesHandoutButton extends DefinesView implements View.OnClickListener {

    /** handler interface */
    public interface DefinesHandoutButtonHandler  {
        /**
         * handles the click on a handout button
         * @param name
         * @param index
         * @param itemIndex
         * @return
         */
        int OnHandoutButtonClick(String name, int index, int itemIndex);
    }

    /** optional interface */
    public interface DefinesHandoutButtonInterface {
        /**
         * get icon enabled name
         * @param index
         * @return
         */
        String GetIconEnabledName(int index);

        /**
         * get icon disabled name
         * @param index
         * @return
         */
        String GetIconDisabledName(int index);

        /**
         * get name of image to use when selected
         * @param index
         * @return
         */
        String GetIconSelName(int index);
    }

    /** iconIndex */
    private int index = 0;

    /** left */
    private boolean left = false;

    /** name */
    private String name = "";

    /** handler */
    private DefinesHandoutButtonHandler handler = null;

    /** enabled */
    private boolean enabled = false;

    /** button */
    protected ImageButton button = null;

    /** itemIndex */
    private int itemIndex = 0;

    /** visible */
    private boolean visible = true;

    /**
     * Construct a handout button view.
     * @param handler
     * @param enabled
     * @param name
     * @param index
     * @param left
     */
    public DefinesHandoutButton(DefinesHandoutButtonHandler handler,
                                boolean enabled,
                                String name,
                                int index,
                                boolean left) {
        this.left = left;
        this.index = index;
        this.name = name;
        this.handler = handler;
        this.enabled = enabled;
    }

    /** constructor that builds the view using a defines element */
    public DefinesHandoutButton(NorbeRaElement elem) {
        // This constructor leaves the handler null and enabled false. No click listener is
        // attached unless SetEnabled(true) is called before BuildView, and onClick needs a
        // handler.
        super(elem);

    }

    /**
     * Sets the enabled flag.
     * @param enabled
     */
    public void SetEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * get name
     * @return
     */
    @Override
    public String GetName() { return name; }

    /**
     * set itemIndex
     * @param itemIndex
     */
    public void SetItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    /**
     * sets visible
     * @param visible
     */
    public void SetVisible(boolean visible) {
        this.visible = visible;

        if (button != null) {
            if (visible) {
                button.setVisibility(ViewGroup.VISIBLE);
            } else {
                button.setVisibility(ViewGroup.INVISIBLE);
            }
        }
    }
    // getters and setters

    /** returns the index of this button */
    public int GetItemIndex() { return itemIndex; }

    /** is it a left button? */
    public boolean isLeft() {
        return left;
    }

    /** returns the icon name of the enabled state of the button,
     *  depending on the index being passed
     */
    public String GetIconEnabledName(int index) {
        // The base class returns empty names; subclasses supply the real icon names that SetImage
        // resolves.
        return "";
    }

    /** returns the icon name of the disabled state of the button,
     *  depending on the index being passed
     */
    public String GetIconDisabledName(int index) {
        return "";
    }

    /**
     * returns the icon name to use when selected
     * @param index
     */
    public String GetIconSelName(int index) { return ""; }

    /**
     * Sets the button's image. The button's image is set depending on its enabled/disabled status.
     * @param button
     */
    protected void SetImage(ImageButton button) {
        // The enabled flag is read on each call, so the image follows it only when SetImage runs
        // again (SetIndex or a click).
        String iconName = (enabled) ? GetIconEnabledName(this.index) : GetIconDisabledName(this.index);
        button.setImageResource(FilesUtil.getDrawableResource(iconName));
    }

    @Override
    public View BuildView(Context context) {
        int padding = EPUtility.DP(5);
        int size = EPUtility.DP(48);

        button = new ImageButton(context);
        SetImage(button);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (left) {
            button.setPadding(padding, padding, padding, padding);
        } else {
            button.setPadding(padding, padding, padding, padding);
        }

        // The listener is attached only at build time. Calling SetEnabled afterwards neither adds
        // nor removes it.
        if (enabled) button.setOnClickListener(this);
        // Applies the visibility stored before the button existed. INVISIBLE keeps the button's
        // space.
        SetVisible(visible);

        return button;
    }

    /**
     * set index
     * @param index
     */
    public void SetIndex(int index) {
        this.index = index;
        // Before BuildView only the index is stored; the image picks it up when the button is
        // built.
        if (button != null) SetImage(button);
    }

    /**
     * Handles a click on a handout button.
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The handler returns the next index. The image is redrawn only when that index differs
        // from the current one.
        int newIndex = handler.OnHandoutButtonClick(name, index, itemIndex);
        if (index != newIndex) {
            index = newIndex;
            SetImage(button);
        }
    }
}
