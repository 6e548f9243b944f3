/*
 * Identifies a component and a subcomponent as two shorts, printed and parsed in the dotted form
 * component.subcomponent, such as 12.3.
 */
package com.torreren.bayprocessor.baytalk;

public class ObjectId {

	private short componentId;
	private short subComponentId;

	public ObjectId() {
		componentId = 0;
		subComponentId = 0;
	}

	public ObjectId(short cId) {
		componentId = cId;
		subComponentId = 0;
	}

	public ObjectId(short cId, short scId) {
		componentId = cId;
		subComponentId = scId;
	}

	/**
	 * The casts keep only the low 16 bits, so 70000 becomes 4464.
	 */
	public ObjectId(int cId, int scId) {
		componentId = (short) cId;
		subComponentId = (short) scId;
	}

	/**
	 * Example: 12.3 gives 12 and 3, and 12. gives 12 and 0. Both 12 and .5 lack a dot after
	 * position 0, so they give 0 and 0. A non-numeric or out-of-range part throws
	 * NumberFormatException.
	 */
	public ObjectId(String id) {
		int index = id.indexOf(".");
		if (index > 0) {
			String cs = id.substring(0, index);
			Short c = new Short(cs);
			componentId = c.shortValue();
			// nothing after the dot
			if (index == id.length() - 1) {
				subComponentId = 0;
			} else {
				String scs = id.substring(index + 1, id.length());
				Short sc = new Short(scs);
				subComponentId = sc.shortValue();
			}
		} else {
			componentId = 0;
			subComponentId = 0;
		}
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections and Object-typed callers still
	 * compare by identity.
	 */
	public boolean equals(ObjectId obj) {
		return componentId == obj.componentId
				&& subComponentId == obj.subComponentId;
	}

	public String getId() {
		return (new String("" + componentId + "." + subComponentId));
	}

	public short getComponentId() {
		return (componentId);
	}

	public short getSubComponentId() {
		return (subComponentId);
	}

	public void setComponentId(short compID) {
		componentId = compID;
	}

	public void setSubComponentId(short subCompID) {
		subComponentId = subCompID;
	}

	private void tokenize() {

	}

	public String toString() {
		return getId();
	}
}
