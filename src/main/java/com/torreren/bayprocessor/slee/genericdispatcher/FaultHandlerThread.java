/*
 * Thread created for one SLEE id. Its constructor takes the trace and database services from
 * BaseContext and copies the generic dispatcher's checkpointing flag. run only traces its entry at
 * level 0. The private helper deletes every SERVICEEXECUTIONCONTROLLER row whose SLEEID equals the
 * given id.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

public class FaultHandlerThread extends Thread
{

	  private TraceService traceService;
	  private DbAccessService dbAccessService;
	  boolean sleeCheckPointing;
	  private int sleeID;

	  public FaultHandlerThread(int _sleeID, String threadName)
	  {
		super(threadName);
		sleeID = _sleeID;
		traceService = BaseContext.getTraceService();
		dbAccessService = BaseContext.getDbAccessService();
		// The flag is read once here, so later changes in the dispatcher are not seen by this
		// thread.
		sleeCheckPointing = SleeInternalContext.getGenericDispatcher().isSleeCheckPointing();
	  }

	  public void run()
	  {

		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"FaultHandlerThread","run()","run IN");
	  }

/** This method is responsible for deleting the service execution controller from the database 
*/

	private void deleteAllServiceExecutionControllersFromDBForGivenSlee(int _sleeID)
	{

		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"FaultHandlerThread","deleteAllServiceExecutionControllersFromDBForGivenSlee()",
											"deleteAllServiceExecutionControllersFromDBForGivenSlee IN");

		try
		{
			// The int id is concatenated into the statement, so an id of 3 gives DELETE FROM
			// SERVICEEXECUTIONCONTROLLER WHERE SLEEID=3.
			String deleteStmt = "DELETE FROM SERVICEEXECUTIONCONTROLLER WHERE SLEEID=" + _sleeID;
      dbAccessService.executeUpdate(deleteStmt);
		}
		catch(Exception e)
		{
			// Failures are printed and traced but not rethrown, so the caller sees no error.
			e.printStackTrace();
			if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0,0,"FaultHandlerThread","deleteAllServiceExecutionControllersFromDBForGivenSlee()","Exception = "+e.getMessage());
		}

		// The exit trace runs whether or not the delete succeeded.
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"FaultHandlerThread","deleteAllServiceExecutionControllersFromDBForGivenSlee()","deleteAllServiceExecutionControllerFromDBForGivenSlee OUT");

	}

}// End of the class
