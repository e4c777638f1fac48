/*
 * Holds an authentication type, a domain and a user/password pair, and checks whether a URL's host
 * falls under that domain.
 */
package com.norbera.common.Journal;

import java.net.URI;
import java.util.Locale;

public class EPAuth
{
	String user = "";
	String pass = "";
	String domain = "";
	String type = "EP_AUTH_TYPE_NONE";
	
	public EPAuth(String a_type, String a_domain, String a_user, String a_pass)
	{
		user = a_user;
		pass = a_pass;
		type = a_type;
		domain = a_domain;
	}
	boolean DomainMatches(String url)
	{
		String host;
		try
		{
			host = new URI(url.trim()).getHost();
		}
		catch (Exception e)
		{
			return false;
		}
		// An unparseable URL, a URL without a host, or a null or empty domain all give false.
		if (host == null || domain == null || domain.length() == 0)
			return false;
		host = host.toLowerCase(Locale.ROOT);
		String d = domain.toLowerCase(Locale.ROOT);
		// The match ignores case and accepts the exact host or any subdomain. With domain
		// example.org, a.example.org matches but badexample.org does not, because a dot must come
		// before the suffix.
		return host.equals(d) || host.endsWith("." + d);
	}
	String GetType()
	{
		return type;
	}
	String GetUser()
	{
		return user;
	}
	String GetPass()
	{
		return pass;
	}
}
