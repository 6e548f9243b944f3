package com.torreren.emsliteagent;

import java.util.List;

/**
 * Bean carrying one call-tracing criteria set: its id, operation type, flags and the list of
 * parameter criteria.
 */
public class EmsLiteCallTraceCriteriaInfo{
	/**
	 *  * unique id for call tracing criteria
	 *   */
	 private long criteriaId;
	 /**
	  * * operation type value to be configured.
	  *   */
	 private int opTypeValue;
	 /**
	  * * flag tell whether test call or not.
	  *   */
	 private boolean testCallFlag;
	 
	 /**
	  * The accessors are isSelectAll/setSelectAll, so bean tooling sees the property as
	  * "selectAll".
	  */
	 private boolean isSelectAll;
	 /**
	  * * list of call trace criteria
	  *   */
	 private List<EmsLiteCallTracingCriteria> criteria ;
	
	public long getCriteriaId() {
		return criteriaId;
	}
	public void setCriteriaId(long criteriaId) {
		this.criteriaId = criteriaId;
	}
	public int getOpTypeValue() {
		return opTypeValue;
	}
	public void setOpTypeValue(int opTypeValue) {
		this.opTypeValue = opTypeValue;
	}
	public boolean isTestCallFlag() {
		return testCallFlag;
	}
	public void setTestCallFlag(boolean testCallFlag) {
		this.testCallFlag = testCallFlag;
	}
	public boolean isSelectAll() {
		return isSelectAll;
	}
	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}
	public List<EmsLiteCallTracingCriteria> getCriteria() {
		return criteria;
	}
	/**
	 * The list is stored as given, and getCriteria returns null until this is called.
	 */
	public void setCriteria(List<EmsLiteCallTracingCriteria> criteria) {
		this.criteria = criteria;
	}
}
