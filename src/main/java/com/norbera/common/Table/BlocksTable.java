/*
 * Lays out schedule blocks in columns, one group of overlapping time ranges at a time.
 * GetOrganizedBlocks has GetIntersections split the blocks into groups, using a temporary
 * tmp_blocks table. Each time point in a group then keeps a lone block as it is, merges blocks of
 * the same category, or folds categories together to fit the column limit. Copies of the same
 * block within a group are then merged. SortBlocks, PackBlocks, SplitBlocks and TrimBlocks let
 * callers order blocks by category position, assign column index and width, split multi-session
 * blocks into extra columns, and shrink blocks to their sessions' real start and stop.
 */
package com.norbera.common.Table;

import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.BlocksData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.SessionBlock;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class BlocksTable extends EPTable
{
	/**
	 * Blocks running at one time point: count is how many there are, blocks holds the SessionBlock
	 * objects built for that point, and result is the list GetOrganizedBlocks picks to show there,
	 * empty until it is set.
	 */
	private class Intersection
	{
		public int 							count;
		public ArrayList<SessionBlock> 		blocks;
		public ArrayList<SessionBlock>      result;
		public Intersection()
		{
			count = 0;
			blocks = new ArrayList<SessionBlock>();
			this.result = new ArrayList<SessionBlock>();
		}
	}
	private class BlockTrackCompare implements Comparator<SessionBlock>
	{
		/**
		 * Category positions are read from the database on every comparison, so each sort runs
		 * queries for both sides of each comparison.
		 */
		public int compare(SessionBlock b1, SessionBlock b2)
		{
			int 						nReturn;
			
			if(b1.sessionIDs.size() == 0)			// blocks without sessions are ordered by id
				nReturn = b1.GetId().compareTo(b2.GetId());
			else
			{
				int						nPosition1, nPosition2;
				
				// A block with an empty category id gets 1000000, so it sorts after any category
				// whose position is below that.
				nPosition1 = 1000000;
				nPosition2 = 1000000;
				if (b1.GetCategoryId().length() > 0)
					nPosition1 = GetCategoryPosition(b1.GetCategoryId());
				if (b2.GetCategoryId().length() > 0)
					nPosition2 = GetCategoryPosition(b2.GetCategoryId());
				
				if(nPosition1 < nPosition2)
					nReturn = -1;
				else if(nPosition1 > nPosition2)
					nReturn = 1;
				else
					nReturn = 0;
			}
			return nReturn;
		}
	}
	private		BlockTrackCompare				blockTrackCompare;
	private		BlocksData 						nullData;

	protected BlocksTable(NorbeRaDatabase db, String name)
	{
		super(db, name);

		blockTrackCompare = new BlockTrackCompare();
		
		// Rows are keyed by blockid and ordered by starttime; 100 empty SessionBlock rows are
		// preallocated below, and GetOrganizedBlocksForSessions reads into this list, passing its
		// size to GetItemList.
		tablePrimaryKey = "blockid";
		tableOrderField = "starttime";
		maxRowsToStore = 100;

		nullData = new BlocksData();
		nullData.Init(null);
		for(int rowIndex = 0; rowIndex < maxRowsToStore; rowIndex++)
			tableDataList.add(new SessionBlock());

		// MySQL truncates GROUP_CONCAT results at group_concat_max_len, so it is raised for this
		// connection's session before the queries that concatenate session and category ids.
		String sSql = "SET SESSION group_concat_max_len = 10000000;";
		db.Execute(sSql);

	}
	
	@Override
	public TableData createDataObject()
	{
		return (new BlocksData());
	}
	
	/**
	 * Reads one row per block that contains any of the given sessions, with sessionids holding
	 * that block's matching session ids as a comma list. sSessionIds goes into the IN clause as it
	 * is, so it must already be a valid comma-separated SQL list. Rows are written into blocksV,
	 * and the count GetItemList reports is returned.
	 */
	public int GetBlocksForSessions(String sSessionIds, ArrayList<TableData> blocksV)
	{
		String				sql;
		
		sql = "SELECT *, GROUP_CONCAT(DISTINCT b.sessionid) AS sessionids FROM blocks a ";
		sql += "LEFT OUTER JOIN agenda_blocks_index b ON a.blockid = b.blockid ";
		sql += "LEFT OUTER JOIN agenda_category_index c ON b.sessionid = c.sessionid ";
		// Filtering on b.sessionid drops blocks with no matching index row, so the first outer
		// join acts as an inner join here.
		sql += "WHERE b.sessionid IN ";
		sql += "(";
		sql += sSessionIds;
		sql += ") GROUP BY b.blockid";
				
		return epDatabase.GetItemList(sql, "", 0, blocksV.size(), blocksV);
	}
	/**
	 * Only subsession blocks whose overlap is the string "0" or "1" are shrunk; every other block
	 * keeps its stored start and end.
	 */
	public void TrimSubsessions(ArrayList<SessionBlock> blocks)
	{
		int				idx;
		
		for(idx = 0; idx < blocks.size(); idx++)
		{
			if(blocks.get(idx).IsSubsession() && (blocks.get(idx).GetOverlap().equals("0") || blocks.get(idx).GetOverlap().equals("1")))
				TrimBlock(blocks.get(idx));
		}
	}
	public void TrimBlocks(ArrayList<SessionBlock> blocks)
	{
		int			idx;
		
		for(idx = 0; idx < blocks.size(); idx++)
			TrimBlock(blocks.get(idx));
	}
	/**
	 * Narrows a block to the earliest start and latest stop among its sessions in agenda. The stop
	 * is only looked up when a start was found, and a block with no session ids is left unchanged.
	 * Example: sessions 09:00-10:00 and 09:30-11:00 give start 09:00 and end 11:00.
	 */
	public void TrimBlock(SessionBlock block)
	{
		if(block.sessionIDs.size() != 0)
		{
			String				sSessionIDs;
			String				sql;
			ArrayList<String>	times = new ArrayList<String>();
			
			sSessionIDs = EPUtility.CreateSeparatedString(block.sessionIDs, ",", true);
			sql = "SELECT start FROM agenda WHERE sessionid IN (";
			sql += sSessionIDs;
			sql += ") ORDER BY start ASC LIMIT 1";
			epDatabase.GetList(sql, times);
			if(times.size() > 0)
			{
				block.SetStart(times.get(0));
				sql = "SELECT stop FROM agenda WHERE sessionid IN (";
				sql += sSessionIDs;
				sql += ") ORDER BY stop DESC LIMIT 1";
				times.clear();
				epDatabase.GetList(sql, times);
				if(times.size() > 0)
					block.SetEnd(times.get(0));
			}
		}
	}
	
	
	/**
	 * An empty id string does nothing. Otherwise the working list holds the same objects that
	 * tableDataList holds, up to count. Subsessions are trimmed before layout, and category
	 * merging is turned on.
	 */
	public void GetOrganizedBlocksForSessions(String sSessionIds, int nNumColumns, ArrayList<ArrayList<SessionBlock>> newBlocks)
	{
		if(sSessionIds.length() != 0)
		{
			ArrayList<SessionBlock>				blocks;
			int									count;
			int									idx;
			
			count = GetBlocksForSessions(sSessionIds, tableDataList);
			blocks = new ArrayList<SessionBlock>(count);
			for(idx = 0; idx < count; idx++)
				blocks.add((SessionBlock)tableDataList.get(idx));
			
			TrimSubsessions(blocks);
			GetOrganizedBlocks(blocks, nNumColumns, newBlocks, true);
		}
	}
	/**
	 * Meetings are laid out without category merging, so a time point with several meetings keeps
	 * all of them.
	 */
	public void GetOrganizedBlocksForMeetings(ArrayList<SessionBlock> meetings, int nNumColumns, ArrayList<ArrayList<SessionBlock>> newBlocks)
	{		
		GetOrganizedBlocks(meetings, nNumColumns, newBlocks, false);
	}
	
	/**
	 * Adds one list to newBlocks for each group found by GetIntersections. Each time point's
	 * blocks are reduced to a result list. The results from all points are then merged, so a block
	 * seen at several points appears once. Order inside each list comes from HashSet iteration and
	 * is not sorted.
	 */
	protected void GetOrganizedBlocks(ArrayList<SessionBlock> blocks, int nNumColumns, ArrayList<ArrayList<SessionBlock>> newBlocks, boolean bTrackCombine)
	{		
		ArrayList<ArrayList<Intersection>>		intersections;

	 	intersections = new ArrayList<ArrayList<Intersection>>();
	 	
		GetIntersections(blocks, intersections);
		
		for(int bucketIdx = 0; bucketIdx < intersections.size(); bucketIdx++)
		{
			for(int idx = 0; idx < intersections.get(bucketIdx).size(); idx++)
			{
				// An empty time point keeps the empty result its Intersection was built with.
				if(intersections.get(bucketIdx).get(idx).count == 0)
					;
				else
				{	
					ArrayList<SessionBlock> 	trackBlocks;
					
					trackBlocks = new ArrayList<SessionBlock>();					
					if(intersections.get(bucketIdx).get(idx).count == 1)
					{
						// result shares the same list object as blocks here.
						intersections.get(bucketIdx).get(idx).result = intersections.get(bucketIdx).get(idx).blocks;
						intersections.get(bucketIdx).get(idx).result.get(0).Flatten();
					}
					else if(bTrackCombine)
					{				
						// Blocks of one category are merged into one block per category. If that
						// still needs more than nNumColumns columns, CombineByTrackPriority folds
						// categories together.
						CombineByTrack(intersections.get(bucketIdx).get(idx).blocks, trackBlocks);

						if(trackBlocks.size() <= nNumColumns)
							intersections.get(bucketIdx).get(idx).result = trackBlocks;
						else
						{
							ArrayList<SessionBlock> 			priorityBlocks;
							
							priorityBlocks = new ArrayList<SessionBlock>();
							CombineByTrackPriority(trackBlocks, nNumColumns, priorityBlocks);
							intersections.get(bucketIdx).get(idx).result = priorityBlocks;
						}
					}
					else
						intersections.get(bucketIdx).get(idx).result = intersections.get(bucketIdx).get(idx).blocks;
				}
			}
			// blockMap maps each id in a kept block's blockIDs, and its own id, to that block. A
			// later block sharing any blockIDs entry is added to the first parent found, and its
			// ids are pointed at that parent. Copies of one block from different time points thus
			// collapse into one.
			HashMap<String, SessionBlock>			blockMap;
		
			// Combine the same block together
			blockMap = new HashMap<String, SessionBlock>();
			for(int idx = 0; idx < intersections.get(bucketIdx).size(); idx++)
			{
				ArrayList<SessionBlock>				result;
			
				result = intersections.get(bucketIdx).get(idx).result;
				for(int idy = 0; idy < result.size(); idy++)
				{
					SessionBlock block;
					boolean	bCombined;
					
					bCombined = false;
					block = result.get(idy);
					
					for(String subBlock : block.blockIDs)
					{
						if(blockMap.containsKey(subBlock))
						{
							SessionBlock 			parent;
							
							bCombined = true;
							parent = blockMap.get(subBlock);
							parent.AddBlock(block);
							for(String subBlock2 : block.blockIDs)
								blockMap.put(subBlock2, parent);
							break;
						}
					}
					if(!bCombined)
					{
						blockMap.put(block.GetId(), block);
						for(String subBlock2 : block.blockIDs)
							blockMap.put(subBlock2, block);
					}
				}
			}
			// The map holds several keys per parent, so its values pass through a set to drop
			// repeats before forming the group's list.
			HashSet<SessionBlock>			blockSet;
			
			blockSet = new HashSet<SessionBlock>();
			for(SessionBlock block : blockMap.values())
				blockSet.add(block);
			
			ArrayList<SessionBlock>			newBlocksV;
			
			newBlocksV = new ArrayList<SessionBlock>();
			newBlocksV.addAll(blockSet);
			newBlocks.add(newBlocksV);
		}
	}
	/**
	 * Groups blocks by category id and merges each group into its first block, which is flattened
	 * and added to newBlocks. The output has one block per distinct category id, in HashMap order.
	 * Example: categories X, Y, X give two blocks, the third added to the first. An empty input
	 * returns false and logs only when EP_DEBUG is set.
	 */
	protected boolean CombineByTrack(ArrayList<SessionBlock> blocks, ArrayList<SessionBlock> newBlocks)
	{
		boolean		bReturn;
		if(blocks.size() == 0)
		{
			if(App.data().defines().EP_DEBUG)
				Log.e("BlocksTable", "TrackBlockCombineAlgorithm - no blocks to combine");
			bReturn = false;
		}
		else
		{
			HashMap<String, ArrayList<SessionBlock> >	blocksByCategory;
			
			blocksByCategory = new HashMap<String, ArrayList<SessionBlock> > ();
			for(int idx = 0; idx < blocks.size(); idx++)
			{
				if(!blocksByCategory.containsKey(blocks.get(idx).GetCategoryId()))
				{
					ArrayList<SessionBlock> blockV;
					
					blockV = new ArrayList<SessionBlock>();
					blocksByCategory.put(blocks.get(idx).GetCategoryId(), blockV);
				}
				blocksByCategory.get(blocks.get(idx).GetCategoryId()).add(blocks.get(idx));
			}
		
			// now combine 
			for(ArrayList<SessionBlock> blocksV : blocksByCategory.values())
			{
				if(blocksV.size() > 1)
				{
					for(int idx = 1; idx < blocksV.size(); idx++)
						blocksV.get(0).AddBlock(blocksV.get(idx));
				}
				blocksV.get(0).Flatten();
				newBlocks.add(blocksV.get(0));
			}
			bReturn = true;
		}
		return (bReturn);
	}
	/**
	 * Cuts the list to nDesiredColumns entries when there are more. Ids are reordered by category
	 * position, largest first. The first numExtraColumns + 1 blocks go into one new bucket block,
	 * and the rest stay as they are. Example: 5 blocks, 3 columns gives numExtraColumns 2; the
	 * first block creates the bucket without decrementing, the next two bring the count to 0, then
	 * the bucket is flattened and added, and the last two are added alone, 3 entries in all.
	 */
	protected boolean CombineByTrackPriority(ArrayList<SessionBlock> blocks, int nDesiredColumns, ArrayList<SessionBlock> newBlocks)
	{
		boolean		bReturn;
		if(blocks.size() == 0)
		{
			if(App.data().defines().EP_DEBUG)
				Log.e("BlocksTable", "CombineByTrackPriority - no blocks to combine");
			bReturn = false;
		}
		else
		{
			ArrayList<String> 		blockIDs;
			HashMap<String, SessionBlock>	blocksIdMap;
			
			blockIDs = new ArrayList<String>();
			blocksIdMap = new HashMap<String, SessionBlock>();
			for(int idx = 0; idx < blocks.size(); idx++)
			{
				blockIDs.add(blocks.get(idx).GetId());
				blocksIdMap.put(blocks.get(idx).GetId(),blocks.get(idx));
			}
			String		sBlockIDs = EPUtility.CreateSeparatedString(blockIDs, ",", false);
			String		sql;
			
			sql = "SELECT b.blockid from blocks b ";
			sql += "LEFT JOIN categories c ON b.categoryid = c.name ";
			sql += "WHERE b.blockid IN (";
			sql += sBlockIDs;
			sql += ") GROUP BY b.blockid ";
			// A block whose category has no categories row gets a NULL position, which MySQL sorts
			// last in descending order.
			sql += "ORDER BY c.position DESC";
			blockIDs.clear();
			epDatabase.GetList(sql, blockIDs);
			
			HashSet<String> addedIDs;
			int numColumns;
			
			addedIDs = new HashSet<String>();
			// Only ids found in the blocks table are counted. GetOrganizedBlocks only calls this
			// when the merged list is longer than the column count.
			numColumns = blockIDs.size();
			if(numColumns > nDesiredColumns)
			{
				SessionBlock bucket;
				int numExtraColumns;
						
				numExtraColumns = numColumns - nDesiredColumns;
				bucket = null;
				for(int idx = 0; idx < blockIDs.size(); idx++)
				{
					// addedIDs skips an id repeated in the query result.
					if(addedIDs.contains(blockIDs.get(idx)))
						continue;
					
					addedIDs.add(blockIDs.get(idx));
					
					if(numExtraColumns > 0)
					{
						if(bucket == null)
							bucket = new SessionBlock();
						else
							numExtraColumns--;
						bucket.AddBlock(blocksIdMap.get(blockIDs.get(idx)));
						if(numExtraColumns == 0)
						{
							bucket.Flatten();
							newBlocks.add(bucket);
						}
					}
					else
						newBlocks.add(blocksIdMap.get(blockIDs.get(idx)));
				}
			}
			bReturn = true;
		}
		return bReturn;
	}
	// sort ascending by category position
	public void SortBlocks(ArrayList<SessionBlock> blocks)
	{
		// Collections.sort is stable, so blocks with equal positions keep their incoming order.
		Collections.sort(blocks, blockTrackCompare);
	}
	// blocks must be sorted ascending first
	public int PackBlocks(ArrayList<SessionBlock> blocks, int nDesiredColumns)
	{
		// Greedy packing: column 0 takes the first block, then every later block that overlaps
		// none already in it; column 1 repeats this over the blocks left, and so on. A column that
		// gets no block means every block is placed, so filled columns form a prefix and
		// nFilledColumns bounds the width scan. Blocks left after the last column get no column
		// index or width.
		ArrayList<ArrayList<SessionBlock>> 		columns;
		
		columns = new ArrayList<ArrayList<SessionBlock>>();

		columns.ensureCapacity(nDesiredColumns);
		for(int idx = 0; idx < nDesiredColumns; idx++)
		{
			ArrayList<SessionBlock> 		temp;
			
			temp = new ArrayList<SessionBlock>();
			columns.add(temp);
		}
		int nFilledColumns = 0;
		
		HashSet<Integer> 					blocksUsed;
		
		blocksUsed = new HashSet<Integer>();
		for(int colIdx = 0; colIdx <  columns.size(); colIdx++)
		{
			for(int idx = 0; idx < blocks.size(); idx++)
			{
				if(blocksUsed.contains(idx))
					continue;
				if(columns.get(colIdx).size() == 0)
				{
					columns.get(colIdx).add(blocks.get(idx));
					blocksUsed.add(idx);
					nFilledColumns++;
				}
				else
				{
					boolean 							bOverlap = false;
					
					for (int colIdx2 = 0; colIdx2 < columns.get(colIdx).size(); colIdx2++)
					{
						if (columns.get(colIdx).get(colIdx2).Overlap(blocks.get(idx)))
						{
							bOverlap = true;
							break;
						}
					}
					if(!bOverlap)
					{
						columns.get(colIdx).add(blocks.get(idx));
						blocksUsed.add(idx);
					}
				}
			}
		}
		for(int colIdx = 0; colIdx <  columns.size(); colIdx++)
		{
			for(int idx = 0; idx < columns.get(colIdx).size(); idx++)
			{
				// Width is how many columns, from this one rightward, the block can span. It grows
				// while the next filled column has nothing overlapping the block and stops at the
				// first that does. Example: A and C in column 0 and B in column 1, where B
				// overlaps A but not C: A gets width 1, C gets width 2.
				int width = 1;
				
				for(int colIdx2 = colIdx + 1; colIdx2 < nFilledColumns; colIdx2++)
				{
					boolean 							bOverlap;

					bOverlap = false;					
					for(int idx2 = 0; idx2 < columns.get(colIdx2).size(); idx2++)
					{
						if(columns.get(colIdx).get(idx).Overlap(columns.get(colIdx2).get(idx2)))
						{
							bOverlap = true;
							break;
						}
					}
					if(bOverlap)
					{
						break;
					}
					else
						width++;
				}
				columns.get(colIdx).get(idx).SetColumnIndex(colIdx);
				columns.get(colIdx).get(idx).SetColumnWidth(width);
			}
		}
		return(nFilledColumns);
	}
	/**
	 * Splits multi-session blocks when there are fewer blocks than nDesiredColumns and all their
	 * sessions together fit. Example: blocks with 1 and 2 sessions and 4 columns give 3 sessions,
	 * so they become 3 blocks. If each block has one session, or the sessions do not fit, blocks
	 * stay as they are. All blocks, split or not, are then trimmed to their sessions' times.
	 */
	public void SplitBlocks(ArrayList<SessionBlock> blocks, int nDesiredColumns)
	{		
		if(blocks.size() < nDesiredColumns)
		{
			boolean					bSingle = true;
			int						size;
			
			size = 0;
			for(int idx = 0; idx < blocks.size(); idx++)
			{
				if(blocks.get(idx).sessionIDs.size() > 1)
					bSingle = false;
				size += blocks.get(idx).sessionIDs.size();
			}
			if (!bSingle)
			{
				if(size <= nDesiredColumns)
					SplitIntoSessions(blocks, nDesiredColumns);
			}
		}
		TrimBlocks(blocks);
	}
	/**
	 * size is read once, so blocks appended here are not visited again. Each multi-session block
	 * keeps its first session in sessionIDs iteration order. Every further session becomes a new
	 * block whose category, start and stop come from agenda. Splitting stops once the list reaches
	 * nDesiredColumns blocks.
	 */
	protected void SplitIntoSessions(ArrayList<SessionBlock> blocks, int nDesiredColumns)
	{
		long		size = blocks.size();
		
		for(int idx = 0; idx < size; idx++)
		{
			if(blocks.get(idx).sessionIDs.size() > 1)
			{
				HashSet<String>				sessionsRemoved;
				
				sessionsRemoved = new HashSet<String>();
				int 						index = 0;
				
				for(String sessionID : blocks.get(idx).sessionIDs)
				{

					if(index > 0)
					{
						SessionBlock 		newBlock;
						
						newBlock = new SessionBlock();
						newBlock.sessionIDs.add(sessionID);
						
						AgendaData			ad;
						
						ad = new AgendaData();
						GetAgendaItemAndCategory(sessionID, ad);
						newBlock.SetCategory(ad.GetCategory());
						newBlock.SetStart(ad.GetStart());
						newBlock.SetEnd(ad.GetStop());
						blocks.add(newBlock);
						sessionsRemoved.add(sessionID);
						
						
					}
					index++;
					if(blocks.size() == nDesiredColumns)
						break;
				}
				// Removal waits until the for-each over sessionIDs has finished rather than
				// changing the collection it is iterating.
				for(String sessionID : sessionsRemoved)
					blocks.get(idx).sessionIDs.remove(sessionID);
			}
			if(blocks.size() == nDesiredColumns)
				break;
		}
	}
	
	/**
	 * Splits blocks into groups whose time ranges chain together by overlap, using tmp_blocks, a
	 * MySQL temporary table emptied and refilled on each call. The time points are all distinct
	 * start times plus the end times that are not also start times. At each point an Intersection
	 * holds new SessionBlock objects for the blocks running then. A group is closed when no block
	 * started before the point and ends after it. Always returns true.
	 */
	protected boolean GetIntersections(ArrayList<SessionBlock> blocks, ArrayList<ArrayList<Intersection>> result)
	{
		String		sql;
		
		sql = "CREATE TEMPORARY TABLE IF NOT EXISTS tmp_blocks(";
	    sql = sql + "blockid int NOT NULL,";				    			    	    		// id
	    sql = sql + "categoryid varchar(200)  NOT NULL,";				   					// category
	    sql = sql + "starttime varchar(20)  NOT NULL,";										// session start time
	    sql = sql + "endtime varchar(20)  NOT NULL,";										// session end time
	    sql = sql + "date varchar(20)  NOT NULL,";											// event date
	    sql = sql + "subsession int(1) NOT NULL,";											// subsession
	    sql = sql + "overlap int(2) NOT NULL,";												// overlap
	    sql = sql + "count int NOT NULL,";													// count
	    sql = sql + "PRIMARY KEY (blockid, categoryid, starttime, endtime, date, subsession)";
	    sql = sql + ")";

	    epDatabase.Execute(sql);
	    sql = "DELETE FROM tmp_blocks";
	    epDatabase.Execute(sql);
	    
	    String sBlockIds = "";
	   HashMap<String, SessionBlock>			blockIdMap;
	    
	    blockIdMap = new HashMap<String, SessionBlock>();
	    for(int idx = 0; idx < blocks.size(); idx++)
	    {
	    	SessionBlock sb;
	    	if(sBlockIds.length() > 0)
	    		sBlockIds += ",";
	    	sBlockIds += blocks.get(idx).GetId();
	    	
	    	blockIdMap.put(blocks.get(idx).GetId(), blocks.get(idx));
	    	
	    	sb = blocks.get(idx);
	    	sql = "INSERT INTO tmp_blocks (blockid, categoryid, starttime, endtime, date, subsession, overlap, count) VALUES ('";
	    	sql += sb.GetId();
	    	sql += "','";
	    	sql += EPUtility.ConditionSearchTermForQuery(sb.GetCategoryId());
	    	sql += "','";
	    	sql += sb.GetStartTime();
	    	sql += "','";
	    	sql += sb.GetEndTime();
	    	sql += "','";
	    	sql += sb.GetDate();
	    	sql += "','";
	    	sql += sb.GetSubsession();
	    	sql += "','";
	    	sql += sb.GetOverlap();
	    	sql += "','";
	    	sql += sb.GetCount();
	    	sql += "')";
	      	epDatabase.Execute(sql);
	    }
	    
	    sql = "SELECT DISTINCT starttime FROM tmp_blocks WHERE blockid IN (";
	    sql += sBlockIds;
	    sql += ") ORDER BY starttime";
	    ArrayList<String> 			startTimes;
	    
	    startTimes = new ArrayList<String>();
	    epDatabase.GetList(sql, startTimes);
	    
	    String sStartTimes = EPUtility.CreateSeparatedString(startTimes, ",", true);
	    
	    sql = "SELECT DISTINCT endtime FROM tmp_blocks WHERE blockid IN (";
	    sql += sBlockIds;
	    sql += ") AND endtime NOT IN (";
	    sql += sStartTimes;
	    sql += ")";
	    ArrayList<String> 			endTimes;
	    
	    endTimes = new ArrayList<String>();
	    epDatabase.GetList(sql, endTimes);
	    
	    ArrayList<String> 			intersectionTimes;
	    
	    intersectionTimes = new ArrayList<String>();		// start times, end times
	    intersectionTimes.addAll(startTimes);
	    intersectionTimes.addAll(endTimes);
	    // Sorting is by string value, so the time strings must order correctly as text.
	    Collections.sort(intersectionTimes);
	    
	    ArrayList<Intersection> 	intersections;
	    
	    intersections = new ArrayList<Intersection>();
	    // Example: A 09:00-10:00, B 09:30-11:00 and C 12:00-13:00 give points 09:00, 09:30, 10:00,
	    // 11:00, 12:00, 13:00 and intersections {A}, {A,B}, {B}. At 11:00 nothing spans, so those
	    // three form one group. {C} is closed as the next group at 13:00.
	    for(int idx = 0; idx < intersectionTimes.size() ; idx++)
	    {
	    	sql = "SELECT blockid FROM tmp_blocks WHERE blockid IN (";
		    sql += sBlockIds;
		    sql += ") AND starttime <= '";
		    sql += intersectionTimes.get(idx);
		    sql += "' AND endtime > '";
		    sql += intersectionTimes.get(idx);
		    sql += "'";
		    
		    ArrayList<String> 				blockIdV;
		    
		    blockIdV = new ArrayList<String>();
		    epDatabase.GetList(sql, blockIdV);
		    
		    sql = "SELECT blockid FROM tmp_blocks WHERE blockid IN (";
		    sql += sBlockIds;
		    sql += ") AND starttime < '";
		    sql += intersectionTimes.get(idx);
		    sql += "' AND endtime > '";
		    sql += intersectionTimes.get(idx);
		    sql += "'";
		    
		    ArrayList<String> 		blockIdV2;
		    
		    blockIdV2 = new ArrayList<String>();
		    epDatabase.GetList(sql, blockIdV2);
		    
		    // The second query uses a strict start < t, so a block starting exactly at t does not
		    // keep the group open; only blocks carried over from before t do.
		    if(blockIdV2.size() == 0)
		    {
		    	if(intersections.size() > 0)
		    	{
		    		ArrayList<Intersection> intersectionsCopy;
		    		
		    		// A copy is stored because intersections is cleared and reused for the next
		    		// group.
		    		intersectionsCopy = new ArrayList<Intersection>(intersections);
		    		result.add(intersectionsCopy);
		    		
		    		intersections.clear();
		    	}
		    }
			    
		    if (blockIdV.size() != 0)		// list of ids of blocks at this time
		    {
		    	ArrayList<SessionBlock>		sbs;
		    	
		    	sbs = new ArrayList<SessionBlock>();
		    	for(int idx2 = 0; idx2 < blockIdV.size(); idx2++)
		    		sbs.add(new SessionBlock(blockIdMap.get(blockIdV.get(idx2))));

		    	Intersection intersection = new Intersection();
		    	intersection.count = blockIdV.size();
		    	intersection.blocks = sbs;
		    	intersections.add(intersection);
		    }
		 }
	    return(true);
	}
	
	
	/**
	 * Returns the category's position from categories, or 0 when the value read is empty. A
	 * non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	protected int GetCategoryPosition(String categoryName)
	{
		int				nReturn;
		
		nReturn = 0;
		String sql = "SELECT position FROM categories WHERE name = '";
		sql += EPUtility.ConditionSearchTermForQuery(categoryName);
		sql += "'";
		String sVal = epDatabase.GetValue(sql);
		if(sVal.length() > 0)
			nReturn = Integer.parseInt(sVal);
		return(nReturn);
	}
	/**
	 * Fills ad with the agenda row for sessionID, whose categoryid column holds a comma list of
	 * that session's distinct category ids, and returns GetItem's result.
	 */
	protected boolean GetAgendaItemAndCategory(String sessionID, AgendaData ad)
	{
		String idQuery = "";
		idQuery += "SELECT a.*, GROUP_CONCAT(DISTINCT b.categoryid) AS categoryid FROM agenda a ";
		idQuery += "LEFT OUTER JOIN agenda_category_index b ON a.sessionid = b.sessionid ";
		idQuery += "WHERE a.sessionid = '";
		idQuery += sessionID;
		idQuery += "'";
		
		return (epDatabase.GetItem(idQuery, ad));
		
	}

}
