/*
 * Tracks resource adaptor instances in a map keyed by the hash value of each instance's
 * ResourceAdaptorID, and moves each instance through a STOPPED (3), READY (1) and ACTIVE (2)
 * lifecycle. initialize must supply the deployer before createResourceAdaptor runs; that method
 * asks the deployer for a descriptor, builds the instance and its ID, and stores it as STOPPED.
 * The int IDs taken by the lifecycle and lookup methods are that hash value. Calling create, then
 * initializeResourceAdaptor, then startResourceAdaptor brings an instance to ACTIVE, and
 * startInstalledResourceAdaptors does this for each RESOURCEADAPTOR row of this subsystem. The
 * array-returning queries scan all map values and return null rather than an empty array.
 */
package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptor;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implementation of ResourceAdaptorManager to keep track of ResourceAdaptor Instances
 */

public class ResourceAdaptorManagerImpl implements ResourceAdaptorManager {

    /**
     * Maps an Integer of ResourceAdaptorID.getResourceAdaptorHashValue() to its
     * ResourceAdaptorSLEEInterface instance; it is a raw HashMap, so every read is cast.
     */
    private HashMap resourceAdaptorMap;
    /**
     * Source of descriptors for createResourceAdaptor; it stays null until initialize is called.
     */
    private ResourceAdaptorDeployer resourceAdaptorDeployer;
	/**
	 * Handed to each instance in initializeResourceAdaptor; this class never assigns it, so it
	 * stays null unless a subclass sets it, as SleeResourceAdaptorManager does in its constructor.
	 */
	protected ConfigRepository configRepository;

    /**
     * Package-private, so instances come from this package or from subclasses.
     */
    ResourceAdaptorManagerImpl() {
        // Printing here and elsewhere in these files happens only while the trace level is -1 or
        // lower.
        if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("ResourceAdaptor Manager created ");
        resourceAdaptorMap = new HashMap();
    }

    /**
     * Must run before createResourceAdaptor, which dereferences the deployer.
     */
    public void initialize(ResourceAdaptorDeployer _resourceAdaptorDeployer) {
        resourceAdaptorDeployer = _resourceAdaptorDeployer;
    }

    public ResourceAdaptorID createResourceAdaptor(int resourceAdaptorType, int resourceAdaptorMajorVersionNumber, int resourceAdaptorMinorVersionNumber)
                                                        throws UnrecognisedResourceAdaptorTypeException {
        // The descriptor for this exact type and version supplies both the new instance and part
        // of the data for its ID.
        ResourceAdaptorDescriptor resourceAdaptorDescriptor =
                        resourceAdaptorDeployer.getResourceAdaptorDescriptor(resourceAdaptorType,
                                                                                resourceAdaptorMajorVersionNumber,
                                                                                resourceAdaptorMinorVersionNumber);
        //create an instance of the ResourceAdaptor
        ResourceAdaptorSLEEInterface resourceAdaptor = resourceAdaptorDescriptor.createResourceAdaptor();

        // The ID combines the requested type and version with an instance number and the supported
        // versions, both read from the descriptor; getSupportedResourceAdaptorsByType later
        // matches on those supported versions through supportsVersion.
        ResourceAdaptorID resourceAdaptorID = new ResourceAdaptorID(resourceAdaptorType, resourceAdaptorMajorVersionNumber,
                                                                    resourceAdaptorMinorVersionNumber,
                                                                    resourceAdaptorDescriptor.getNextResourceAdaptorInstanceNumber(),
                                                                    resourceAdaptorDescriptor.getSupportedVersions());

        // The instance keeps its own ID, so the by-type queries can filter on it without
        // consulting the map key.
        resourceAdaptor.setResourceAdaptorID(resourceAdaptorID);

        //set the state of the resource adaptor
        // to be STOPPED, at first
        resourceAdaptor.setState(3);

        // Keyed by the hash value, which is the int callers must pass to the other methods; a
        // later instance with an equal hash value replaces the earlier entry. For example,
        // startInstalledResourceAdaptors passes resAdptID.getResourceAdaptorHashValue() straight
        // into initializeResourceAdaptor.
        resourceAdaptorMap.put(new Integer(resourceAdaptorID.getResourceAdaptorHashValue()), resourceAdaptor);
        return resourceAdaptorID;
    }

