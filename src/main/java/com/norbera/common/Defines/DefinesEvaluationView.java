package com.norbera.common.Defines;

// Media cell for "html" and "int/html" items
public class DefinesEvaluationView extends DefinesStandardMediaView
{
	public DefinesEvaluationView()
	{
		ShowAccessory(true);
	}

	/* descendant interface */
	protected String GetCellBackground() { return "bg_cell_evaluation"; }
}
