/*
 * Static registry of upgrades in progress, keyed by the internal ID that
 * VersionTranslator.getIntServiceID derives from a service ID and its new version, with the old
 * version as the value. addUpgradeEntry records an upgrade, getCurrentVersion reads it back and
 * upgradeComplete or upgradeFailed removes it. Callers must pass the same new version each time,
 * or the key will not match.
 */
package com.torreren.bayprocessor.slee.common;

import java.util.Hashtable;

public class UpgradeRegistrar {
	private UpgradeRegistrar() {
	}

	public static int getCurrentVersion(int serviceID, int version)
		throws IllegalArgumentException {

		int intServiceID = VersionTranslator.getIntServiceID(serviceID, version);
		Object tmpVal = m_upgradeMap.get(new Integer(intServiceID));

		// No entry for the derived key means no upgrade was registered, or it was already
		// completed or failed.
		if(null == tmpVal) {
			throw new IllegalArgumentException("No such upgrade in progress.");
		}
		int currVersion = -1;
		try {
			// addUpgradeEntry stores only Integer values, so the -1 default stays only if the cast
			// fails.
			currVersion = (int)((Integer)tmpVal);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return currVersion;
	}

	public static void addUpgradeEntry(int serviceID, int newVersion, int oldVersion) {
		int intServiceID = VersionTranslator.getIntServiceID(serviceID, newVersion);
		m_upgradeMap.put(new Integer(intServiceID), new Integer(oldVersion));
	}

	public static void upgradeComplete(int serviceID, int version) {
		int intServiceID = VersionTranslator.getIntServiceID(serviceID, version);
		m_upgradeMap.remove(new Integer(intServiceID));
	}

	public static void upgradeFailed(int serviceID, int version) {
		upgradeComplete(serviceID, version);
	}
	
	private static Hashtable m_upgradeMap = new Hashtable();
}