    /**
     * Moves a STOPPED instance to READY. The repository is handed over before initialize() runs;
     * if initialize() throws, setState(1) is skipped and the instance stays STOPPED, so the call
     * may be retried.
     */
    public void initializeResourceAdaptor(int resourceAdaptorID) throws
                                                UnrecognisedResourceAdaptorException, InvalidResourceAdaptorStateException, SleeException {
        ResourceAdaptorSLEEInterface resourceAdaptor =
                (ResourceAdaptorSLEEInterface) resourceAdaptorMap.get(new Integer(resourceAdaptorID));

        // An unknown ID throws UnrecognisedResourceAdaptorException and a state other than 3
        // throws InvalidResourceAdaptorStateException; nothing changes in either case.
        if(resourceAdaptor != null) {

            //check the state of the ResourceAdaptor (STOPPED)
            if(resourceAdaptor.getState() == 3) {

                //initialize the RA
				resourceAdaptor.setConfigRepository(this.configRepository);
                resourceAdaptor.initialize();

                //change the state of the RA to READY
                resourceAdaptor.setState(1);
            }
            else
                    throw new InvalidResourceAdaptorStateException("ResourceAdaptor not in STOPPED State");
        }
        else
                    throw new UnrecognisedResourceAdaptorException("ResourceAdaptor ID does not exist");
    }

    /**
     * Accepts a READY or STOPPED instance; an ACTIVE one must go through stopResourceAdaptor
     * first. The entry leaves the map before shutdown() is called, so even if shutdown() throws,
     * the ID is no longer known and later calls with it throw
     * UnrecognisedResourceAdaptorException. The final setState(3) acts on the object already
     * removed.
     */
    public void shutdownResourceAdaptor(int resourceAdaptorID)
                        throws UnrecognisedResourceAdaptorException, InvalidResourceAdaptorStateException, SleeException {
            ResourceAdaptorSLEEInterface resourceAdaptor =
                (ResourceAdaptorSLEEInterface) resourceAdaptorMap.get(new Integer(resourceAdaptorID));

            if(resourceAdaptor != null) {

                //check the state of the ResourceAdaptor
                //should be READY or STOPPED
                if((resourceAdaptor.getState() ==  1) ||(resourceAdaptor.getState() ==  3)) {

                    //remove the RA from the map
                    resourceAdaptorMap.remove(new Integer(resourceAdaptorID));

                    //invoke shutdown on the RA
                    resourceAdaptor.shutdown();

                    //change state to STOPPED
                    resourceAdaptor.setState(3);
                }
                else {
                    // Reached for any state other than 1 or 3, for example ACTIVE (2).
                    throw new InvalidResourceAdaptorStateException("ResourceAdaptor not in READY State");
                }
            }
            else {
                throw new UnrecognisedResourceAdaptorException("ResourceAdaptor ID does not exist");
            }
    }

    /**
     * Moves READY to ACTIVE; setState(2) runs only after start() returns, so an instance whose
     * start() throws remains READY.
     */
    public void startResourceAdaptor(int resourceAdaptorID)
            throws UnrecognisedResourceAdaptorException, InvalidResourceAdaptorStateException, SleeException {

        ResourceAdaptorSLEEInterface resourceAdaptor =
                (ResourceAdaptorSLEEInterface) resourceAdaptorMap.get(new Integer(resourceAdaptorID));

        if(resourceAdaptor != null) {

            //check the state of the ResourceAdaptor
            //should be READY to make it active
            if(resourceAdaptor.getState() ==  1) {


                //start the RA
                resourceAdaptor.start();

                //change state to ACTIVE
                resourceAdaptor.setState(2);
            }
            else {
                throw new InvalidResourceAdaptorStateException("ResourceAdaptor not in READY State");
            }
        }
        else {
            throw new UnrecognisedResourceAdaptorException("ResourceAdaptor ID does not exist");
        }
    }

    /**
     * Moves ACTIVE to READY, the reverse of startResourceAdaptor; the state changes only after
     * stop() returns, so a failing stop() leaves the instance ACTIVE.
     */
    public void stopResourceAdaptor(int resourceAdaptorID) throws UnrecognisedResourceAdaptorException,
                                                                InvalidResourceAdaptorStateException, SleeException {

        ResourceAdaptorSLEEInterface resourceAdaptor =
                (ResourceAdaptorSLEEInterface) resourceAdaptorMap.get(new Integer(resourceAdaptorID));

        if(resourceAdaptor != null) {

            //check the state of the ResourceAdaptor
            //should be ACTIVE to stop it
            if(resourceAdaptor.getState() ==  2) {

                //stop the RA
                resourceAdaptor.stop();

                //change state to READY
                resourceAdaptor.setState(1);
            }
            else
                                    throw new InvalidResourceAdaptorStateException("ResourceAdaptor not in ACTIVE State");
        }
        else
                    throw new UnrecognisedResourceAdaptorException("ResourceAdaptor ID does not exist");
    }

