/*
 * Plain pairing of a VersionSet with a subcomponent id.
 */
package com.torreren.bayprocessor.baytalk;

class BTkVersionInfoHolder {
	public VersionSet versionSet;
	public int subComponentID;
}
