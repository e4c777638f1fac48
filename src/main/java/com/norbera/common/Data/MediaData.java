/*
 * Holds one media record as string fields, filled either from a cursor by column name or from
 * explicit arguments. The cursor path first lets the base InitHelper load the found columns into
 * tableMap, then copies the named entries into the fields. Width and height are kept as text and
 * parsed lazily into cached ints. The metaid1 field can hold a comma-separated id list, which
 * GetMetaId1 splits into a list the caller supplies.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class MediaData extends TableData
{
    private static final String TAG="MediaData";

    /**
     * Column names looked up in the cursor; each one present is stored in tableMap under the same
     * name, and absent ones are skipped.
     */
    private String vals[]=new String[]{"mediaid","name","starttime","endtime","description","mediatype","mediaurl",
                                       "mediaimg","mediaicon","position","active","color","height","width"};
    private String listVals[]=new String[]{"metaid1","metaid2","metaid3"};
	protected String idVal="";
    protected String name="";
    protected String start="";
    protected String stop="";
    protected String desc="";
    protected String type="";
    protected String url="";
    protected String img="";
    protected String icon="";
    protected String color="";
    protected String pos="";
    protected String widthStr="";
    /**
     * -1 marks a width not yet parsed; GetWidth replaces it on first successful use.
     */
    protected int width=-1;
    protected String heightStr="";
    protected int height=-1;
    protected String metaid1="";
    protected String metaid2="";
    protected String metaid3="";

	/**
	 * tableMap.get returns null for any column missing from the cursor, so the matching field
	 * becomes null rather than keeping its "" default. The result is true only for a non-empty
	 * media id.
	 */
	public boolean Init(Cursor cursor)
    {
		InitHelper(cursor,vals,listVals);
		
		idVal=tableMap.get("mediaid");
    	name=tableMap.get("name");
    	start=tableMap.get("starttime");
    	stop=tableMap.get("endtime");
    	desc=tableMap.get("description");
    	type=tableMap.get("mediatype");
    	url=tableMap.get("mediaurl");
    	img=tableMap.get("mediaimg");
    	icon=tableMap.get("mediaicon");
    	color=tableMap.get("color");
    	widthStr=tableMap.get("width");
    	heightStr=tableMap.get("height");
        metaid1=tableMap.get("metaid1");
        metaid2=tableMap.get("metaid2");
        metaid3=tableMap.get("metaid3");
		
    	return(idVal!=null && !idVal.equals(""));
    }

    /**
     * Short form for a partial record: fields not passed keep their current values, and nothing is
     * validated or returned.
     */
    public void Init(String _id, String _name, String _stop, String _url, String _metaid3)
    {
        idVal=_id;
        name=_name;
        stop=_stop;
        url=_url;
        metaid3=_metaid3;
    }

    /**
     * Sets every field except width, height and the three meta ids. It always returns true, so
     * unlike the cursor form it does no id check.
     */
    public boolean Init(String _mediaid, String _title, String _start, String _stop, String _desc, String _type, String _url, String _img, String _icon, String _color, String _pos)
    {
        idVal=_mediaid;
        name=_title;
        start=_start;
        stop=_stop;
        desc=_desc;
        type=_type;
        url=_url;
        img=_img;
        icon=_icon;
        color=_color;
        pos=_pos;

        return true;
    }

    public MediaData copy()
    {
    	// String references are copied, but the cached width and height ints are not, so the copy
    	// starts at -1 and reparses from widthStr and heightStr on first use.
    	MediaData ret=new MediaData();

        ret.idVal = idVal;
        ret.name = name;
        ret.start = start;
        ret.stop = stop;
        ret.desc = desc;
        ret.type = type;
        ret.url = url;
        ret.img = img;
        ret.icon = icon;
        ret.color = color;
        ret.widthStr = widthStr;
        ret.heightStr = heightStr;
        ret.metaid1 = metaid1;
        ret.metaid2 = metaid2;
        ret.metaid3 = metaid3;

    	return ret;
    }

    public String GetId()
    {
        return idVal;
    }

    public String GetTitle()
    {
        return GetName();
    }

    public String GetName()
    {
        return name;
    }

    public String GetStart()
    {
        return start;
    }

    public String GetStop()
    {
        return stop;
    }

    public String GetDesc()
    {
        return desc;
    }

    public String GetType()
    {
        return type;
    }

    public String GetURL()
    {
        return url;
    }

    public String GetImg()
    {
        return img;
    }

    public String GetIcon()
    {
        // A null icon is logged with the id and returned as "". Before logging, a null id is
        // replaced by "" on the object itself, so this getter can change idVal.
        if(icon!=null)
        {
            return icon;
        }
        else
        {
            if(idVal==null)idVal="";
            LogUtil.i(TAG,"Media Item has null Icon. Id = "+idVal);
            return "";
        }
    }

    public void SetIcon(String _icon)
    {
        icon=_icon;
    }

    public String GetColor()
    {
        return color;
    }

    public String GetPos()
    {
        return pos;
    }

    // Width is parsed once and cached; -1 means not parsed yet
    public int GetWidth() {
        // If parsing fails, width stays -1 and each later call retries and logs again, while the
        // return maps -1 to 0. Example: widthStr "abc" gives 0 on every call, while "" stores 0 so
        // no retry happens.
        if (width == -1) {
            if(widthStr!=null && !widthStr.equals(""))
            {
                try
                {
                    width = Integer.parseInt(widthStr);
                }
                catch(NumberFormatException ne)
                {
                    LogUtil.e(TAG,"NumberFormatException: "+ne.getLocalizedMessage());
                }
                catch(Exception e)
                {
                    LogUtil.e(TAG,"Exception: "+e.getLocalizedMessage());
                }
            }
            else
            {
                width=0;
            }
        }
        return width == -1 ? 0 : width;
    }

    // Height is parsed once and cached; -1 means not parsed yet
    public int GetHeight() {
        // Same rules as GetWidth: an empty string caches 0, and a parse failure leaves -1 so later
        // calls retry but still return 0.
        if (height == -1) {
            if(heightStr!=null && !heightStr.equals(""))
            {
                try
                {
                    height = Integer.parseInt(heightStr);
                }
                catch(NumberFormatException ne)
                {
                    LogUtil.e(TAG,"NumberFormatException: "+ne.getLocalizedMessage());
                }
                catch(Exception e)
                {
                    LogUtil.e(TAG,"Exception: "+e.getLocalizedMessage());
                }
            }
            else
            {
                height=0;
            }
        }
        return height == -1 ? 0 : height;
    }

    public String GetMetaId1()
    {
        return metaid1;
    }

    /**
     * Clears idList and then fills it with the comma-separated parts of metaid1, returning true
     * only when at least one part was added. Example: "4,7" gives ["4","7"] and true. ",," splits
     * to zero parts because String.split drops trailing empty strings, so the list ends up cleared
     * and the result is false. A null or empty metaid1 leaves the list untouched.
     */
    public boolean GetMetaId1(ArrayList<String> idList)
    {
        if(metaid1!=null && metaid1.length()>0)
        {
            String[] ids = metaid1.split(",");
            idList.clear();
            for(int i=0;i<ids.length;i++)
            {
                idList.add(ids[i]);
            }

            if(idList.size()>0)
            {
                return true;
            }
        }

        return false;
    }

    public String GetMetaId2()
    {
        return metaid2;
    }

    public String GetMetaId3()
    {
        return metaid3;
    }
}
