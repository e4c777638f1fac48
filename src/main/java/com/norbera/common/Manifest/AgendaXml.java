/*
 * Wraps an agenda XML file whose Day items hold Event sub-items, and finds an event by its id
 * attribute while recording where it was found.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class AgendaXml extends NorbeRaXml {

  private static int day = 0;
  private static int event = 0;

  private static String  elemNameArray          = "Day,Event";

  

  AgendaXml(String aUrl, String aName){
    super(aUrl, aName, "Agenda", Arrays.asList(elemNameArray.split(",")),true);
  }
	

  public NorbeRaElement GetElementFromUID(String uid){
	  int numDays = GetNumItems();
	  for(int i=0; i<numDays; i++){
		  int numEvents = getNumSubItems(i);
		  for(int j=0; j<numEvents; j++){
			  String uidStr = GetElement(i, j).GetAttribute("id");
			  if(uidStr != null && uidStr.equals(uid)){
				  // The day and event indexes are static, so GetDay and GetEvent report the last
				  // successful match from any instance; a failed search leaves them unchanged.
				  day = i;
				  event = j;
				  return GetElement(i, j);
			  }
		  }
	  }
	  
	  return null;
  }
  
  public int GetDay(){
	  return day;
  }
  
  public int GetEvent(){
	  return event ;
  }
}