    /**
     * Plain lookup by hash value; it never returns null, because an unknown ID throws instead.
     */
    public ResourceAdaptorSLEEInterface getResourceAdaptor(int resourceAdaptorID)
                                                        throws UnrecognisedResourceAdaptorException {
            ResourceAdaptorSLEEInterface resourceAdaptor =
                (ResourceAdaptorSLEEInterface) resourceAdaptorMap.get(new Integer(resourceAdaptorID));
            if(resourceAdaptor != null)
                return resourceAdaptor;
            else
                    throw new UnrecognisedResourceAdaptorException("ResourceAdaptor ID does not exist");

    }

    /**
     * Returns a snapshot array of every instance in map iteration order, which HashMap leaves
     * unspecified. An empty map gives null, not an empty array, so callers check for null, as
     * updateConfiguration and the state-change methods do.
     */
    public ResourceAdaptorSLEEInterface[] getAllResourceAdaptors() {
        //convert the map to an array and return it
        Object[] objArray = resourceAdaptorMap.values().toArray();
        if(objArray.length > 0) {
            ResourceAdaptorSLEEInterface resAdptArray[] = new ResourceAdaptorSLEEInterface[objArray.length];
            for(int i=0; i< objArray.length; i++)
                resAdptArray[i] = (ResourceAdaptorSLEEInterface)objArray[i];
            return resAdptArray;
        }
        else
                    return null;
    }

    /**
     * Linear scan that matches only the type stored in each ID and ignores version. For example,
     * with type-5 instances at versions 1.0 and 2.0 and one of type 7, asking for 5 returns both
     * type-5 instances. Returns null when the map is empty or nothing matches.
     */
    public ResourceAdaptorSLEEInterface[] getResourceAdaptorsByType(int resourceAdaptorType)
                                                        throws UnrecognisedResourceAdaptorTypeException {
        if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Invoked getResourceAdaptorsByType -- single param ");
        //collect the instances of the given type from the map
        Object[] objArray = resourceAdaptorMap.values().toArray();
        if(objArray.length > 0) {
            Vector resAdptVector = new Vector();
            if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Total number of Objects in the System are " + objArray.length);
            for(int i=0; i< objArray.length; i++) {
                if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("For the " + i +"Element");
                ResourceAdaptorSLEEInterface resourceAdaptor = (ResourceAdaptorSLEEInterface)objArray[i];
                ResourceAdaptorID resourceAdaptorID = resourceAdaptor.getResourceAdaptorID();
                if(resourceAdaptorID.getResourceAdaptorType() == resourceAdaptorType) {
                    if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Adding to the Temprory Vector");
                    resAdptVector.add((ResourceAdaptorSLEEInterface)objArray[i]);
                }
            }
            if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Comp Vector Size =" + resAdptVector.size());
            // The Vector is copied into a typed array only when at least one instance matched.
            if(resAdptVector.size() > 0) {
                ResourceAdaptorSLEEInterface[] resAdptArr = new ResourceAdaptorSLEEInterface[resAdptVector.size()];
                for(int i=0; i< resAdptVector.size(); i++) {
                    resAdptArr[i] = (ResourceAdaptorSLEEInterface)resAdptVector.get(i);
                }
                return resAdptArr;
            }
            else
                return null;
        }
        else
            return null;
    }



