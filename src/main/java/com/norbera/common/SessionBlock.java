/*
 * Holds one timed session block from the agenda data and lets overlapping blocks be merged into
 * one. Times are kept as strings, with integer forms from EPUtility.TimeSinceMidnight cached
 * lazily, where -1 marks a value not yet computed. AddBlock or Merge widens this block to cover
 * another, unions their block and session id sets and keeps the merged blocks as children. Flatten
 * later folds the children's fields into this block and drops them. Column index and width are
 * layout values stored for callers.
 */
package com.norbera.common;

import android.database.Cursor;

import com.norbera.common.Data.BlocksData;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashSet;

public class SessionBlock extends BlocksData {
	public HashSet<String> sessionIDs = new HashSet<String>();
	public HashSet<String> blockIDs = new HashSet<String>();
	/**
	 * Child blocks merged in by AddBlock; Flatten empties this list after copying their fields.
	 */
	public ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>();
	protected String title2 = "";
	protected String color = "";
	protected String location = "";
	/**
	 * -1 means not computed yet; the getters fill it on first use, and SetStart and SetEnd refresh
	 * it whenever the string changes.
	 */
	protected int startInt = -1;
	protected int endInt = -1;
	protected int columnWidth = 1;
	protected int columnIndex = 0;

	public SessionBlock() {
		super();
	}

	/**
	 * Copies ids, times, date, flags and both id sets; title2, color, location and child blocks
	 * keep their defaults.
	 */
	public SessionBlock(SessionBlock sb) {
		super();
		idVal = sb.GetId();
		categoryId = sb.GetCategoryId();
		SetStart(sb.GetStartTime());
		SetEnd(sb.GetEndTime());
		date = sb.GetDate();
		subsession = sb.GetSubsession();
		overlap = sb.GetOverlap();
		count = sb.GetCount();
		sessionIDs.addAll(sb.sessionIDs);
		blockIDs.addAll(sb.blockIDs);
	}

	/**
	 * Start and end are assigned directly without their integer forms, so GetStartInt and
	 * GetEndInt compute those on first call.
	 */
	public SessionBlock(String sId, String sDate, String sTitle2, String sStart, String sStop, String sColor,
			String sLocation) {
		super();
		idVal = sId;
		date = sDate;
		title2 = sTitle2;
		start = sStart;
		end = sStop;
		color = sColor;
		location = sLocation;
	}

	@Override
	public boolean Init(Cursor cursor) {
		if (!super.Init(cursor))
			return false;

		// A block loaded from a row starts with no children and with its own id as its only block
		// id.
		blocks.clear();
		blockIDs.clear();
		blockIDs.add(idVal);
		sessionIDs.clear();
		// The sessionids column holds a comma-separated list, so "a,b" yields the two ids a and b;
		// repeated ids collapse in the set.
		String[] sessionIDArr = cursor.getString(cursor.getColumnIndex("sessionids")).split(",");
		for (int i = 0; i < sessionIDArr.length; ++i) {
			sessionIDs.add(sessionIDArr[i]);
		}

		return true;
	}

	public int GetStartInt() {
		if (startInt == -1)
			startInt = EPUtility.TimeSinceMidnight(start);

		return startInt;
	}

	public void SetStart(String newStart) {
		start = newStart;

		startInt = EPUtility.TimeSinceMidnight(start);
	}

	public int GetEndInt() {
		if (endInt == -1)
			endInt = EPUtility.TimeSinceMidnight(end);

		return endInt;
	}

	public void SetEnd(String newEnd) {
		end = newEnd;

		endInt = EPUtility.TimeSinceMidnight(end);
	}

	public boolean IsSubsession() {
		return subsession.equals("1");
	}

	public void SetCategory(String newCategory) {
		categoryId = newCategory;
	}

	public int GetColumnIndex() {
		return columnIndex;
	}

	public void SetColumnIndex(int newIndex) {
		columnIndex = newIndex;
	}

	public int GetColumnWidth() {
		return columnWidth;
	}

