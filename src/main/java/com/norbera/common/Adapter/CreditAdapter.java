/*
 * Backs an expandable list of credit sessions, where each group maps to a data-source section and
 * each child maps to an agenda row looked up by id. Group headers pick one of two localized labels
 * by section. Child rows show the agenda title, the first metaid3 index value as hours, and a
 * status label and check image chosen from the user's profile credit item. Tapping a child builds
 * an agenda id URN and launches it.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DataSources.CreditDataSource;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

public class CreditAdapter extends EPExpListAdapter
{

	public CreditAdapter(Activity activity, EPDataSource dataSource)
	{
		super(activity, dataSource);
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{

		String ResourceText = "";

		// Section 0 gets string 260 and every other section gets 261.
		if (((CreditDataSource) mDataSource).getSection(groupPosition) == 0)
			ResourceText = EPLocal.getString(260);
		else
			ResourceText = EPLocal.getString(261);

		View view;

		// The recycled view is reused when the list supplies one, so a new group view is only
		// created on first use.
		if (convertView == null)
			view = NorbeRaViewFactory.CreateGroupView(mContext);
		else
			view = convertView;
		view = NorbeRaViewFactory.FillGroupView(mContext, view, ResourceText);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{

		View v;

		int section = ((CreditDataSource) mDataSource).getSection(groupPosition);

		AgendaData ourData = new AgendaData();

		// The id is resolved with the section rather than the raw group position, matching
		// onChildClick so both address the same row.
		String uid = getDataSource().getId(section, childPosition);
		AgendaTable ourTable = (AgendaTable) App.data().getTable("agenda");

		if (ourTable.GetTableData(uid, ourData))
		{

			String hours = "";
			String status = "";
			String back = "";

			ArrayList<String> credit_arr = new ArrayList<String>();
			ourTable.GetIndexList(uid, "metaid3", credit_arr);

			// Only the first metaid3 value is shown, and with none the hours text stays empty.
			if (credit_arr.size() > 0)
				hours = credit_arr.get(0);

			UserProfile up = App.data().getUserProfile();
			UserProfileItem ourItem = up.GetItem("agenda", "credit", uid, "0", false);
			// With no profile item, status and back stay empty. Section 1 always shows the
			// selected check whatever the operation; elsewhere a "store" operation gives the plain
			// check and any other operation the disabled one.
			if (ourItem != null)
			{
				if (section == 1)
				{
					status = EPLocal.getString(272);
					back = "ep_check_sel@2x";
				}
				else if (ourItem.GetOper().equals("store"))
				{
					status = EPLocal.getString(273);
					back = "ep_check@2x";
				}
				else
				{
					status = EPLocal.getString(274);
					back = "ep_check_dis@2x";
				}
			}

			if (convertView == null)
				v = NorbeRaViewFactory.CreateCreditView(mContext);
			else
				v = convertView;

			v = NorbeRaViewFactory.FillCreditView(v, ourData.GetTitle(), hours, status, back);

		}
		else
		{
			// REVIEW: Handle Properly
			v = new View(mContext);
		}

		return v;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{

		boolean retval;

		int section = ((CreditDataSource) mDataSource).getSection(groupPosition);

		String uid = getDataSource().getId(section, childPosition);
		// For uid "42" this yields "urn:norbera:all:agenda:id:42".
		String urn = "urn:norbera:all:agenda:id:";
		urn += uid;

		retval = NorbeRaLaunchFactory.LaunchURN(mActivity, urn);

		return retval;
	}

}