    /**
     * Same scan as the single-argument version, but the major and minor versions must both equal
     * the ones requested; for a request of 5/2/1, an instance at 2.0 is left out.
     */
    public ResourceAdaptorSLEEInterface[] getResourceAdaptorsByType(int resourceAdaptorType, int resourceAdaptorMajorVersionNumber, int resourceAdaptorMinorVersionNumber)
                                                        throws UnrecognisedResourceAdaptorTypeException {
        if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Invoked getResourceAdaptorsByType");
        //collect the instances of the given type and version from the map
        Object[] objArray = resourceAdaptorMap.values().toArray();
        if(objArray.length > 0) {
            Vector resAdptVector = new Vector();
            if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Total number of Objects in the System are " + objArray.length);
            for(int i=0; i< objArray.length; i++) {
                if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("For the " + i +"Element");
                ResourceAdaptorSLEEInterface resourceAdaptor = (ResourceAdaptorSLEEInterface)objArray[i];
                ResourceAdaptorID resourceAdaptorID = resourceAdaptor.getResourceAdaptorID();
                if((resourceAdaptorID.getResourceAdaptorType() == resourceAdaptorType) &&
                    (resourceAdaptorID.getResourceAdaptorMajorVersion() == resourceAdaptorMajorVersionNumber) &&
                    (resourceAdaptorID.getResourceAdaptorMinorVersion() == resourceAdaptorMinorVersionNumber)
                    ) {
                    if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Adding to the Temprory Vector");
                    resAdptVector.add((ResourceAdaptorSLEEInterface)objArray[i]);
                }
            }
            if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Comp Vector Size =" + resAdptVector.size());
            if(resAdptVector.size() > 0) {
                ResourceAdaptorSLEEInterface[] resAdptArr = new ResourceAdaptorSLEEInterface[resAdptVector.size()];
                for(int i=0; i< resAdptVector.size(); i++) {
                    resAdptArr[i] = (ResourceAdaptorSLEEInterface)resAdptVector.get(i);
                }
                return resAdptArr;
            }
            else
                return null;
        }
        else
            return null;
    }

    /**
     * Matches the type exactly but lets each ID decide the version through supportsVersion, using
     * the supported versions the descriptor gave at creation. So an instance created at one
     * version can be returned for a request for another version it lists.
     */
    public ResourceAdaptorSLEEInterface[] getSupportedResourceAdaptorsByType(int resourceAdaptorType, int resourceAdaptorMajorVersionNumber, int resourceAdaptorMinorVersionNumber)
                                                        throws UnrecognisedResourceAdaptorTypeException {
        if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Invoked getSupportedResourceAdaptorsByType");
        //collect the instances of the given type supporting the version from the map
        Object[] objArray = resourceAdaptorMap.values().toArray();
        if(objArray.length > 0) {
            Vector resAdptVector = new Vector();
            if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Total number of Objects in the System are " + objArray.length);
            for(int i=0; i< objArray.length; i++) {
                if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("For the " + i +"Element");
                ResourceAdaptorSLEEInterface resourceAdaptor = (ResourceAdaptorSLEEInterface)objArray[i];
                ResourceAdaptorID resourceAdaptorID = resourceAdaptor.getResourceAdaptorID();
                if(resourceAdaptorID.getResourceAdaptorType() == resourceAdaptorType) {
                    // This message prints for every instance of the type before the version check,
                    // so it can print for instances that are not added.
                    if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Adding to the Temprory Vector");
                    if(	resourceAdaptorID.supportsVersion(resourceAdaptorMajorVersionNumber,
                                                          resourceAdaptorMinorVersionNumber)) {
                        resAdptVector.add((ResourceAdaptorSLEEInterface)objArray[i]);
                    }
                }
            }
            if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("Comp Vector Size =" + resAdptVector.size());
            if(resAdptVector.size() > 0) {
                ResourceAdaptorSLEEInterface[] resAdptArr = new ResourceAdaptorSLEEInterface[resAdptVector.size()];
                for(int i=0; i< resAdptVector.size(); i++) {
                    resAdptArr[i] = (ResourceAdaptorSLEEInterface)resAdptVector.get(i);
                }
                return resAdptArr;
            }
            else
                return null;
        }
        else
            return null;
    }
    
	/**
	 * Resolves the exact type and version to one instance and returns its getRA() object. When
	 * several instances match, the one returned depends on HashMap iteration order; when none
	 * match, the null result becomes UnrecognisedResourceAdaptorTypeException.
	 */
	@Override
	public ResourceAdaptor getResourceAdaptor(int resourceAdaptorType,
			int resourceAdaptorMajorVersionNumber,
			int resourceAdaptorMinorVersionNumber)
			throws UnrecognisedResourceAdaptorTypeException {
		ResourceAdaptorSLEEInterface[] resourceAdaptorArr = this.getResourceAdaptorsByType(resourceAdaptorType, resourceAdaptorMajorVersionNumber, resourceAdaptorMinorVersionNumber);
		if(resourceAdaptorArr != null && resourceAdaptorArr.length > 0) {
			
			return resourceAdaptorArr[0].getRA();
		}
		throw new UnrecognisedResourceAdaptorTypeException(" ResourceAdaptor not found");
	}



