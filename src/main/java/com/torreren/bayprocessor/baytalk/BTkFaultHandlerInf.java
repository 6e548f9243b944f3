/*
 * Callback with one method that receives an action code and an int argument, and another that
 * receives a fault message id.
 */
package com.torreren.bayprocessor.baytalk;

public interface BTkFaultHandlerInf {
	public abstract void doAction(int action, int data);
	public abstract void bogusFault(int fault_message_ID);
}
