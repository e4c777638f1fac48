/*
 * Fills the no-connection page's three placeholders with localized texts, leaving the rest of the
 * HTML untouched.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

// The login's page without a connection (page_nointernet.html)
public class UPNoInternetWebAction extends EPWebActionHandler {
    UPNoInternetWebAction(String error){
        super(error);
    }
    @Override
    public String          ReplaceInPage(EPWebView epWebView,String htmlPage){

        List< String> orig = new ArrayList< String>();
        List< String> repl = new ArrayList< String>();

        // Placeholders and texts pair by index, so add to both lists together.
        orig.add("##NOINTERNET##");          repl.add(EPLocal.getString(457));
        orig.add("##NOINTERNETTRYLATER##");  repl.add(EPLocal.getString(458));
        orig.add("##OK##");                  repl.add(EPLocal.getString(82));

        String[] origArr = orig.toArray(new String[0]);
        String[] replArr = repl.toArray(new String[0]);
        // replaceEach swaps every occurrence in one pass, so a replacement text that contains a
        // placeholder is not replaced again; absent placeholders are skipped.
        return StringUtils.replaceEach(htmlPage,origArr, replArr);
    }
}
