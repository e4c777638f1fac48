/*
 * Wraps an XML manifest item whose root is ActivityList and whose one element name is Activity,
 * and builds the activity list from its parsed element when first asked.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Defines.DefinesActivityList;

import java.util.Arrays;

public class ActivityXml extends NorbeRaXml {

  private static final String  elemNameArray          = "Activity";
  private static DefinesActivityList definesActivityList = null;

  ActivityXml(String aUrl, String aName){
	  super(aUrl, aName, "ActivityList", Arrays.asList(elemNameArray.split(",")),false);
   }
  
  public  DefinesActivityList GetActivityList(){
  	// The list is kept in a static field, so it is built once and every instance returns that same
  	// first list.
  	if(definesActivityList == null)
  		definesActivityList = new DefinesActivityList(new NorbeRaElement(elem));
  	return definesActivityList;
  }
}
