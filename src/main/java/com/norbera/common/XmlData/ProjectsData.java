/*
 * Loads projects.xml from the stored copy, or from the bundled asset when no stored stream opens,
 * into a lazily created ProjectsXml, and reports each outcome to the handler given at
 * construction. A finished download reparses the stored file. A failed download reruns that read
 * and signals ProjectsDataUpdateFailed only when the read returns false.
 */
package com.norbera.common.XmlData;

import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.UrlFileStore;
import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class ProjectsData extends XmlData implements UrlFileStore.UrlFileStoreHandler {
	
	private static final String TAG = "ProjectsData"; 

	/**
	 * Consumer callbacks; the update call also fires on the asset path, where the parse result is
	 * not checked, and when no asset stream was obtained.
	 */
	public interface ProjectsDataHandler {
		public void ProjectsDataUpdate();
		public void ProjectsDataUpdateFailed();
	}
	
   	private ProjectsXml projectsXml = null;
   	
   	private ProjectsDataHandler handler = null;
   	
	public ProjectsData(ProjectsDataHandler handler) {
		// Every read and update path dereferences this handler, so the constructor argument must
		// be non-null.
		this.handler = handler;
	}
	
	public ProjectsXml GetProjectsXml() {
    	if (projectsXml==null)
    		projectsXml = new ProjectsXml(null, "projects");
    	return projectsXml;
    }
    
    int GetNumItems() {
    	return projectsXml.GetNumItems();
    }
    
	/*======================================================================================================================
	 * Read the stored projects.xml. If there is no stored copy, fall back to the one bundled in the assets.
	 *=====================================================================================================================*/
	public boolean ReadProjectsData() {
		boolean bRetVal = true;
		
		projectsXml = GetProjectsXml();
		
		InputStream is;
		is = OpenFileInputStream("projects.xml");
		if (is!=null) {
			LogUtil.d(TAG, "ReadProjectsData - attempting to retrieve stored projects.xml");
			// Unlike the asset branch, a stored file that fails to parse suppresses the update
			// callback and makes the read return false.
			if (projectsXml.parseXmlFile(is, true))
				handler.ProjectsDataUpdate();
			else
				bRetVal = false;
		}
		else {
			AssetManager am = App.getAppContext().getAssets();
			InputStream inputStream;
			try {
				inputStream = am.open("data/projects.xml");
				if(inputStream!=null) {
					LogUtil.d(TAG, "ReadProjectData - attempting to retrieve stored projects.xml");
					projectsXml.parseXmlFile(inputStream, true);
					handler.ProjectsDataUpdate();
				}else {
					LogUtil.d(TAG, "ReadProjectsData - no stored projects.xml");
					// The handler hears of an update here even though nothing was parsed, while
					// the method still returns false.
					handler.ProjectsDataUpdate();
					bRetVal = false;
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "IOException: "+e.getLocalizedMessage());
				bRetVal = false;
			}
		}
		
		return bRetVal;
   	}

	@Override
	public void UrlFileUpdate(String url,String path,String filename) {
		projectsXml = GetProjectsXml();

		InputStream is = OpenFileInputStream("projects.xml");
		projectsXml.parseXmlFile(is, true);
		handler.ProjectsDataUpdate();
	}

	@Override
	public void UrlFileUpdateFailed(String url, int failcode) {
		if (!ReadProjectsData())
			handler.ProjectsDataUpdateFailed();
	}
}
