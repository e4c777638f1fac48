/*
 * Fills the logging-in page's title and message tokens with localized strings in one replaceEach
 * pass.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPLoggingInWebAction extends EPWebActionHandler {
    UPLoggingInWebAction(String error){
        super(error);
    }
    @Override
    public String          ReplaceInPage(EPWebView epWebView,String htmlPage){

        List< String> orig = new ArrayList< String>();
        List< String> repl = new ArrayList< String>();

        orig.add("##TITLE##");         repl.add(EPLocal.getString(382));
        orig.add("##MSG##");
        repl.add(EPLocal.getString(405));

        String[] origArr = orig.toArray(new String[0]);
        String[] replArr = repl.toArray(new String[0]);
        // Tokens absent from the page are skipped, and inserted text is not scanned again for the
        // other token.
        return StringUtils.replaceEach(htmlPage,origArr, replArr);
    }
}
