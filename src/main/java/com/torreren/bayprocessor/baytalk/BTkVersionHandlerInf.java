/*
 * Contract for choosing an int version for a component from a VersionSet.
 */
package com.torreren.bayprocessor.baytalk;

public interface BTkVersionHandlerInf {

	public int negotiateVersion(ObjectId componentId, VersionSet versionSet);

}
