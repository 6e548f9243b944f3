package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceService;

/**
 * This class calls the methods of EMSDeploymentManager to perform operations like
 * installing,starting,stopping,activating,deactivating,undeploying,upgrading in a separate thread.
 */
public class ServiceDeploymentThread extends Thread {

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Either setContext or setInstallContext must run before start(), because traceService and
		// deploymentManager are only assigned there.
		this.traceService.trace(0, 0, "ServiceDeploymentThread.java", "run()", "run IN");
		// Failures from the deployment manager are only traced and printed; nothing reaches the
		// thread that started this one.
		try{
		if( this.operationType == INSTALL ){
			/*
			 * Deploy the serivce synchronously in the
			 * background
			 */
			deploymentManager.installSynchronously(serviceID, serviceVersion, labels);
		}else if( this.operationType == START ){
			deploymentManager.startSynchronously(serviceID, serviceVersion);
		}else if( this.operationType == STOP ){
			deploymentManager.stopSynchronously(serviceID, serviceVersion);
		}else if( this.operationType == ACTIVATE ){
			deploymentManager.activateSynchronously(serviceID, serviceVersion);
		}else if( this.operationType == DEACTIVATE ){
			deploymentManager.deactivateSynchronously(serviceID, serviceVersion);
		}else if( this.operationType == UPGRADE ){
			// UPGRADE is the only operation that uses oldServiceVersion.
			deploymentManager.upgradeSynchronously(serviceID, oldServiceVersion, serviceVersion);
		}else if( this.operationType == UNDEPLOY ){
			deploymentManager.undeploySynchronously(serviceID, serviceVersion);
		}else{
			this.traceService.trace(0, 0, "ServiceDeploymentThread.java", "run()", 
					"Invalid Operation Type,Operation Type = " + this.operationType);
		}
		}catch(Exception e){
			e.printStackTrace();
			this.traceService.trace(0, 0, "ServiceDeploymentThread.java", "run()", 
					"Exception =" + e.getMessage());
		}
		this.traceService.trace(0, 0, "ServiceDeploymentThread.java", "run()", "run OUT");
	}

	/**
	 * Used for every operation except INSTALL. labels is not touched, so it stays null unless
	 * setInstallContext ran earlier.
	 */
	public void setContext(int  serviceID, int serviceVersion, int oldServiceVersion ,int operationType){
		/*
		 * Initialize the all the relevant variables which are required
		 * to be set for the proper working of the class.
		 */
		this.serviceID = serviceID;
		this.serviceVersion = serviceVersion;
		this.oldServiceVersion = oldServiceVersion;
		this.operationType = operationType;
		this.traceService = BaseContext.getTraceService();
		// The configured deployment manager must be an EMSDeploymentManager, or this cast throws
		// ClassCastException.
		this.deploymentManager = (EMSDeploymentManager) SleeInternalContext.getDeploymentManager();
	}

	public void setInstallContext(int  serviceID, int serviceVersion, String[] labels){
		/*
		 * Initialize the all the relevant variables which are required
		 * to be set for the proper working of the class.
		 */
		this.serviceID = serviceID;
		this.serviceVersion = serviceVersion;
		// An install has no previous version, so 0 is stored.
		this.oldServiceVersion = 0;
		this.operationType = INSTALL;
		this.labels	= labels;
		this.traceService = BaseContext.getTraceService();
		this.deploymentManager = (EMSDeploymentManager) SleeInternalContext.getDeploymentManager();
	}
	
	private String[] labels = null;
	private int serviceID;
	private int serviceVersion;
	private int oldServiceVersion;
	private int operationType;
	
	private TraceService traceService;
	private EMSDeploymentManager deploymentManager;

	/**
	 * Operation codes compared in run(). They are not final, so reassigning one changes which
	 * branch runs.
	 */
	public static int INSTALL	= 0;
	public static int START		= 1;
	public static int STOP		= 2;
	public static int ACTIVATE	= 3;
	public static int DEACTIVATE= 4;
	public static int UPGRADE	= 5;
	public static int UNDEPLOY	= 6;
}
