/*
 * Turns an action URN into a handler name, and a handler name into a new handler object. Init
 * builds two static tables just once: an exact-match URN table and a prefix table.
 * GetEPWebActionNameFromURN first checks the login page for a "hide_cancel" parameter, then does
 * an exact lookup, then takes the first prefix that matches. CreateEPWebActionHandlerByName builds
 * the handler for that name, and CreateEPWebActionHandlerByURN chains both steps.
 */
package com.norbera.common.WebAction;

import java.util.HashMap;
import java.util.Set;

public class EPWebActionFactory
{
	/**
	 * Exact-match table; it is null until Init runs, and that null is what tells Init the tables
	 * still need building.
	 */
	private static HashMap<String,String> urnMap = null;
	/**
	 * Prefix table, searched only when the exact lookup finds nothing.
	 */
	private static HashMap<String,String> urnPrefixMap = null;

	public static void Init()
	{
		// Only urnMap is tested, because both tables are created together in this block.
		if (urnMap == null)
		{
			urnMap = new HashMap<String,String>();
			urnPrefixMap = new HashMap<String,String>();
			
			// Kicked off page (need login action)
			urnMap.put("urn:norbera:all:webview:link:login_nothanks.html",  "kickoff");
			urnMap.put("urn:norbera:all:webview:link:login_kickoff.html",  "kickoff");
			urnMap.put("urn:norbera:all:webview:action:ep_up_later", "kickoff");
			urnMap.put("urn:norbera:all:webview:action:ep_up_nothanks", "kickoff");
			
			// About page
			urnMap.put("urn:norbera:all:webview:link:about.html", "about");
			urnMap.put("urn:norbera:all:webview:action:ep_about", "about");
			urnMap.put("urn:norbera:all:webview:action:ep_map_debug", "about");
			urnMap.put("urn:norbera:all:webview:action:ep_log_debug", "about");
			
			// No internet error page (NOCANCEL)
			urnMap.put("urn:norbera:all:webview:action:ep_up_login_no_cancel", "login_nocancel");
			urnMap.put("urn:norbera:all:webview:link:page_nointernet_nocancel.html",  "login_nocancel");
			
			// No internet error page
			urnMap.put("urn:norbera:all:webview:link:page_nointernet.html",  "no_internet");
			
			// Login required page (page asks if you want to login)   
			urnMap.put("urn:norbera:all:webview:action:ep_up_login",  "login");
			urnMap.put("urn:norbera:all:webview:link:login_login.html",  "login");
			
			// Logging in page 
			urnMap.put("urn:norbera:all:webview:link:login_loggingin.html",  "logging_in");
			
			// Logged in success page
			urnMap.put("urn:norbera:all:webview:link:login_success.html",  "login_success");
			
			// Registration page (Create net account)
			urnMap.put("urn:norbera:all:webview:action:ep_up_registration",  "registration");
			urnMap.put("urn:norbera:all:webview:link:login_registration.html",  "registration");
			
			// Registration confirmation page
			urnMap.put("urn:norbera:all:webview:link:login_regconfirm.html",  "reg_confirm");
			
			// Logout page 
			urnMap.put("urn:norbera:all:webview:action:ep_up_logout_sync",  "logout");
			urnMap.put("urn:norbera:all:webview:action:ep_up_logout",  "logout");
			urnMap.put("urn:norbera:all:webview:link:login_logout.html",  "logout");
			
			// SwitchUser page 
			urnMap.put("urn:norbera:all:webview:action:ep_up_switch",  "switch_user");
			urnMap.put("urn:norbera:all:webview:link:login_switchuser.html",  "switch_user");
			urnMap.put("urn:norbera:all:webview:action:ep_up_switchuser",  "switch_user");
			
			// Settings page 
			urnMap.put("urn:norbera:all:webview:action:ep_twitter_settings",  "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_ics_settings",  "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_slide_settings",  "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_slide_settings",  "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_pdf_settings", "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_up_settings",  "settings");
			urnMap.put("urn:norbera:all:webview:link:page_settings.html",   "settings");
			
			// OSO Settings pages
			urnMap.put("urn:norbera:all:webview:link:oso_settings.html", "oso_settings");
			urnMap.put("urn:norbera:all:webview:action:ep_oso_settings", "oso_settings");
			urnMap.put("urn:norbera:all:webview:action:launch_notification_settings", "oso_settings");
			urnMap.put("urn:norbera:all:webview:action:launch_data_settings", "oso_settings");
			urnMap.put("urn:norbera:all:webview:action:setting_data_use_low", "oso_settings");
			urnMap.put("urn:norbera:all:webview:action:setting_data_use_high", "oso_settings");
			
			// Login required page (SOCIAL MEDIA)   
			urnMap.put("urn:norbera:all:webview:action:private",  "sso");
			urnMap.put("urn:norbera:all:webview:action:facebook",   "sso");
			urnMap.put("urn:norbera:all:webview:action:google",  "sso");
			urnMap.put("urn:norbera:all:webview:action:twitter",  "sso");
			urnMap.put("urn:norbera:all:webview:action:doximity",  "sso");
			urnMap.put("urn:norbera:all:webview:action:linkedin",  "sso");
			
			// MAPS
			urnMap.put("urn:norbera:all:webview:link:ep_map_view.html",  "map");

			// Built in JS callbacks for map web action
			urnMap.put("urn:norbera:all:webview:action:map_resize", "map");
			urnMap.put("urn:norbera:all:webview:action:map_click", "map");
			urnMap.put("urn:norbera:all:webview:action:map_pindrop", "map");

			urnMap.put("urn:norbera:all:webview:link:ep_map_index.html",  "map_index");
			// Map URNs ending in "::" are matched exactly here, while longer mapview URNs are left
			// to the prefix table below.
			urnMap.put("urn:norbera:all:mapview::",  "map_index");
			urnMap.put("urn:norbera:all:maps::",  "map_index");
			// Example: "urn:norbera:all:mapview:location:12" has no exact entry but starts with
			// this key, so it maps to "map".
			urnPrefixMap.put("urn:norbera:all:mapview:location:",  "map");
			urnPrefixMap.put("urn:norbera:all:mapview:exh_location:",  "map");
			urnPrefixMap.put("urn:norbera:all:mapview:agenda_location:",  "map");
			urnPrefixMap.put("urn:norbera:all:mapview:map:",  "map");
			
			urnPrefixMap.put("urn:norbera:all:mapview:exhibitors:",  "map_index");
			
			// Email log
			urnPrefixMap.put("urn:norbera:all:webview:action:ep_email_log",  "email_log");
		}
	}