	public void SetColumnWidth(int newWidth) {
		columnWidth = newWidth;
	}

	public String GetColor() {
		return color;
	}

	/**
	 * An empty string leaves the current value unchanged; SetLocation and SetTitle2 follow the
	 * same rule.
	 */
	public void SetColor(String newColor) {
		if (newColor.length() > 0)
			color = newColor;
	}

	public String GetLocation() {
		return location;
	}

	public void SetLocation(String newLocation) {
		if (newLocation.length() > 0)
			location = newLocation;
	}

	public String GetTitle2() {
		return title2;
	}

	public void SetTitle2(String newTitle2) {
		if (newTitle2.length() > 0)
			title2 = newTitle2;
	}

	/**
	 * Edges are treated as start inclusive and end exclusive. This 10–20 against block 20–30 gives
	 * false: 10 is not in [20,30), 20 is not above 20, and 10–20 does not enclose 20–30. Against
	 * 15–30 it gives true, because the end 20 falls inside.
	 */
	public boolean Overlap(SessionBlock block) {
		if (startInt == -1)
			startInt = EPUtility.TimeSinceMidnight(start);
		if (endInt == -1)
			endInt = EPUtility.TimeSinceMidnight(end);

		// Starts during block
		if ((GetStartInt() >= block.GetStartInt()) && (GetStartInt() < block.GetEndInt()))
			return true;

		// Ends during block
		if ((GetEndInt() > block.GetStartInt()) && (GetEndInt() < block.GetEndInt()))
			return true;

		// Encompasses block
		if ((GetStartInt() <= block.GetStartInt()) && (GetEndInt() >= block.GetEndInt()))
			return true;

		return false;
	}

	// Merges block into this one, filling any empty fields here with those
	// in block
	public void AddBlock(SessionBlock block) {
		// Widens this block to the earliest start and latest stop of both, e.g. 10–20 merged with
		// 15–30 becomes 10–30.
		MergeStartStop(block);
		blocks.add(block);
		blockIDs.add(block.GetId());
		OverwriteNullFields(block);

		// Take blank categoryId if they don't match
		if (!categoryId.equals(block.GetCategoryId()))
			categoryId = "";

		// A block that is itself a merge passes on its own children too, so nested merges end up
		// in one flat list.
		if (block.blocks.size() > 0)
			blocks.addAll(block.blocks);

		blockIDs.addAll(block.blockIDs);
		sessionIDs.addAll(block.sessionIDs);
	}

	public void Merge(ArrayList<SessionBlock> blocks) {
		for (int i = 0; i < blocks.size(); ++i)
			AddBlock(blocks.get(i));
	}

	/**
	 * An empty time string counts as unset, so the other block's time is taken without comparing.
	 */
	public void MergeStartStop(SessionBlock block) {
		// Use earlier start
		if (start.length() == 0)
			SetStart(block.GetStartTime());
		else if (block.GetStartInt() < GetStartInt())
			SetStart(block.GetStartTime());

		// Use the later stop
		if (end.length() == 0)
			SetEnd(block.GetEndTime());
		else if (block.GetEndInt() > GetEndInt())
			SetEnd(block.GetEndTime());
	}

	/**
	 * Recurses into each child first, so a grandchild's fields reach the child before the child's
	 * fields fill gaps here; null entries are skipped.
	 */
	public void Flatten() {
		if (blocks.size() == 0)
			return;

		for (int i = 0; i < blocks.size(); ++i) {
			if (blocks.get(i) != null) {
				blocks.get(i).Flatten();

				OverwriteNullFields(blocks.get(i));
			}
		}

		blocks.clear();
	}

	/**
	 * Only empty fields are filled, so values already set here win over those of block.
	 */
	protected void OverwriteNullFields(SessionBlock block) {
		if (idVal.length() == 0)
			idVal = block.GetId();
		if (date.length() == 0)
			date = block.GetDate();
		if (subsession.length() == 0)
			subsession = block.GetSubsession();
		if (overlap.length() == 0)
			overlap = block.GetOverlap();
	}
}
