package com.norbera.common;

/*
 * What an event app tells the framework about itself (attd17's App answers from EPBaseInfo).
 */
public interface EPBaseInfoInterface {
	String getAppConfid();
	String getAppAuthId();
	boolean getDebugState();
}
