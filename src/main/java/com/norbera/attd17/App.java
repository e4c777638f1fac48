/*
 * Feeds the shared base application this build's conference and auth identifiers from EPBaseInfo,
 * with debug state off.
 */
package com.norbera.attd17;

import com.norbera.epbaseinfo.EPBaseInfo;

public class App extends com.norbera.common.App {
	@Override
	public String getAppConfid() {
		return EPBaseInfo.getAppConfid();
	}
	
	@Override
	public String getAppAuthId() {
		return EPBaseInfo.getAppAuthId();
	}

	@Override
	public boolean getDebugState() {
		return false;
	}
	
}
