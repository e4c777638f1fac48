/*
 * Base for data sources that show a single record, identified by table name and id; the
 * constructor sets bDetailType to true.
 */
package com.norbera.common.DataSources;

import android.content.Context;

public abstract class EPDetailDataSource extends EPDataSource {
    protected String mTable;
    protected String mTid;
    protected String mUrn;
    protected Context mContext;

    public EPDetailDataSource(Context ctx, String table, String tid, String urn) {
        super(ctx, urn);

        mTable = table;
        mTid = tid;
        mUrn = urn;
        bDetailType = true;
    }

    public String getDetailId() {
        return mTid;
    }

    public String getDetailTable() {
        return mTable;
    }
}
