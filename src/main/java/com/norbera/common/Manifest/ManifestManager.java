/*
 * Keeps one RemoteManifest per event id in a map, creating each on first request and reusing it
 * afterwards. It also creates a single EPManifest lazily and compares its version with the one
 * reported by App.data() to drive an update-prompt state. That state moves to NOTIFY when a newer
 * manifest is available, to NOTIFIED once the user has been told, and back to NO_UPDATE on clear.
 */
package com.norbera.common.Manifest;

import com.norbera.common.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ManifestManager 
{    
    
    // States for prompting for application updates
    public enum UpdateState
    {
    	NO_UPDATE,
    	NOTIFY,
    	NOTIFIED
    }
    /**
     * Starts at NO_UPDATE; once NOTIFIED, later update checks cannot move it back to NOTIFY until
     * clearNotified runs, so each update is prompted once.
     */
    public UpdateState mUpdateState;    
    
    public ManifestManager()
    {
        mUpdateState = UpdateState.NO_UPDATE;
    }
    
    private static final String TAG = "ManifestManager";
    
    /**
     * Instance field, not static; ManifestParser reaches it through App.getManifestManager() when
     * a manifest's rate attribute is missing or non-numeric.
     */
    public final int DEFAULT_REQUEST_RATE = 30;
    public int manifestRequestRate = DEFAULT_REQUEST_RATE;
    
    public boolean bAppRequiresUpdateShown = false;
    
    private EPManifest epManifest = null;
    /**
     * Synchronized so that concurrent first calls build only one EPManifest.
     */
    public synchronized EPManifest getManifest()
    {    	
    	if (epManifest == null) 
    	{
    		epManifest = new EPManifest();
    	}
    	return epManifest;
    }
    
    private Map<String,RemoteManifest> eventManifests = new HashMap<String,RemoteManifest>();
    
    /**
     * Cancels the task of every cached event manifest but leaves the entries in the map.
     */
    public void shutdown() 
    {
    	
    	Iterator it = eventManifests.entrySet().iterator();
    	while (it.hasNext()) 
    	{
    		Map.Entry pair = (Map.Entry)it.next();
    		((RemoteManifest)pair.getValue()).cancelTask();
    	}
    	
    }
    
    public int currentManifestVersion() 
    {
    	return getManifest().mManifestVersion;
    }
    
    
    /**
     * The proj argument is used only when the id is first seen; later calls return the cached
     * object even if they pass a different project.
     */
    public RemoteManifest getRemoteManifest(ProjectsXml proj, String eventId)
    {
    	RemoteManifest rm;
    	if ( eventManifests.containsKey(eventId) )
    		rm = eventManifests.get(eventId);
    	else
    	{
    		rm = new RemoteManifest(proj,eventId);
    		eventManifests.put(eventId, rm);
    	}
    	return rm;
    }
    
    public RemoteManifest startEventDownload(ProjectsXml proj, String eventId) 
    {
    	RemoteManifest ev;
    	if ( eventManifests.containsKey(eventId) ) 
    		ev = eventManifests.get(eventId);
    	else 
    	{
    		ev = new RemoteManifest(proj,eventId);
    		eventManifests.put(eventId, ev);
    	}
    	
    	// Runs for cached entries too, so each call asks the same object to start downloading
    	// again.
    	ev.startDownload();
    	return ev;
    }
    /**
     * Unknown ids give false, no-op or 0 in this and the following lookups.
     */
    public boolean eventManifestExists( String eventId )
    {
    	if ( eventManifests.containsKey(eventId) )
    		return eventManifests.get(eventId).manifestExists();
    	else 
    		return false;
    	
    }
    public void cancelEventDownload(String eventId) 
    {
    	if ( eventManifests.containsKey(eventId) ) 
    		eventManifests.get(eventId).cancelTask();
    }
    
    public long getPackageDownloadSize(String eventId)
    {
    	if ( eventManifests.containsKey(eventId) )
        	return eventManifests.get(eventId).getPackageDownloadSize();
        return 0;
    }
    
    public long getPackageFileSize(String eventId)
    {
    	if ( eventManifests.containsKey(eventId) )
        	return eventManifests.get(eventId).getPackageFileSize();
        return 0;
    }

   public boolean notificationRequired() {
    	return mUpdateState.equals(UpdateState.NOTIFY);
    }
    
    public void setRequiresNotification() {
		// Does not overwrite NOTIFIED, which keeps one prompt per update.
		if (mUpdateState != UpdateState.NOTIFIED) mUpdateState = UpdateState.NOTIFY;
	}
    
    public void setNotified() {
		mUpdateState = UpdateState.NOTIFIED;
	}
    
    public void clearNotified() {
		mUpdateState = UpdateState.NO_UPDATE;
	}
    
    public boolean getNotified() {
        return (mUpdateState == UpdateState.NOTIFIED);
    }

    /**
     * check for manifest update needed
     */
	public void checkForManifestUpdate() {
        int installedManifestVersion = currentManifestVersion();

        int availableManifestVersion = App.data().getManifestUpdateVersion();

        // Installed 5, available 7 sets NOTIFY; equal or older versions leave the state as it was,
        // never clearing it.
        if (installedManifestVersion < availableManifestVersion) {
            setRequiresNotification();
        }
    }
}
