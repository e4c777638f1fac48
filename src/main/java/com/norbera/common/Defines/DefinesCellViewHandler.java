package com.norbera.common.Defines;

public interface DefinesCellViewHandler
{
	// Called when the cell view is clicked
	void OnCellViewClick();
}
