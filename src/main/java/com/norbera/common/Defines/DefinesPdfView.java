package com.norbera.common.Defines;

// Media cell for "pdf" items
public class DefinesPdfView extends DefinesStandardMediaView
{
	public DefinesPdfView()
	{
		ShowAccessory(true);
	}

	/* descendant interface */
	protected String GetCellBackground() { return "bg_cell_pdf"; }
}
