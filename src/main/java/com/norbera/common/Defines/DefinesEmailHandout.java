package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

/*****************************************************************
 * DefinesEmailHandout
 * Create an EmailHandout Defines Button
 *****************************************************************/
public class DefinesEmailHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

    
    /**
     * Constructor
     * 
     * @param handler   Button handler
     * @param enabled  Whether the button is enabled
     */
    public DefinesEmailHandout(DefinesHandoutButtonHandler handler, boolean enabled) {
        super(handler, enabled, "email", 0, true);
    }
    
    /**
     * Return the name of the file to use for the images
     * for the button in its enabled state.
     * 
     * @param width  Width (in px) of the button
     * @return image name or null if no image
     */
    public String GetIconEnabledName(int width) {
        // The width is ignored. Only screen density picks the name, and high density adds the
        // "_2x" suffix.
        return EPUtility.useHighDensity() ? "ep_emailxml_2x" : "ep_emailxml";
    }

    /**
     * Return the name of the file to use for the images
     * for the button in its disabled state.
     * 
     * @param width  Width (in px) of the button
     * @return image name or null
     */
    public String GetIconDisabledName(int width) {
        // As with the enabled icon, only density matters here.
        return EPUtility.useHighDensity() ? "ep_email_dis_2x" : "ep_email_dis";
    }

    /**
     * Return the name of the file to use for the image
     * for the button in its selected state.
     * 
     * @param width  Width (in px) of the button
     * @return image name or null if no image
     */
    public String GetIconSelName(int width) {
        // The selected icon follows the same density rule as the other two.
        return EPUtility.useHighDensity() ? "ep_email_sel_2x" : "ep_email_sel";
    }

}
