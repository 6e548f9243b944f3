/*
 * Base class that adds every subclass instance to a static TreeSet when it is constructed, so
 * getLogDetails can join each adapter's toLog text.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public abstract class ResourceAdaptorAdapter implements ResourceAdaptor, Comparable{	
	private static Set _adapterSet = new TreeSet();
	
	protected ResourceAdaptorAdapter(){
		_adapterSet.add(this);
	}
	
	public String toLog(){
		return "Not implemented " + this.getClass().getName() + "\n";
	}
	
	/**
	 * Orders by hashCode, largest first; two adapters with equal hash codes compare as 0, and the
	 * TreeSet keeps only the first of them.
	 */
	public int compareTo(Object o){
           if (o.hashCode() > this.hashCode()) return 1;
           else if (o.hashCode()< this.hashCode()) return -1;
	   return 0;
       }

	
	public static String getLogDetails(){
           String ret = "ResourceAdaptor Details:\n";
           Iterator it = _adapterSet.iterator();
           while(it.hasNext()){
                // Exceptions from any toLog are swallowed, so one failing adapter does not stop
                // the others from being listed.
                try{
                  ret += ((ResourceAdaptorAdapter) it.next()).toLog();
                }catch(Exception e){
                }
           }
           return ret;
        }   
	
}
