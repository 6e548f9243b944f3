/*
 * Package-private holder grouping two untyped lists with an array of ResourceAdaptorSLEEInterface.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import java.util.ArrayList;

class ResourceAdaptorEventRegDeregStruct{
public ArrayList regEventArrayList;
public ArrayList deregEventArrayList;
public ResourceAdaptorSLEEInterface[] resourceAdaptorArr;

}
