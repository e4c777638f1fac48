/*
 * Holds one category row read by column position and builds the address of its background image.
 * Init fills the fields from cursor columns 1 to 7 and succeeds only with a non-empty id; copy
 * duplicates every field. GetImage picks the proof or release version number depending on the
 * app's proof mode.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;

public class CategoriesData extends TableData
{
    private String idVal = "";
    private String name = "";
    private String color = "";
    private String position = "";
    private String active = "";
    private String version = "";
    private String proof_version = "";

    public CategoriesData()
    {
    }

    public CategoriesData copy()
    {
        CategoriesData tmpCategoriesData = new CategoriesData();

        tmpCategoriesData.idVal = idVal;
        tmpCategoriesData.name = name;
        tmpCategoriesData.color = color;
        tmpCategoriesData.position = position;
        tmpCategoriesData.active = active;
        tmpCategoriesData.version = version;
        tmpCategoriesData.proof_version = proof_version;

        return (tmpCategoriesData);
    }

    @Override
    public boolean Init( Cursor c )
    {
        boolean bRet = false;

        if ( c != null )
        {
            // follow order of columns returned
            idVal = c.getString( 1 );
            name = c.getString( 2 );
            color = c.getString( 3 );
            position = c.getString( 4 );
            active = c.getString( 5 );
            version = c.getString( 6 );
            proof_version = c.getString( 7 );

            // Success requires a non-empty id; the other columns may be null or empty.
            bRet = ( (idVal != null) && !idVal.equals("") );
        }
        return(bRet);
    }

    @Override
    public String GetId()
    {
        return(idVal);
    }

    @Override
    public String GetDesc()
    {
        return("");
    }

    @Override
    public String GetTitle()
    {
         return (name);
    }
    public String GetColor()
    {
         return (color);
    }

    public String GetVersion()
    {
        return(version);
    }

    public String GetProofVersion()
    {
        return(proof_version);
    }



    /**
     * In proof mode proof_version decides, otherwise version; a value of zero or below yields the
     * bundled resource URN cat_bg_<id>, and an empty value keeps numVer at "0" and still builds
     * the remote address. Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    public String GetImage()
    {

        String image;
        String numVer = "0";

        if(App.data().defines().isProof()){
            if(proof_version.length() > 0) {
                int iNotCached = Integer.parseInt( proof_version );
                if( iNotCached <= 0){
                    // no image
                    image = "urn:norbera:all:file:res:cat_bg_" + idVal;
                    return(image);
                } else {
                    numVer = proof_version;
                }
            }
        } else {
            if(version.length() > 0) {
                int iNotCached = Integer.parseInt( version );
                if( iNotCached <= 0){
                    // no image
                    image = "urn:norbera:all:file:res:cat_bg_" + idVal;
                    return(image);
                } else {
                    numVer = version;
                }
            }
        }
        image = App.data().defines().getDomain() + "doc/clients";
        image += "/" + App.data().getDefine("EP_ORG_NAME");
        image += "/" + App.data().getDefine("EP_PROJECT_NAME");
        image += "/event_images/";
        if( EPUtility.useHighDensity() ) {

            // The version in the query string gives a different address whenever the version
            // number changes.
            image += "cat_bg_" + idVal + "@2x.png?" + numVer;
        } else {
            image += "cat_bg_" + idVal + ".png?" + numVer;
        }
        return (image);
    }

}
