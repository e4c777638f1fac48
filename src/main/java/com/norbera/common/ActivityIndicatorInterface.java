package com.norbera.common;

public interface ActivityIndicatorInterface
{
	// Shows the busy indicator with the given message
	void startActivityIndicator(String message);

	// Hides the busy indicator
	void stopActivityIndicator();
}
