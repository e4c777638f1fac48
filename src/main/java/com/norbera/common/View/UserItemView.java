/*
 * Builds a row for a user from UserData and the user profile. It works out the note, like, blocked
 * and message flags, packs them with the name and image into a Bundle under the keys
 * SpeakerItemView.fill reads, and fills a new AttendeeItemView from it.
 */
package com.norbera.common.View;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;

public class UserItemView {
	
	public static View getView(Context context, UserData userData) {
        UserProfile up = App.data().getUserProfile();

		// Note (internal)
   	 	boolean bNote = false;
        // A note counts only when its entry exists with a non-empty value.
        UserProfileItem item = up.GetItem("user", "note", userData.GetId());
        if (item != null) {
        	String noteStr = item.GetVal();
        	bNote = true;
        	if (noteStr.equals("")) {
        		bNote = false;
        	}
        }
		
        // Favorite (internal)
   	 	boolean bLike = up.ItemExists("user", "like", userData.GetId());

   	 	
        // Blocked
   	 	boolean bBlocked = UserProfileHelper.isUserBlocked(up, userData.GetId());
   	 
	   	// Messages
   	 	boolean bMessage = false;
   	 	boolean bNewMessage = false;
   	 	
   	 // Both message flags stay false for the user's own id. A new-message permission is checked
   	 // first and wins, so at most one of the two flags is set.
   	 if (! up.IsMyId(userData.GetId()) && up.ItemExists("message", "from", userData.GetId())) {	// ignore messages from self
   		 if (up.ItemExistsWithPerm("nfrom", "message", "from", userData.GetId())) {
   			 bNewMessage = true;
   		 } else if (up.ItemExistsWithPerm("ofrom", "message", "from", userData.GetId())) {
   			 bMessage = true;
   		 }
   	 }
   	 	
        Bundle attributes = new Bundle();
   	 	attributes.putString("firstname", userData.GetFirst());
   	 	attributes.putString("lastname", userData.GetLast());
   	 	attributes.putString("image", userData.GetImage());
   	 	attributes.putBoolean("like", bLike);
   	 	attributes.putBoolean("note", bNote);
   	 	attributes.putBoolean("newmsg", bNewMessage);
		attributes.putBoolean("msg", bMessage);
   	 	attributes.putBoolean("blocked", bBlocked);
   	 	
		// Create view
   	 	AttendeeItemView view;
   	 	
   	 	// A new row is built on every call; no view is reused.
   	 	view = new AttendeeItemView(context, null, false, false, true, true, true);
   	 	view.fill(context, attributes);
        
        return view;
	}
}
