/*
 * Identifies a measured entity by an ID string and a type, held both as a name and as its int
 * code. The static block hashes every name in entityTypes once and exits the JVM if two hashes
 * clash, because setEntityType(String) maps a name to its code by comparing hashes rather than
 * strings.
 */
package com.torreren.bayprocessor.slee.meascounters;

public class MeasEntity {

    private String entityId;
	private String entityTypeStr;
	private int entityTypeInt;

	// Each ENTITY_TYPE_* value is the 1-based index of its name in entityTypes.
	public static final int ENTITY_TYPE_APPL = 1;
	public static final int ENTITY_TYPE_PLK = 2;
	public static final int ENTITY_TYPE_SLK = 3;
	public static final int ENTITY_TYPE_MEM = 4;
	public static final int ENTITY_TYPE_COM = 5;
	public static final int ENTITY_TYPE_SUBSCR = 6;
	public static final int ENTITY_TYPE_EQPT = 7;

	private static final String[] entityTypes = {
		"APPL",
		"PLK",
		"SLK",
		"MEM",
		"COM",
		"SUBSCR",
		"EQPT"
	};

	private static final int[] entityTypeHashcodes = new int [entityTypes.length];

	static
	{
    	// We initialize the hashcodes for entity-type-strings
		for (int i=0; i < entityTypes.length; i++)
		{
			entityTypeHashcodes[i] = entityTypes[i].hashCode();

			for (int j=0; j < i; j++)
			{
    			if (entityTypeHashcodes[i] == entityTypeHashcodes[j])
				{
					System.out.println("FATAL_ERROR: Entity-type hashcodes same!");
					System.exit(-1);
				}
			}
		}
	}

	public void setEntityType(String entityType) {
		this.entityTypeStr = entityType;
		this.entityTypeInt = getEntityType(entityType);
	}

	/**
	 * The code is used as a 1-based index: 3 gives entityTypes[2], "SLK", while 0 or 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setEntityType(int entityType) {
		this.entityTypeInt = entityType;
		this.entityTypeStr = entityTypes[entityType-1];
	}

	public String getEntityTypeStr() {
		return this.entityTypeStr;
	}

	public int getEntityTypeInt() {
		return this.entityTypeInt;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityId() {
		return this.entityId;
	}

	// Helper private methods

	private static int getEntityType(String str)
	{
    	// Matching is by exact hash against the precomputed table: "MEM" matches index 3 and
    	// returns 4, and a string whose hash matches none of the seven leaves -1.
    	int entityTypeHash = str.hashCode();

    	int entityType = -1;

		for (int i=0; i < entityTypeHashcodes.length; i++)
			if (entityTypeHashcodes[i] == entityTypeHash)
				entityType = (i+1);

    	return entityType;
	}


	@Override
	public String toString() {
		return "MeasEntity{" +
			"entityId='" + entityId + '\'' +
			", entityTypeStr='" + entityTypeStr + '\'' +
			", entityTypeInt=" + entityTypeInt +
			'}';
	}
}
