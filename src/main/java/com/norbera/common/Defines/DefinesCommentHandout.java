/*
 * Defines the comment handout button by passing fixed arguments to DefinesHandoutButton and
 * picking its icon names by display density. Every icon method ignores its state argument, so each
 * mode yields one icon.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesCommentHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

    boolean bHasComments = false;

    public DefinesCommentHandout(DefinesHandoutButton.DefinesHandoutButtonHandler _handler, boolean _bEnabled, boolean hasComments) {
        super(_handler, _bEnabled, "comment", 0, true);
        bHasComments = hasComments;
    }

    @Override
    public String GetIconEnabledName(int state) {
        // High-density displays get the _2x variant of each name.
        return EPUtility.useHighDensity() ? "ep_commentxml_2x" :  "ep_commentxml";
    }
    @Override
    public String GetIconDisabledName(int state) {
        return EPUtility.useHighDensity() ? "ep_comment_dis_2x" :  "ep_comment_dis";
    }
    @Override
    public String GetIconSelName(int state) {
        return EPUtility.useHighDensity() ? "ep_comment_sel_2x" :  "ep_comment_sel";
    }
}
