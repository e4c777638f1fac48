package com.norbera.common;

public interface EPViewInterface
{
	// Redraws the view from the data it already holds
	void Redraw();

	// Reloads the view's data, then redraws it
	void Reload();
}
