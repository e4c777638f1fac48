package com.norbera.common.Defines;

// Media cell for "ext/html" items
public class DefinesRecordingCellView extends DefinesStandardMediaView
{
	public DefinesRecordingCellView()
	{
		ShowAccessory(true);
	}

	/* descendant interface */
	protected String GetCellBackground() { return "bg_cell_recording"; }
}