	public static String GetEPWebActionNameFromURN(String actionUrn, String parameters, String additionalFeatures)
	{
		Init();

		String wpName = null;

		// Example: login_login.html with parameters "a=1&hide_cancel" yields "login_nocancel"
		// instead of the table's "login". Here parameters must be non-null.
		if (actionUrn.equals("urn:norbera:all:webview:link:login_login.html") && parameters.contains("hide_cancel"))
			wpName = "login_nocancel";
		else
		{
			wpName = urnMap.get(actionUrn);
					
			if (wpName == null) // not found
			{
				// HashMap key order is unspecified. None of the current prefixes starts with
				// another, so at most one can match and the order does not change the result.
				Set<String> keys = urnPrefixMap.keySet();
				Object[] keyArray = keys.toArray();
				
				for (int i =0; i < keyArray.length; i++)
				{
					String key = (String) keyArray[i];
					if (actionUrn.startsWith(key))
					{
						wpName = urnPrefixMap.get(key);
						break;
					}
				}
			}
		}

		return wpName;
	}
	
	/**
	 * An unknown name returns null, and wpName must be non-null. The "map" and "map_index"
	 * handlers also get the URN, "login" and "sso" also get additionalFeatures, and "email_log"
	 * uses the same handler class as "about".
	 */
	public static EPWebActionHandler CreateEPWebActionHandlerByName(String wpName, String actionUrn, String parameters, String additionalFeatures)
	{
		EPWebActionHandler epHandler = null;

		if (wpName.equals("kickoff"))
		{
			epHandler = new UPKickoffWebAction(parameters);
		}
		else if (wpName.equals("login_nocancel"))
		{
			epHandler = new UPLoginNoCancelWebAction(parameters);
		}
		else if (wpName.equals("about"))
		{
			epHandler = new AboutWebAction(parameters);
		}
		else if (wpName.equals("no_internet"))
		{
			epHandler = new UPNoInternetWebAction(parameters);
		}
		else if (wpName.equals("login"))
		{
			epHandler = new UPLoginWebAction(parameters, additionalFeatures);
		}
		else if (wpName.equals("logging_in"))
		{
			epHandler = new UPLoggingInWebAction(parameters);
		}
		else if (wpName.equals("login_success"))
		{
			epHandler = new UPLogInSuccessWebAction(parameters);
		}
		else if (wpName.equals("registration"))
		{
			epHandler = new UPRegistrationWebAction(parameters);
		}
		else if (wpName.equals("reg_confirm"))
		{
			epHandler = new UPRegConfirmWebAction(parameters);
		}
		else if (wpName.equals("logout"))
		{
			epHandler = new UPLogoutWebAction(parameters);
		}
		else if (wpName.equals("switch_user"))
		{
			epHandler = new UPSwitchUserWebAction(parameters);
		}
		else if (wpName.equals("settings"))
		{
			epHandler = new SettingsWebAction(parameters);
		}
		else if (wpName.equals("oso_settings"))
    {
      epHandler = new EPOSOSettingsWebAction(parameters);
    }
		else if (wpName.equals("sso"))
		{
			epHandler = new UPLoginWebAction(parameters, additionalFeatures);
		}
		else if (wpName.equals("map"))
		{
			epHandler = new MapEPWebAction(parameters, actionUrn);
		}
		else if (wpName.equals("map_index"))
		{
			epHandler = new MapIndexWebAction(parameters, actionUrn);
		}
		else if (wpName.equals("email_log"))
		{
			epHandler = new AboutWebAction(parameters);
		}
		
		return epHandler;
	}

	public static EPWebActionHandler CreateEPWebActionHandlerByURN(String actionUrn, String parameters, String additionalFeatures)
	{
		String wpName = EPWebActionFactory.GetEPWebActionNameFromURN(actionUrn, parameters, additionalFeatures);
		// An unmatched URN gives null, not an exception, so callers must check the result.
		return wpName != null ? CreateEPWebActionHandlerByName(wpName, actionUrn, parameters, additionalFeatures) : null;

	}
}
