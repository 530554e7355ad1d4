package com.misarel.acsdk.api;

/** Implemented by the SDK's caller and handed in through ProcessMonitorService.setProcessCaller. */
public interface NewProcessCaller {

	/** A third-party process has started; true when it is a cheat, which is then watched. */
	boolean findNewProcess(String pkg);

	/** A process found to be a cheat is still running. */
	void isVirus(String pkg);
}
