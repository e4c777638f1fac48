package com.norbera.common.Manifest;

import com.norbera.common.App;

import java.util.ArrayList;
import java.util.Arrays;

/*
 This class is used to parse the list of all of the available projects on the server.

 Since the contents of the file (entries for projects) are identical to a project manifest file,
 we inherit from the NorbeRaXml class. However, this file is a little different than
 a project manifest:
 1) This file has the container <projects> with sub-elements <item>.
 2) The useIndex variable is set to false. This means that the elements are selected
 by index rather than by mapping the key attribute of the element.
 <projects> elements do NOT have key attributes.

 */

public class ProjectsXml extends NorbeRaXml {
    /**
     * Stays false because <item> entries carry no key attribute, so projects are addressed by
     * their position under <projects>, not by key. UsesIndex reports this static value through
     * this.
     */
    private static boolean useIndex = false;
    private static String elemNameArray = "item";

    // implementation of overrides
    @Override
    public boolean UsesIndex() {
        return this.useIndex;
    }

    // Constructor with path and filename arguments
    // initialize parent with "projects" top level and elemNameArray sub-item list
    public ProjectsXml(String url, String name) { // download from url
        // "item" holds no comma, so split yields a one-element list; the list form lets the parent
        // accept several sub-element names.
        super(url, name, "projects", Arrays.asList(elemNameArray.split(",")), false);
    }

    // load from a file path (internal storage)
    protected ProjectsXml(String fileNamePath) {
        super(fileNamePath, "projects", Arrays.asList(elemNameArray.split(",")), false);
    }

    // Search for a project based on the passed in confid
    public boolean GetIndexSearch(String _confid, ArrayList<Integer> confidList) {
        // Matching ignores case: both the passed-in value and each stored attribute are lowercased
        // before comparing.
        String confid = _confid.toLowerCase();

        // Every project whose org matches is collected, so one org can add several indexes.
        for (int i = 0; i < getNumSubItems(0); i++) {
            // test the passed in ConfId against the project org, appName, and confname
            String org = GetProjectOrg(i).toLowerCase();
            if (org.equals(confid)) {
                // save the index into this list of projects to the vector
                confidList.add(i);
                // continue to search for confids that are similar
            }
        }
        // Any org match ends the search here, and the app_name/name pass runs only when none
        // matched. confidList is appended to and never cleared.
        if (confidList.size() > 0)
            return true;

        // search all of the appNames and confid titles
        for (int i = 0; i < getNumSubItems(0); i++) {
            String appName = GetProjectAppName(i).toLowerCase();
            if (appName.equals(confid)) {
                confidList.add(i);
                return true;
            }
            String mName = GetProjectConfid(i).toLowerCase();
            if (mName.equals(confid)) {
                confidList.add(i);
                return true;
            }
        }
        // did not find the confid
        return false;
    }

    // get a confname from the list of projects
    public String GetProjectConfid(int index) {
        // An index at or past the item count, or a missing element, yields "" instead of an
        // exception. The getters below follow the same rule.
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("name");
        }
        return ret;
    }

    // get an appName for a project based on the index of projects
    public String GetProjectAppName(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("app_name");
        }
        return ret;
    }

    // get the master state for a project
    public String GetProjectMasterState(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("master_state");
        }
        return ret;
    }

    // get the state for a project
    String GetProjectState(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("state");
        }
        return ret;
    }

    // get the version for a project
    public String GetProjectVersion(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("version");
        }
        return ret;
    }

    // get the org name for a project
    public String GetProjectOrg(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("org");
        }
        return ret;
    }

    // get the path to the project xml files within the download URL
    public String GetProjectPath(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("path");
        }
        return ret;
    }

    //get the start ts for a project
    public String GetProjectStart(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("start");
        }
        return ret;
    }

    //get the end ts for a project
    public String GetProjectStop(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("stop");
        }
        return ret;
    }

    //check if project is active via flag (1=active, 0=not active)
    public String GetProjectActive(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("active");
        }
        return ret;
    }

    //check if project is hidden from displayed projects list
    public String GetProjectHidden(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("hidden");
        }
        return ret;
    }

    //get the express logo image filename if available
    public String GetProjectExpress(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("express");
        }
        return ret;
    }

    //get the event attribute for a project
    public String GetProjectEvent(int index) {
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetAttribute("event");
        }
        return ret;
    }

    //get the description text for a project
    public String GetProjectDescription(int index) {
        // Unlike the other getters, this reads the element's text content, not an attribute.
        String ret = "";
        if (index < getNumSubItems(0)) {
            NorbeRaElement elem = GetElement(0, index);
            if (elem != null)
                ret = elem.GetText();
        }
        return ret;
    }

    /**
     * The name lookup here is exact and case-sensitive, unlike GetIndexSearch.
     */
    public String getEventUrl(String confid) {
        String confidEventUrl = null;

        int index = getProjectIndex(confid);
        confidEventUrl = getEventUrl(index);

        return confidEventUrl;
    }

    /**
     * Build the manifest url (event url) based on server url and the event path for the project index
     *
     * @param index index into the getNumSubItems for the tag "projects", and subtag "item"
     * @return the full url (server + path) for the manifest (event)
     */
    public String getEventUrl(int index) {
        String confidEventUrl = null;

        // Example: with domain D, path "acme/conf1" and proof off this builds D +
        // "doc/clients/acme/conf1/data/manifest.xml". With proof on it builds
        // ".../conf1/data/data_proof/manifest.xml". "doc/clients/" is appended directly, so the
        // domain needs its trailing slash.
        confidEventUrl = App.data().defines().getDomain();

        confidEventUrl += "doc/clients/";

        confidEventUrl += GetProjectPath(index);

        //test for use of proof data
        if (App.data().defines().isProof()) {
            confidEventUrl += "/data/data_proof/";
        } else {
            confidEventUrl += "/data/";
        }
        // end of url with manifest name
        confidEventUrl += "manifest.xml";

        return confidEventUrl;
    }

    /**
     * Returns the first project whose name attribute equals confid exactly, or -1 when none does.
     */
    private int getProjectIndex(String confid) {
        int index = -1;
        int numProjects = getNumSubItems(0);
        for (int i = 0; i < numProjects; i++) {
            String confidTest = GetProjectConfid(i);
            if (confidTest.equals(confid)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
