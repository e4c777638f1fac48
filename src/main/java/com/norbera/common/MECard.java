/*
 * Holds the contact fields of a MECARD, the text format used in QR codes, and converts between
 * those fields and that text. Decode splits a MECARD string into key and value pairs and fills the
 * matching fields. Encode writes the fields back in a fixed order and stops early once a length
 * limit is passed.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Manifest.Defines;

public class MECard
{
public static  final	int MECARD_MAX_CHAR_LIMIT = 512;			// maximum size we can get for a QR code
/**
 * Limit used by the most recent Encode call.
 */
int	max = 0;
String firstName = "";
String lastName = "";
String email = "";
String org = "";
String phone = "";
String title = "";
String url = "";
String note = "";

public void SetFirstName( String value )
{
	firstName = value;
}
public void SetLastName( String value )
{
	lastName = value;
}
public void SetOrg( String value )
{
	org = value;
}
public void SetTitle( String value )
{
	title = value;
}
public void SetEmail( String value )
{
	email = value;
}
public void SetPhone( String value )
{
	phone = value;
}
public void SetURL( String value )
{
	url = value;
}
public void SetNote( String value )
{
	note = value;
}


public String GetFirstName( )
{
	return firstName;
}
public String GetLastName( )
{
	return lastName;
}
public String GetOrg( )
{
	return org;
}
public String GetTitle( )
{
	return title;
}
public String GetEmail( )
{
	return email;
}
public String GetPhone( )
{
	return phone;
}
public String GetURL( )
{
	return url;
}
public String GetNote( )
{
	return note;
}


public boolean Decode( String text )
{
	boolean result = false;
	String[] array = text.split("(?<=(?:^|;|^MECARD:)[^:;]{0,16}):|;");
	if( array.length > 0 )
	{
		if( array[0].equals("MECARD") )
		{
			int arrayLen = array.length - 1;
			// Keys sit at odd indexes with their values right after; an unknown key is skipped
			// together with its value.
			for( int idx = 1; idx < arrayLen; )
			{
				if( (idx+1) >= array.length )
					break;
				if( array[idx].equals( "N" ) )
				{
					String[] name = array[idx+1].split( "," );
					// N must be exactly last,first. Any other comma count makes Decode return
					// false, keeping the fields set so far.
					if( name.length != 2 )
					{
						App.data().defines();
						if( Defines.EP_DEBUG )
							Log.e( "MECard", "Invalid name, requires two fields" );
						return result;
					}
					lastName = name[0];
					firstName = name[1];
				}
				else if( array[idx].equals("ORG" ) )
					org = array[idx+1];
				else if( array[idx].equals("TEL" ) )
					phone = array[idx+1];
				else if( array[idx].equals("EMAIL") )
					email = array[idx+1];
				else if( array[idx].equals("TITLE") )
					title = array[idx+1];
				else if( array[idx].equals("URL") )
					url = array[idx+1];
				else if( array[idx].equals("NOTE") )
					note = array[idx+1];
				idx += 2;
			}
		}
		else
		{
			App.data().defines();
			if( Defines.EP_DEBUG )
				Log.e(  "MECard", "Invalid format, MECARD missing" );
			return result;
		}
	}
	return true;
}

public String Encode( int maxLength )
{
	// A maxLength of 0 or less falls back to 512.
	max = MECARD_MAX_CHAR_LIMIT;
	if( maxLength > 0 )
		max = maxLength;

	String str = "MECARD:N:";
	str += lastName;
	str += ",";
	str += firstName;
	str += ";EMAIL:";
	str += email;
	if( str.length() > max )
	{
		str += ";;";
		return str;
	}
	str += ";ORG:";
	str += org;
	if( str.length() > max )
	{
		str += ";;";
		return str;
	}
	str += ";TEL:";
	str += phone;
	if( str.length() > max )
	{
		str += ";;";
		return str;
	}
	str += ";TITLE:";
	str += title;
	if( str.length() > max )
	{
		str += ";;";
		return str;
	}
	str += ";URL:";
	str += url;
	if( str.length() > max )
	{
		str += ";;";
		return str;
	}
	str += ";NOTE:";
	str += note;

	if( str.length() > max )
		str += ";;";
	else
		str += ";;";
	return str;
}


}
