/*
 * Each time a detail screen resumes, it records a view in the user profile under the subclass's
 * table and uid.
 */
package com.norbera.common;

abstract public class BaseDetailActivity extends NorbeRaDefinesActivity
{
    protected abstract String GetTable();
    protected abstract String GetUid();
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        MarkViewed();
    }
    
    public void MarkViewed()
    {
        UserProfile up = App.data().getUserProfile();
        // Skipped when either key is null or empty.
        if (GetTable() != null && !GetTable().equals("") && 
                GetUid() != null && !GetUid().equals(""))
            UserProfileHelper.incrementViewed(up, "privt", GetTable(), GetUid());
    }
}
