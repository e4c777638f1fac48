/*
 * Handles the user-profile kickoff page: ReplaceInPage fills its tokens with localized labels, and
 * ActionSubmitDict records the user's choice. The submitted urn is stored and applied on the UI
 * thread, saving later, nothanks or login as the kickoff value in the user profile. The later and
 * nothanks choices also close the activity, while login leaves it open.
 */
package com.norbera.common.WebAction;

import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPKickoffWebAction extends EPWebActionHandler {
    /**
     * Written by ActionSubmitDict and read by mRunInUI on the UI thread.
     */
    String urn = null;

    UPKickoffWebAction(String error){
        super(error);
    }
    final Runnable mRunInUI = new Runnable() {
        @Override
        public void run() {
            if( urn!=null)
            {
                if(urn.equals("urn:norbera:all:webview:action:ep_up_later")) {
                    App.data().getUserProfile().AddWithPerm("priv","system","uplogin","kickoff","0","store","later");
                    epWebView.activity.finish();
                }else if(urn.equals("urn:norbera:all:webview:action:ep_up_nothanks")) {
                    App.data().getUserProfile().AddWithPerm("priv","system","uplogin","kickoff","0","store","nothanks");
                    epWebView.activity.finish();
                }else {
                    // Any other urn counts as login and leaves the activity open.
                    App.data().getUserProfile().AddWithPerm("priv","system","uplogin","kickoff","0","store","login");
                }
            }else {
                if(App.data().defines().EP_DEBUG) { Log.e("UPKickoffWebAction","URN Not found"); }
            }
        }
    };
    @Override
    public boolean         ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
        this.epWebView = epWebView;

        try {
            urn  = jsonObj.getString("urn");
        }catch (JSONException e){
            if(App.data().defines().EP_DEBUG) { Log.e("UPLoginWebAction","JSONException: " + e.getLocalizedMessage());}
        }
        // Posted to the UI thread because the runnable may finish the activity.
        epWebView.activity.runOnUiThread(mRunInUI);
        return false;
    }
    @Override
    public String          ReplaceInPage(EPWebView epWebView,String htmlPage){

        List< String> orig = new ArrayList< String>();
        List< String> repl = new ArrayList< String>();

        orig.add("##ONREADY##");       repl.add("");
        orig.add("##TITLE##");         repl.add(EPLocal.getString(394));
        orig.add("##EP_LOGIN##");
        // The login button text is the one-sign-on description when that feature is enabled,
        // otherwise a localized string.
        if( App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true") ) {
            repl.add(App.data().getDefine("EP_ONE_SIGN_ON_DESCRIPTION"));
        }else {
            repl.add(EPLocal.getString(400));
        }
        orig.add("##LOG_IN##");        repl.add(EPLocal.getString(345));
        orig.add("##REGISTER##");      repl.add(EPLocal.getString(401));
        orig.add("##LATER##");         repl.add(EPLocal.getString(264));
        orig.add("##DONTASK##");       repl.add(EPLocal.getString(402));
        orig.add("##TIP##");           repl.add(EPLocal.getString(403));
        orig.add("##TIP_TEXT##");      repl.add(EPLocal.getString(404));
        orig.add("##OK##");            repl.add(EPLocal.getString(82));

        String[] origArr = orig.toArray(new String[0]);
        String[] replArr = repl.toArray(new String[0]);
        // Tokens absent from the page are skipped, and inserted text is not scanned again for
        // other tokens.
        return StringUtils.replaceEach(htmlPage,origArr, replArr);
    }
}
