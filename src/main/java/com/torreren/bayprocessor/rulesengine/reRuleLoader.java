package com.torreren.bayprocessor.rulesengine;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

/**
 * Used by the rules engine to load the rule classes. These classes could either be on a local file 
 * or could be obtained from a remote system.
 */
class reRuleLoader extends URLClassLoader
{
  /**
   * Loads rule classes from the single given URL and caches them by class name.
   */
  reRuleLoader(URL url)
  {
    super(new URL[] { url });
    this.url = url;
    classNameToClassMap = new HashMap();
    
    ts = BaseContext.getTraceService();
    ts.trace(0, 0, SRC_FILE, "constructor", "Inside reRuleLoader.reRuleLoader");
  }

  /** Used to load a class from the file/remote machine. System classes are returned
   * directly; otherwise an already loaded class is reused, or the class is loaded
   * through the base URLClassLoader and remembered. Returns null if the class cannot be found.
   */
  @Override
  public Class loadClass(String className)
  {
    ts.trace(0, 0, SRC_FILE, "loadClass", "Entering reRuleLoader.loadClass. ClassName = "+className);
    try
    {
      // Classes visible to the system class loader are returned from there, so a class of the same
      // name at the URL is never used.
      Class ruleClass = super.findSystemClass(className);
      ts.trace(0, 0, SRC_FILE, "loadClass", "Class to be loaded is a system class");
      ts.trace(0, 0, SRC_FILE, "loadClass", "Leaving reRuleLoader.loadClass");
      return ruleClass;
    }
    catch (ClassNotFoundException e)
    {
      Class ruleClass = null;

      /* See if we have already loaded this class into memory. If yes then return the 
       * same class instead of loading it again.
       */
      ruleClass = (Class) classNameToClassMap.get(className);
      if ( null != ruleClass )
      {
        ts.trace(0, 0, SRC_FILE, "loadClass", "Class already loaded");
        ts.trace(0, 0, SRC_FILE, "loadClass", "Leaving reRuleLoader.loadClass");
        return ruleClass;
      }

      try
      {
        // The true argument links the class before it is returned.
        ruleClass = super.loadClass(className,true);
      }
      catch (ClassNotFoundException ex)
      {
        ts.trace(5, 0, SRC_FILE, "loadClass", "Exception while loading the class");
        ex.printStackTrace();
        ts.trace(0, 0, SRC_FILE, "loadClass", "Leaving reRuleLoader.loadClass");
        // Returns null instead of throwing ClassNotFoundException, so callers must check for null.
        return null;
      }

      classNameToClassMap.put(className,ruleClass);
      ts.trace(0, 0, SRC_FILE, "loadClass", "class "+className+" successfully loaded");
      ts.trace(0, 0, SRC_FILE, "loadClass", "Leaving reRuleLoader.loadClass");
      return ruleClass;
    }
  }

  /**
   * Used to determine whether a named class is a system class or not.
   *
   * Returns true if the requested class is a system class.
   * Returns false if the requested class is not a system class.
   */
  boolean isSystemClass(String className)
  {
    ts.trace(0, 0, SRC_FILE, "isSystemClass", "Entering reRuleLoader.isSystemClass. Class Name = " + className);
    try
    {
      super.findSystemClass(className);
      // A true result is traced at level 5, the level this file uses for errors, because callers
      // treat it as a rejection.
      ts.trace(5, 0, SRC_FILE, "isSystemClass",
    		  "Class " + className + " is a system class. Cannot load a system class");
      ts.trace(0, 0, SRC_FILE, "isSystemClass", "Leaving reRuleLoader.isSystemClass");
      return true;
    }
    catch (ClassNotFoundException e)
    {
     ts.trace(0, 0, SRC_FILE, "isSystemClass", "Class " + className + " is not a system class");
     ts.trace(0, 0, SRC_FILE, "isSystemClass", "Leaving reRuleLoader.isSystemClass");
     return false;
    }
  }

  private URL url;
  private HashMap classNameToClassMap = null;
  
  private TraceService ts = null;
  private static String SRC_FILE = "reRuleLoader.java";

  /* The following code is used for test purposes only. */
  public static void main(String args[])
  {
    System.out.println("reRuleLoader.main");
    URL url = null;
    
    try
    {
    url = new URL("file:/tmp/test.jar");
    // This assignment replaces the previous one, so the test loader reads from the remote URL.
    url = new URL("http://build-host.example:8080/test.jar");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    TraceService ts = new TraceServiceImpl();
    // The trace service must be set before the loader is built, because the constructor reads it
    // from BaseContext.
    BaseContext.setTraceService(ts);
    reRuleLoader loader = new reRuleLoader(url);
    loader.loadClass("test");
    loader.loadClass("foo");
    loader.loadClass("bar");
  }
}
