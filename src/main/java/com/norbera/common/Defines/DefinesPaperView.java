package com.norbera.common.Defines;

// Media cell for "cache/html" items
public class DefinesPaperView extends DefinesStandardMediaView
{
	public DefinesPaperView()
	{
		ShowAccessory(true);
	}

	/* descendant interface */
	protected String GetCellBackground() { return "bg_cell_paper"; }
}