    /**
     * Forwards a running notification for subsystem subSysId to every instance of the type,
     * whatever its lifecycle state. An exception from the lookup is printed and swallowed, leaving
     * the array null, so the method then does nothing; the same holds when no instance of the type
     * exists.
     */
    public void resourceStateChangedToRunning(int resAdptType, String subSysId) {
        ResourceAdaptorSLEEInterface[] resourceAdaptorArr = null;
		try {
            resourceAdaptorArr = getResourceAdaptorsByType(resAdptType);
		} catch (Exception e){
			e.printStackTrace();
		}
        if(resourceAdaptorArr != null && resourceAdaptorArr.length > 0) {
            for(int j=0; j< resourceAdaptorArr.length; j++) {
                resourceAdaptorArr[j].resourceStateChangedToRunning(subSysId);
            }
        }
    }

    /**
     * Same fan-out as resourceStateChangedToRunning, calling resourceStateChangedToStopped on each
     * instance of the type.
     */
    public void resourceStateChangedToStopped(int resAdptType, String subSysId) {
        ResourceAdaptorSLEEInterface[] resourceAdaptorArr = null;
		try {
            resourceAdaptorArr = getResourceAdaptorsByType(resAdptType);
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(resourceAdaptorArr != null && resourceAdaptorArr.length > 0) {
            for(int j=0; j< resourceAdaptorArr.length; j++) {
                resourceAdaptorArr[j].resourceStateChangedToStopped(subSysId);
            }
        }
    }

    public ResourceAdaptorID upgradeInstance(int resourceAdaptorID, int newMajorVersionNumber,
                                             int newMinorVersionNumber) throws UnrecognisedResourceAdaptorException {
        //upgrading is not supported, always returns null
        return null;
    }

    public ResourceAdaptorID[] upgradeAllInstances(int resourceAdaptorType, int oldMajorVersionNumber,
                        int oldMinorVersionNumber, int newMajorVersionNumber, int newMinorVersionNumber)
    throws UnrecognisedResourceAdaptorException {
        //upgrading is not supported, always returns null
        return null;
    }

	/**
	 * Creates, initializes and starts one instance per RESOURCEADAPTOR row whose SLEE_ID equals
	 * this subsystem's ID. SUBSYSTEM_ID is parsed outside the try, so a missing or non-numeric
	 * value ends the call with a NumberFormatException before any query runs.
	 */
	public void startInstalledResourceAdaptors() {
        DbAccessService dbAccessService = BaseContext.getDbAccessService();
		String strSelfId = SleeInternalContext.getConfigRepository().getValue(ParameterName.SUBSYSTEM_ID);
		int selfId = Integer.parseInt(strSelfId);

		ResourceAdaptorID resAdptID = null;
		ResultSet resultSet = null;
		try{
			// The ID is an int, so the concatenated SQL holds only that number; subsystem 12, for
			// example, gives "... WHERE SLEE_ID = 12".
			resultSet = dbAccessService.executeQuery("SELECT * FROM RESOURCEADAPTOR WHERE SLEE_ID = " + selfId);
			while (resultSet.next()){
				try{
					int resAdptType = resultSet.getInt("RESOURCEADAPTOR_TYPE"); 
					int resAdptMajorVersion = resultSet.getInt("RESOURCEADAPTOR_MAJOR_VERSION");
					int resAdptMinorVersion = resultSet.getInt("RESOURCEADAPTOR_MINOR_VERSION");
					// A failure for one row is printed and the loop moves on, so the remaining
					// rows are still processed. An instance whose initialize or start fails stays
					// in the map in STOPPED or READY state.
					try{
						resAdptID = createResourceAdaptor(resAdptType, resAdptMajorVersion, resAdptMinorVersion);
						initializeResourceAdaptor(resAdptID.getResourceAdaptorHashValue());
						startResourceAdaptor(resAdptID.getResourceAdaptorHashValue());
					}catch (Exception e){
						e.printStackTrace();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			// A failure of the query or of next() ends the loop, and rows already handled keep
			// their instances.
			e.printStackTrace();
		}finally {
			// The result set is returned to DbAccessService whether or not the loop finished.
			if (resultSet != null){
				dbAccessService.releaseResultSet(resultSet);
			}
		}
    }
}
