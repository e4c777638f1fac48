/*
 * Holds one user-profile entry as ten string fields, filled from a cursor by column name or from
 * explicit arguments. GetFieldList and GetValList return column names and values in the same
 * order, so entry i of one pairs with entry i of the other. The table field pairs with the
 * "eptable" column. The tid value serves as the id.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import java.util.ArrayList;

public class UserProfileItem extends TableData
{
    String confid="";
    String user="";
    String perm="";
    String table="";
    String type="";
    String tid="";
    String idx="";
    String ts="";
    String oper="";
    String val="";

    public boolean Init(Cursor cursor)
    {
        // Unlike InitHelper, this does not check getColumnIndex for -1, so every one of the ten
        // columns must be in the query. Success depends only on a non-empty confid.
        confid=cursor.getString(cursor.getColumnIndex("confid"));
        user=cursor.getString(cursor.getColumnIndex("user"));
        perm=cursor.getString(cursor.getColumnIndex("perm"));
        table=cursor.getString(cursor.getColumnIndex("eptable"));
        type=cursor.getString(cursor.getColumnIndex("type"));
        tid=cursor.getString(cursor.getColumnIndex("tid"));
        idx=cursor.getString(cursor.getColumnIndex("idx"));
        ts=cursor.getString(cursor.getColumnIndex("ts"));
        oper=cursor.getString(cursor.getColumnIndex("oper"));
        val=cursor.getString(cursor.getColumnIndex("val"));

        return confid!=null && !confid.equals("");
    }

    /**
     * Assigns all ten fields directly, with no validation and no result.
     */
    public void Init(String _confid,String _user,String _perm,String _table,String _type,String _tid,String _idx,String _ts,String _oper,String _val)
    {
        confid=_confid;
        user=_user;
        perm=_perm;
        table=_table;
        type=_type;
        tid=_tid;
        idx=_idx;
        ts=_ts;
        oper=_oper;
        val=_val;
    }

    /**
     * The id is tid, although Init judges success by confid.
     */
    public String GetId()
    {
        return GetTid();
    }

    public String GetDesc()
    {
        return "";
    }

    public String GetTitle()
    {
        return "";
    }
    
    public String GetConfid(){return confid;}
    public String GetUser(){return user;}
    public String GetPerm(){return perm;}
    public String GetTable(){return table;}
    public String GetType(){return type;}
    public String GetTid(){return tid;}
    public String GetIdx(){return idx;}
    public String GetTS(){return ts;}
    public String GetOper(){return oper;}
    public String GetVal(){return val;}
    
    /**
     * Only these five fields can change after init; table, type, tid, idx and oper are set only
     * through Init.
     */
    public void SetConfid(String _confid){confid=_confid;}
    public void SetUser(String _user){user=_user;}
    public void SetPerm(String _perm){perm=_perm;}
    public void SetTS(String _ts){ts=_ts;}
    public void SetVal(String _val){val=_val;}

    /**
     * The order must stay in step with GetValList: a new field goes at the same position in both.
     * For example, "eptable" at index 3 pairs with the table value at index 3.
     */
    public ArrayList<String> GetFieldList()
    {
        ArrayList<String> list=new ArrayList<String>();
        list.add("confid");
        list.add("user");
        list.add("perm");
        list.add("eptable");
        list.add("type");
        list.add("tid");
        list.add("idx");
        list.add("ts");
        list.add("oper");
        list.add("val");
        return list;
    }

    public ArrayList<String> GetValList()
    {
        ArrayList<String> list=new ArrayList<String>();
        list.add(confid);
        list.add(user);
        list.add(perm);
        list.add(table);
        list.add(type);
        list.add(tid);
        list.add(idx);
        list.add(ts);
        list.add(oper);
        list.add(val);
        return list;
    }
}
