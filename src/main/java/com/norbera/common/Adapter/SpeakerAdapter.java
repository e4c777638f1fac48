/*
 * Adapts a speaker or member data source for an expandable list and adds fast-scroll section
 * indexing. Each SectionIndexer call casts the inherited data source back to SpeakerDataSource and
 * forwards to its alpha indexer, so the source passed to the constructor is what every index
 * lookup reads.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.widget.SectionIndexer;

import com.norbera.common.DataSources.SpeakerDataSource;

// speaker/auth name listing adapter
public class SpeakerAdapter extends EPExpListAdapter implements SectionIndexer
{
    private static final String TAG = "SpeakerAdapter";

    public SpeakerAdapter(Activity pCurrentActivity, SpeakerDataSource dataSource)
    {
        super(pCurrentActivity, dataSource);
    }

    @Override
    public int getPositionForSection(int index)
    {
        return ( (SpeakerDataSource) mDataSource).getAlphaIndexer().getPositionForSection(index);
    }

    @Override
    public int getSectionForPosition(int pos)
    {
        return ( (SpeakerDataSource) mDataSource).getAlphaIndexer().getSectionForPosition(pos);
    }

    @Override
    public Object[] getSections()
    {
        return ( (SpeakerDataSource) mDataSource).getAlphaIndexer().getSections();
    }
}
