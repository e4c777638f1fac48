/*
 * Fills the title, message and OK button of the page shown after a successful registration with
 * localized texts.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

// The page after a registration (login_regconfirm.html): the new account is logged in
public class UPRegConfirmWebAction extends EPWebActionHandler {
    UPRegConfirmWebAction(String error){
        super(error);
    }
    @Override
    public String          ReplaceInPage(EPWebView epWebView,String htmlPage){

        List< String> orig = new ArrayList< String>();
        List< String> repl = new ArrayList< String>();

        // String 401 is also the registration page's title, so both pages share one heading.
        orig.add("##TITLE##");         repl.add(EPLocal.getString(401));
        orig.add("##MSG##");           repl.add(EPLocal.getString(406));
        orig.add("##OK##");            repl.add(EPLocal.getString(82));

        String[] origArr = orig.toArray(new String[0]);
        String[] replArr = repl.toArray(new String[0]);
        // Placeholders missing from the page are skipped; each present one is replaced everywhere
        // it occurs.
        return StringUtils.replaceEach(htmlPage,origArr, replArr);
    }
}
