package com.torreren.bayprocessor.slee.common;

/**
 * Mode and wait time (milliseconds) of one fault-tolerance test scene of FTScenario.
 */
class ScenarioProps {
	int mode;
	int waitTime;

	ScenarioProps(int mode, int waitTime) {
		this.mode = mode;
		this.waitTime = waitTime;
	}
}
