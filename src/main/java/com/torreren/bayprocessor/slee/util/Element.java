/*
 * A node of a decimal digit tree. Each node has up to ten children indexed by digit, a bitset
 * marking which children exist, and an optional DataRecord for a pattern that ends at this node.
 */
package com.torreren.bayprocessor.slee.util;

import java.util.BitSet;

class Element
{
	
	private Element[]	subtree ;
	
	private BitSet values ;
	
	private boolean 		leaf = true;
	
	
	private DataRecord dataRecord;
		
		
	Element() 
	{
		values 	= new BitSet(10) ;	
		subtree = new Element[10];
	}
	public void insertElementAt( Element element, int index) {
		subtree[index] = element;
		values.set(index) ;
		leaf = false;
	}
	public Element getElementAt( int index) {
		
		// The bit check guards the array: an index of 10 or more has no bit set and returns null,
		// while a negative index throws.
		return values.get(index)? subtree[index] : null;		 		 
	}
	
	public boolean hasDataRecord() {
		return this.dataRecord != null;
	}

	public boolean isLeaf() {
		return this.leaf;
	}	
	
	public void setDataRecord(DataRecord dataRecord){
		this.dataRecord = dataRecord;
	}	
	
	public DataRecord getDataRecord(){
		// Returns a copy, so a caller's setPn leaves the stored record unchanged. Throws
		// NullPointerException when no record is set, so call hasDataRecord first.
		return (DataRecord)((DataRecord)this.dataRecord).clone();
	}
}
