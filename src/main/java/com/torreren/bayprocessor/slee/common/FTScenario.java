/*
 * Runs test scenarios driven by configuration. One lazily created instance keeps 20 scene slots
 * and an on/off switch. updateConfig handles OID-keyed values: "90.90.90" with "scene,mode,wait"
 * fills a slot, "90.91.00" enables the framework and "90.91.01" disables it. createScene acts only
 * after both steps have happened: it ends the process, sleeps once and clears the slot, sleeps on
 * every call, or clears the slot.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.StringTokenizer;

public class FTScenario {

	private FTScenario() {
		for (int i = 0; i < MAX_SCENARIOS; i++)
			scenarioProps[i] = null;
	};

	private boolean active=false;
	private static final int DIE = 0;
	private static final int WAIT_ONCE = 1;
	private static final int WAIT_EVERYTIME = 2;
	private static final int DEACTIVATE = 3;
	private static final int MAX_SCENARIOS=20;
	private ScenarioProps[] scenarioProps = new ScenarioProps[MAX_SCENARIOS];
	private static FTScenario instance=null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static FTScenario getInstance() {
		if (instance == null) {
			instance = new FTScenario();
		}
		return instance;
	}

	public static void createScene (int sceneNumber) {
		FTScenario.getInstance().instCreateScene(sceneNumber);
	}

	public static void updateConfig (String oid, String val) {
		FTScenario.getInstance().instUpdateConfig(oid,val);
	}

	/**
	 * A "90.90.90" value must split on commas into exactly three tokens, or it is ignored. For
	 * example, "3,WAIT_ONCE,500" stores mode WAIT_ONCE with a 500 ms wait in slot 3. An unknown
	 * mode returns and leaves the slot unchanged, and an OID that matches no branch does nothing.
	 */
	private void instUpdateConfig (String oid, String val) {
		String sceneNumStr, sceneModeStr, waitTimeStr;
		int sceneNum, waitTime;

		if (oid.compareTo(new String("90.90.90")) == 0) {
			if (-1 >= TraceServiceImpl.getCurrentLevel()) {
				System.out.println("Got oid 90.90.90");
			}
			StringTokenizer st = new StringTokenizer(val, new String(","));
			if (st.countTokens() != 3) {
				return;
			}
			sceneNumStr = st.nextToken();
			sceneModeStr = st.nextToken();
			waitTimeStr = st.nextToken();

			if(-1 >= TraceServiceImpl.getCurrentLevel())
			{
			System.out.println ("scene number = " + sceneNumStr +
				", sceneMode = " + sceneModeStr +
				", wait time = " + waitTimeStr);
			}
			// Tokens are not trimmed, so "3,WAIT_ONCE, 500" throws NumberFormatException when
			// parsing " 500".
			sceneNum = Integer.parseInt(sceneNumStr);
			waitTime = Integer.parseInt(waitTimeStr);

			int sceneMode;
			if (sceneModeStr.compareTo(new String("DIE")) == 0) {
				sceneMode = DIE;
			}
			else if (sceneModeStr.compareTo(new String("WAIT_ONCE")) == 0) {
				sceneMode = WAIT_ONCE;
			}
			else if (sceneModeStr.compareTo(new String("WAIT_EVERYTIME")) == 0) {
				sceneMode = WAIT_EVERYTIME;
			}
			else if (sceneModeStr.compareTo(new String("WAIT_EVERYTIME")) == 0) {
				sceneMode = WAIT_EVERYTIME;
			}
			else if (sceneModeStr.compareTo(new String("DEACTIVATE")) == 0) {
				sceneMode = DEACTIVATE;
			}
			else {
				return;
			}

			// Replaces any earlier setting for this slot. A scene number outside 0 to 19 makes
			// this store throw ArrayIndexOutOfBoundsException.
			scenarioProps[sceneNum] = new ScenarioProps(sceneMode, waitTime);

		}
		else if (oid.compareTo(new String("90.91.00")) == 0) {
			if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println ("Enabling framework");
			active=true;
		}
		else if (oid.compareTo(new String("90.91.01")) == 0) {
			if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println ("Disabling framework");
			active=false;
		}
	}

	/**
	 * The checks run in order: the framework must be enabled, the number must lie within 0 to 19,
	 * and the slot must be filled. Any failed check returns without acting.
	 */
	private void instCreateScene(int sceneNumber) {

		if (!active) {
			if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Framework disabled.  Not creating any scene.");
			return;
		}

		if (sceneNumber < 0 || sceneNumber >= MAX_SCENARIOS) {
			if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Invalid scene number: " + sceneNumber);
			return;
		}

		if (scenarioProps[sceneNumber] == null) {
			if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Scene " + sceneNumber + " not activated.  Not doing anything.");
			return;
		}

		if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Acting on scene " + sceneNumber);
		switch (scenarioProps[sceneNumber].mode) {
			case DIE: {
				if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Going to die...");
				// Ends the virtual machine with status 1, so the break after it is never reached.
				System.exit(1);
			}
			break;
			case WAIT_ONCE: {
				ScenarioProps tmpsp = scenarioProps[sceneNumber];
				// Clears the slot before sleeping, so later calls find it empty and do nothing. An
				// interrupt cuts the sleep short silently.
				scenarioProps[sceneNumber] = null;
				try {
					if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Waiting for " + tmpsp.waitTime);
					Thread.sleep(tmpsp.waitTime);
				}
				catch (InterruptedException e) {}
 			}
			break;
			case WAIT_EVERYTIME: {
				try {
				if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Waiting for " + scenarioProps[sceneNumber].waitTime + " ms");
					// Leaves the slot in place, so every call sleeps for the full wait time again.
					Thread.sleep(scenarioProps[sceneNumber].waitTime);
				}
				catch (InterruptedException e) {}
			}
			break;
			case DEACTIVATE: {
					if(-1 >= TraceServiceImpl.getCurrentLevel())
							System.out.println("Deactivating scene " + sceneNumber);
					scenarioProps[sceneNumber] = null;
			}
			break;
		}
	}
}
