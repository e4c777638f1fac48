package com.norbera.common.Journal;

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
		return url.indexOf(domain) != -1;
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
