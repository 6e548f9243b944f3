/*
 * Mutable Pair holding two Object references without checks. The no-argument constructor fills
 * both with new plain Object instances rather than null, and the setters accept any value,
 * including null.
 */
package com.torreren.bayprocessor.slee.common;

public class ObjectPairImpl implements Pair {
	
	public ObjectPairImpl() {
		this.paramName=new Object();
		this.paramValue=new Object();
	}
	
	public ObjectPairImpl(Object paramNameObj, Object paramValueObj) {
		this.paramName=paramNameObj;
		this.paramValue=paramValueObj;
	}
	
	public Object getFirst (){
		return (Object)paramName;
	}
	public void setFirst(Object first){
		paramName=first;
	}
	
	public Object getSecond(){
		return (Object)paramValue;
	}
	
	public void setSecond(Object second){
		paramValue=second;
	}	
	
	private Object paramName;
	private Object paramValue;
}
