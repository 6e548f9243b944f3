/*
 * Manages pluggable rules, each a Java class shipped in a jar and known by a rule id and an owning
 * subscriber, keeping them both in memory and as rows in ruleIdTable. A new rule's jar is copied
 * into a repository directory as <ruleId>.jar, its class is loaded through a reRuleLoader built on
 * a file URL to that copy, checked to implement reRule and instantiated once. It is then
 * registered in three shared structures: the reRuleInstanceManager pool, ruleIdLoaderMap and
 * ruleIdSubscriberTable. In-memory registration comes before each database write, and a failed
 * write undoes it through _unloadRule. Most rule operations refuse to run unless ruleEngineState
 * is 1, which changeState reaches only by going from 2 to 0 (running initialize, which reloads
 * every stored rule from its repository jar) and then from 0 to 1. Going from 1 back to 2 drops
 * all three structures.
 */
package com.torreren.bayprocessor.rulesengine;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.DbAccessServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Lifecycle comes through the MComponent methods changeState and updateConfiguration, and the
 * constructor stores itself in the static me so that other code can reach the manager through
 * instance().
 */
public class reRuleManager implements MComponent 
{
   /**
    * Registers a new rule under ruleId for subscriberId. It validates the five identifying strings
    * and calls _loadRule with copying enabled, so the jar at the ruleJarFile URL is stored as
    * <repository>/<ruleId>.jar and loaded from there. Only then does it insert the database row.
    * ruleType, description and numParams are not validated and go into the row as given.
    */
   public void loadRule(String login, String subscriberId, String ruleId, String fullyScopedRuleClassName, 
                        String ruleJarFile, String ruleType, String description, int numParams) 
      throws reInvalidRuleException, IllegalArgumentException, IOException
   {
      ts.trace(0, 0, SRC_FILE, "loadRule", "Entering reRuleManager.loadRule");

      // Engine state 1 is RUNNING
      if (1 != ruleEngineState)
      {
         // The exception is unchecked, so callers are not forced by the throws clause to handle a
         // stopped engine.
         String error = "Rules Engine is not in RUNNING state. Cannot perform any operations";
         ts.trace(5, 0, SRC_FILE, "loadRule", error);
         ts.trace(0, 0, SRC_FILE, "loadRule", "Leaving reRuleManager.loadRule");
         throw new RuntimeException(error);
      }

      // Make sure all parameters are valid
      boolean validParamaters = validateRuleParameters(login, subscriberId, ruleId, fullyScopedRuleClassName, ruleJarFile);
      // validateRuleParameters checks login, subscriberId, ruleId, class name and jar URL for null
      // or empty, and traces every bad field before this single rejection.
      if (false == validParamaters)
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Illegal parameters pased to loadRule");
         ts.trace(0, 0, SRC_FILE, "loadRule", "Leaving reRuleManager.loadRule");
         throw new IllegalArgumentException("Invalid Paramaters");
      }

      ts.trace(0, 0, SRC_FILE, "loadRule", "Parameters Passed to loadRule : Login = " + login + " Subscriber Id = " + subscriberId + " Rule Id = " + ruleId + " Rule Class Name = " + fullyScopedRuleClassName + " Rule Jar File = " + ruleJarFile);

      // Loading into memory first means a duplicate ruleId (already in ruleIdLoaderMap) or an
      // unloadable jar is rejected before any row is written. The catch blocks below only need to
      // undo the in-memory part.
      _loadRule(subscriberId, ruleId, fullyScopedRuleClassName, ruleJarFile, true);
      // Columns are positional: ruleId, subscriberId, class name, the caller's original jar URL
      // (not the repository copy), ruleType, description and the unquoted numParams. escapeSql
      // turns O'Brien into O''Brien, and a null string value becomes the word null inside the
      // quotes through string concatenation.
      String query = "insert into ruleIdTable values ('" + escapeSql(ruleId) + "', '" + escapeSql(subscriberId) + "', '" + escapeSql(fullyScopedRuleClassName) + "', '" + escapeSql(ruleJarFile) + "', '" + escapeSql(ruleType) + "', '" + escapeSql(description) + "', " + numParams + " )";

      ts.trace(0, 0, SRC_FILE, "loadRule", "Attempt to write ruleId in the database. Query = " + query);
      try
      {
         // Both database exception types take the same path: the rule just loaded is unregistered
         // and an unchecked exception is thrown.
         db.executeQuery(query);
      }
      catch (ResourceNotAvailableException e)
      {
          // Removes the rule from the instance pool and both maps so memory matches the table,
          // which has no row for it. The jar copied by _loadRule stays in the repository.
          _unloadRule(ruleId);
          String error = "Error writing ruleId to the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "loadRule", error);
          ts.trace(0, 0, SRC_FILE, "loadRule", "Leaving reRuleManager.loadRule");
          throw new RuntimeException(error);
      }
      catch (DbException e)
      {
          _unloadRule(ruleId);
          String error = "Error writing ruleId to the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "loadRule", error);
          ts.trace(0, 0, SRC_FILE, "loadRule", "Leaving reRuleManager.loadRule");
          throw new RuntimeException(error);
      }

      ts.trace(0, 0, SRC_FILE, "loadRule", "Rule with Rule Id " + ruleId + " has been successfully loaded in the Rules Engine");
      ts.trace(0, 0, SRC_FILE, "loadRule", "Leaving reRuleManager.loadRule");
   }


   /**
    * Replaces the class and jar of a rule that already exists and is owned by subscriberId. The
    * new jar is first loaded straight from the caller's URL to prove it yields a reRule that can
    * be instantiated, and only then copied over <repository>/<ruleId>.jar. It is loaded again from
    * that copy, the row is updated, and the pool entry and loader are swapped. ruleType cannot be
    * changed here.
    */
   public void modifyRule(String login, String subscriberId, String ruleId, String fullyScopedRuleClassName, String ruleJarFile, String description, int numParams) 
      throws reInvalidRuleException, IllegalArgumentException, IOException
   {
      ts.trace(0, 0, SRC_FILE, "modifyRule", "Entering reRuleManager.modifyRule");

      if (1 != ruleEngineState)
      {
         String error = "Rules Engine is not in RUNNING state. Cannot perform any operations";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new RuntimeException(error);
      }

      // Make sure all parameters are valid
      boolean validParamaters = validateRuleParameters(login, subscriberId, ruleId, fullyScopedRuleClassName, ruleJarFile);
      if (false == validParamaters)
      {
         ts.trace(5, 0, SRC_FILE, "modifyRule", "Illegal parameters pased to modifyRule");
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new IllegalArgumentException("Invalid Paramaters");
      }

      ts.trace(0, 0, SRC_FILE, "modifyRule", "Parameters Passed to modifyRule : Login = " + login + " Subscriber Id = " + subscriberId + " Rule Id = " + ruleId + " Rule Class Name = " + fullyScopedRuleClassName + " Rule Jar File = " + ruleJarFile);

      // Make sure the ruleId already exists
      synchronized (ruleIdLoaderMap)
      {
         // A missing loader entry means the id was never loaded or was removed by deleteRule,
         // _unloadRule or a state change.
         if (null == ruleIdLoaderMap.get(ruleId))
         {
            String error = "Rule Id = " + ruleId + " does not exist in the Rules Engine";
            ts.trace(5, 0, SRC_FILE, "modifyRule", error);
            ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
            throw new IllegalArgumentException(error);
         }
      }

      // Make sure this rule was loaded by this subscriber only
      Object entry = null;
      URL ruleUrl;
      // The owner recorded by _loadRule must equal subscriberId exactly; compareTo is case
      // sensitive, so "Sub1" cannot modify a rule loaded by "sub1". subscriberId is known non-null
      // here because validateRuleParameters rejected null.
      synchronized (ruleIdSubscriberTable)
      {
         if (null == (entry = ruleIdSubscriberTable.get(ruleId)))
         {
            String error = "Rule Id = " + ruleId + " does not exist in the Rules Engine";
            ts.trace(5, 0, SRC_FILE, "modifyRule", error);
            ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
            throw new IllegalArgumentException(error);
         }
         String subId = (String)entry;
         if (0 != subscriberId.compareTo(subId))
         {
            String error = "Rule Id = " + ruleId + " was previously loaded by Subscriber " + subscriberId + ". Cannot modify rule";
            ts.trace(5, 0, SRC_FILE, "modifyRule", error);
            ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
            throw new IllegalArgumentException(error);
         }

         // The ruleId is valid
         ruleUrl = null;
      }

      // First validate the ruleJarFile
      try
      {
         ruleUrl = new URL(ruleJarFile);
      }
      catch (MalformedURLException e)
      {
         String error = "RuleJarFile " + ruleJarFile + " is not in a valid URL format";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new IllegalArgumentException(error);
      }

      // Create a new RuleLoader instance with the URL pointing to the new jar file
      reRuleLoader ruleLoader = new reRuleLoader(ruleUrl);

      // Call the loader to load the class name
      if (true == ruleLoader.isSystemClass(fullyScopedRuleClassName))
      {
         // Names the loader reports as system classes are refused, so an existing platform class
         // cannot be registered as a rule.
         String error = "Invalid Operation. Attempt to load a system class " + fullyScopedRuleClassName + " as a rule";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new IllegalArgumentException(error);
      }
    
      // A null result from loadClass is the failure signal checked here.
      Class ruleClass = ruleLoader.loadClass(fullyScopedRuleClassName);
      if (null == ruleClass)
      {
         String error = "Rule Loader could not load the specified class " + fullyScopedRuleClassName;
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new IllegalArgumentException(error);
      }

      Class intf = null;
      try
      {
         // reRule is looked up by name through this class's loader. isAssignableFrom below
         // succeeds only if the rule class sees that same reRule Class object, which depends on
         // how reRuleLoader resolves the interface.
         intf = Class.forName("com.torreren.bayprocessor.rulesengine.reRule");
      }
      catch (ClassNotFoundException e)
      {
         String error = "Internal Error. Could not obtain reference to class com.torreren.rulesengine.reRule. Please make sure that this class is present in the rulesengine.jar file";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new RuntimeException(error);
      }

      if (false == intf.isAssignableFrom(ruleClass))
      {
         String error = "Loaded class or its super class does not implement the com.torreren.bayprocessor.rulesengine.reRule interface";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new reInvalidRuleException(error);
      }

      reRule ruleInst = null;
      try
      {
         // A trial instantiation through the public no-argument constructor; a rule class without
         // one fails here with reInvalidRuleException.
         ruleInst = (reRule)ruleClass.newInstance();
      }
      catch (IllegalAccessException e)
      {
         String error = "Cannnot create an instance of the loaded rule";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new reInvalidRuleException(error);
      }
      catch (InstantiationException e)
      {
         String error = "Cannnot create an instance of the loaded rule";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new reInvalidRuleException(error);
      }
      
      // Copy the Jar file to the Rules Repository
      String ruleFile = null;
      // copyJar deletes and rewrites <repository>/<ruleId>.jar. From here on the repository holds
      // the new jar, which loadRules reads on the next initialization.
      if (null == (ruleFile = copyJar(ruleId, ruleJarFile)))
      {
         String error = "Failed to copy jar file to the Rules Repository";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new IOException(error);
      }
      ts.trace(0, 0, SRC_FILE, "modifyRule", "Rule File " + ruleJarFile + " has been copied to the Rules Repository as " + ruleFile);

      // Build the URL of the copied jar file
      ruleFile = "file:" + ruleFile;
      // The repository path becomes a file URL; with repository /var/rules and ruleId r1 it is
      // file:/var/rules/r1.jar.
      ruleUrl = null;
      try
      {
         ruleUrl = new URL(ruleFile);
      }
      catch (MalformedURLException e)
      {
         String error = "RuleJarFile " + ruleFile + " is not in a valid URL format";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new RuntimeException(error);
      }
     
      // Create a new RuleLoader instance with the URL pointing to the new jar file
      ruleLoader = new reRuleLoader(ruleUrl);

      // Call the loader to load the class name
      ruleClass = ruleLoader.loadClass(fullyScopedRuleClassName);
      // The class is loaded again from the repository copy. This loader, not the first one, is
      // stored in ruleIdLoaderMap, so the running class comes from the copied file.
      if (null == ruleClass)
      {
         String error = "Rule Loader could not load the specified class " + fullyScopedRuleClassName;
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new IllegalArgumentException(error);
      }

      // The instance built from the repository copy replaces the trial instance and is the one
      // handed to the instance manager.
      ruleInst = null;
      try
      {
         ruleInst = (reRule)ruleClass.newInstance();
      }
      catch (IllegalAccessException e)
      {
         String error = "Cannnot create an instance of the loaded rule";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new reInvalidRuleException(error);
      }
      catch (InstantiationException e)
      {
         String error = "Cannnot create an instance of the loaded rule";
         ts.trace(5, 0, SRC_FILE, "modifyRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
         throw new reInvalidRuleException(error);
      }
      

      // Write new values in the database
      StringBuffer query = new StringBuffer();
      // The description column is only overwritten when a non-empty description is given, and
      // numParams only when it is zero or more. Passing "" and -1 keeps both, producing update
      // ruleIdTable set RULECLASSNAME = 'c', OriginalURL = 'u' where RULEID = 'r1' AND
      // SUBSCRIBERID = 's1'.
      if(description != null && description.compareTo("") != 0)
      {
         query.append("update ruleIdTable set RULECLASSNAME = '" + escapeSql(fullyScopedRuleClassName) + "', OriginalURL = '" + escapeSql(ruleJarFile) +"', description = '"+escapeSql(description) + "'");
      }
      else
      {
          query.append("update ruleIdTable set RULECLASSNAME = '" + escapeSql(fullyScopedRuleClassName) + "', OriginalURL = '" + escapeSql(ruleJarFile) + "'");
      }
      if(numParams >= 0)
        query.append(" , numParams = " +numParams);
      
      // The subscriber in the where clause repeats the ownership check at the database level.
      query.append(" where RULEID = '" + escapeSql(ruleId) + "' AND SUBSCRIBERID = '" + escapeSql(subscriberId) + "'");

      
      ts.trace(0, 0, SRC_FILE, "modifyRule", "Attempt to modify ruleId in the database. Query = " + query.toString()) ;
      try
      {
         db.executeQuery(query.toString());
      }
      catch (ResourceNotAvailableException e)
      {
          // Either failure removes the rule from memory entirely, including the previously working
          // version, while the row keeps its earlier values.
          _unloadRule(ruleId);
          String error = "Error modfying ruleId in the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "modifyRule", error);
          ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
          throw new RuntimeException(error);
      }
      catch (DbException e)
      {
          _unloadRule(ruleId);
          String error = "Error modifyRule ruleId in the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "modifyRule", error);
          ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
          throw new RuntimeException(error);
      }

      // deleteRule and addRule run under one lock on the pool, so getRuleInstance, which also
      // locks it, cannot observe the id missing between the two calls. If addRule fails, the id
      // stays in both maps but has no pool entry.
      synchronized (instanceManager)
      {
        instanceManager.deleteRule(ruleId);
        if (false == instanceManager.addRule(ruleId, ruleClass, ruleInst))
        {
           String error = "reRuleInstanceManager.addRule Failed";
           ts.trace(5, 0, SRC_FILE, "modifyRule", error);
           ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
           throw new RuntimeException(error);
        }
      }

      synchronized (ruleIdLoaderMap)
      {
        // put replaces the previous loader, dropping the map's reference to the old jar's loader.
        ruleIdLoaderMap.put(ruleId, ruleLoader);
      }

      ts.trace(0, 0, SRC_FILE, "modifyRule", "Rule with Rule Id " + ruleId + " has been successfully reloaded in the Rules Engine");
      ts.trace(0, 0, SRC_FILE, "modifyRule", "Leaving reRuleManager.modifyRule");
   }


   /**
    * Removes a rule owned by subscriberId. It needs only login, subscriberId and ruleId, checks
    * existence and ownership as modifyRule does, deletes the row, then removes the rule from the
    * pool and both maps. A database failure also unloads the rule from memory before throwing.
    */
   public void deleteRule(String login, String subscriberId, String ruleId) throws IllegalArgumentException
   {
      ts.trace(0, 0, SRC_FILE, "deleteRule", "Entering reRuleManager.deleteRule");

      if (1 != ruleEngineState)
      {
         String error = "Rules Engine is not in RUNNING state. Cannot perform any operations";
         ts.trace(5, 0, SRC_FILE, "deleteRule", error);
         ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
         throw new RuntimeException(error);
      }

      // All parameters have to be non null, non empty strings
      boolean validParamaters = true;
      // Each field is checked so that all bad ones are traced before the single rejection below.
      if ((null == login) || (0 == (login.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Login");
         validParamaters = false;
      }
      if ((null == subscriberId) || (0 == (subscriberId.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Subscriber Id");
         validParamaters = false;
      }
      if ((null == ruleId) || (0 == (ruleId.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Rule Id");
         validParamaters = false;
      }

      if (false == validParamaters)
      {
         ts.trace(5, 0, SRC_FILE, "modifyRule", "Illegal parameters pased to deleteRule");
         ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
         throw new IllegalArgumentException("Invalid Paramaters");
      }

      ts.trace(0, 0, SRC_FILE, "deleteRule", "Parameters Passed to deleteRule : Login = " + login + " Subscriber id = " + subscriberId + " Rule Id = " + ruleId);

      // Make sure the ruleId already exists
      synchronized (ruleIdLoaderMap)
      {
         if (null == ruleIdLoaderMap.get(ruleId))
         {
            String error = "Rule Id = " + ruleId + " does not exist in the Rules Engine";
            ts.trace(5, 0, SRC_FILE, "deleteRule", error);
            ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
            throw new IllegalArgumentException(error);
         }
      }

      // Make sure this rule was loaded by this subscriber only
      Object entry = null;
      synchronized (ruleIdSubscriberTable)
      {
         if (null == (entry = ruleIdSubscriberTable.get(ruleId)))
         {
            String error = "Rule Id = " + ruleId + " does not exist in the Rules Engine";
            ts.trace(5, 0, SRC_FILE, "deleteRule", error);
            ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
            throw new IllegalArgumentException(error);
         }
         String subId = (String)entry;
         if (0 != subscriberId.compareTo(subId))
         {
            String error = "Rule Id = " + ruleId + " was previously loaded by Subscriber " + subscriberId + ". Cannot delete rule";
            ts.trace(5, 0, SRC_FILE, "deleteRule", error);
            ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
            throw new IllegalArgumentException(error);
         }
      }

      // Remove the ruleId from the db
      String query = "delete from ruleIdTable where RULEID = '" + escapeSql(ruleId) + "' AND SUBSCRIBERID = '" + escapeSql(subscriberId) + "'";
      // The row is deleted before any in-memory removal, so a database failure is reported without
      // leaving the row orphaned from a still-loaded rule.
      ts.trace(0, 0, SRC_FILE, "deleteRule", "Attempt to delete ruleId in the database. Query = " + query);
      try
      {
         db.executeQuery(query);
      }
      catch (ResourceNotAvailableException e)
      {
          // Even when the delete fails, the rule is removed from memory, so after this exception
          // the rule can no longer be used until the engine is reinitialized from the
          // still-present row.
          _unloadRule(ruleId);
          String error = "Error deleting ruleId from the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "deleteRule", error);
          ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
          throw new RuntimeException(error);
      }
      catch (DbException e)
      {
          _unloadRule(ruleId);
          String error = "Error deleting ruleId from the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "deleteRule", error);
          ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
          throw new RuntimeException(error);
      }

      // Removal order is pool, loader map, owner map, each under its own lock, the same order
      // _unloadRule uses.
      synchronized (instanceManager)
      {
        instanceManager.deleteRule(ruleId);
      }
      synchronized (ruleIdLoaderMap)
      {
        ruleIdLoaderMap.remove(ruleId);
      }
      synchronized (ruleIdSubscriberTable)
      {
        ruleIdSubscriberTable.remove(ruleId);
      }

      ts.trace(0, 0, SRC_FILE, "deleteRule", "Rule with Rule Id " + ruleId + " has been successfully removed from the Rules Engine");
      ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleManager.deleteRule");
   }

   /**
    * Borrows one pooled instance of ruleId from reRuleInstanceManager and wraps it with its id so
    * that invokeRule and returnRuleInstance can route it back. Whatever the pool throws for an
    * unknown id or an exhausted pool propagates unchanged. The caller is expected to hand the
    * wrapper back through returnRuleInstance.
    */
   public reRuleInstance getRuleInstance(String ruleId)
      throws reInvalidRuleException, reInvalidRuleInvocationException, 
             reRuleInstanceNotAvailableException, IllegalArgumentException
   {
      ts.trace(0, 0, SRC_FILE, "getRuleInstance", "Entering reRuleManager.getRuleInstance");

      if (1 != ruleEngineState)
      {
         String error = "Rules Engine is not in RUNNING state. Cannot perform any operations";
         ts.trace(5, 0, SRC_FILE, "getRuleInstance", error);
         ts.trace(0, 0, SRC_FILE, "getRuleInstance", "Leaving reRuleManager.getRuleInstance");
         throw new RuntimeException(error);
      }

      if ((null == ruleId) || (0 == (ruleId.compareTo(""))))
      {
         String error = "Invalid ruleId. RuleId has to be a non-empty, non-null string";
         ts.trace(5, 0, SRC_FILE, "getRuleInstance", error);
         ts.trace(0, 0, SRC_FILE, "getRuleInstance", "Leaving reRuleManager.getRuleInstance");
         throw new IllegalArgumentException(error);
      }
      ts.trace(0, 0, SRC_FILE, "getRuleInstance", "Rule Id = " + ruleId);

      reRule ruleInstance = null;
      synchronized (instanceManager)
      {
        ruleInstance = instanceManager.getRuleInstance(ruleId);
      }

      // reRuleInstance is an inner class, so each wrapper also holds a reference to this manager;
      // its fields are package-private and are set directly here.
      reRuleInstance inst = new reRuleInstance();
      inst.ruleId = ruleId;
      inst.ruleInstance = ruleInstance;
      ts.trace(0, 0, SRC_FILE, "getRuleInstance", "Leaving reRuleManager.getRuleInstance");
      return inst;
   }

   /**
    * Gives a borrowed instance back to the pool. Unlike the other operations, it does not reject
    * calls outside the RUNNING state; it validates the wrapper and then silently drops the
    * instance when the engine is not running.
    */
   public void returnRuleInstance(reRuleInstance ruleInstance)
      throws reInvalidRuleException, IllegalArgumentException
   {
      ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Entering reRuleManager.returnRuleInstance");

      if (null == ruleInstance)
      {
         String error = "Null ruleInstance passed";
         ts.trace(5, 0, SRC_FILE, "returnRuleInstance", error);
         ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Leaving reRuleManager.returnRuleInstance");
         throw new IllegalArgumentException(error);
      }

      if ((null == ruleInstance.ruleId) || (0 == (ruleInstance.ruleId.compareTo(""))))
      {
         String error = "Invalid ruleId. RuleId has to be a non-empty, non-null string";
         ts.trace(5, 0, SRC_FILE, "returnRuleInstance", error);
         ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Leaving reRuleManager.returnRuleInstance");
         throw new IllegalArgumentException(error);
      }

      if (null == ruleInstance.ruleInstance)
      {
         String error = "Null ruleInstance passed";
         ts.trace(5, 0, SRC_FILE, "returnRuleInstance", error);
         ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Leaving reRuleManager.returnRuleInstance");
         throw new IllegalArgumentException(error);
      }
      ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Rule Id = " + ruleInstance.ruleId);

      // Engine could have changed state while the rule instance was in some
      // code server's possession
      if (1 == ruleEngineState)
      {
          // The state check above also keeps this from touching instanceManager after a 1 to 2
          // change has set it to null.
          synchronized (instanceManager)
          {
            instanceManager.returnRuleInstance(ruleInstance.ruleId, ruleInstance.ruleInstance);
          }
      }

      ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Leaving reRuleManager.returnRuleInstance");
   }


   // Invokes an instance previously obtained through getRuleInstance.
   // Whether the rule has state is not checked here.
   public void invokeRule(reRuleInstance rule, int funcType, 
                          reRuleInputParam inParam, reRuleOutputParam outParam)
      throws reInvalidRuleException, reInvalidRuleInvocationException, 
             reRuleInstanceNotAvailableException, IllegalArgumentException
   {
      // The caller keeps ownership of the instance across this call and must still return it
      // through returnRuleInstance.
      ts.trace(0, 0, SRC_FILE, "invokeRule", "Entering reRuleManager.invokeRule");

      if (1 != ruleEngineState)
      {
         String error = "Rules Engine is not in RUNNING state. Cannot perform any operations";
         ts.trace(5, 0, SRC_FILE, "invokeRule", error);
         ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
         throw new RuntimeException(error);
      }

      if (null == rule)
      {
         String error = "Null ruleInstance passed";
         ts.trace(5, 0, SRC_FILE, "invokeRule", error);
         ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
         throw new IllegalArgumentException(error);
      }

      if ((null == rule.ruleId) || (0 == (rule.ruleId.compareTo(""))))
      {
         String error = "Invalid ruleId. RuleId has to be a non-empty, non-null string";
         ts.trace(5, 0, SRC_FILE, "invokeRule", error);
         ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
         throw new IllegalArgumentException(error);
      }

      if (null == rule.ruleInstance)
      {
         String error = "Null ruleInstance passed";
         ts.trace(5, 0, SRC_FILE, "invokeRule", error);
         ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
         throw new IllegalArgumentException(error);
      }
      ts.trace(0, 0, SRC_FILE, "invokeRule", "Rule Id = " + rule.ruleId);

      ts.trace(0, 0, SRC_FILE, "invokeRule", "Before Rule invocation");
      // Exceptions from the rule's own invoke propagate to the caller unchanged; the trailing
      // traces are skipped in that case.
      rule.ruleInstance.invoke(funcType, inParam, outParam);
      ts.trace(0, 0, SRC_FILE, "invokeRule", "After Rule invocation");

      ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
   }


   // Invokes a rule by its id. Rules with state are rejected by this method.
   public void invokeRule(String ruleId, int funcType, reRuleInputParam inParam, reRuleOutputParam outParam)
      throws reInvalidRuleException, reInvalidRuleInvocationException, reRuleInstanceNotAvailableException, IllegalArgumentException
   {
      ts.trace(0, 0, SRC_FILE, "invokeRule", "Entering reRuleManager.invokeRule");

      if (1 != ruleEngineState)
      {
         String error = "Rules Engine is not in RUNNING state. Cannot perform any operations";
         ts.trace(5, 0, SRC_FILE, "invokeRule", error);
         ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
         throw new RuntimeException(error);
      }

      if ((null == ruleId) || (0 == (ruleId.compareTo(""))))
      {
         String error = "Invalid ruleId. RuleId has to be a non-empty, non-null string";
         ts.trace(5, 0, SRC_FILE, "invokeRule", error);
         ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
         throw new IllegalArgumentException(error);
      }
      ts.trace(0, 0, SRC_FILE, "invokeRule", "Rule Id = " + ruleId);

      reRule ruleInstance = null;
      synchronized (instanceManager)
      {
        ruleInstance = instanceManager.getRuleInstance(ruleId);
      }

      // The borrowed stateful instance is returned before the exception so that the pool does not
      // lose it.
      if(true == ruleInstance.hasState())
      {
         instanceManager.returnRuleInstance(ruleId, ruleInstance);
         String error = "Calling a state rule with the wrong API";
         ts.trace(5, 0, SRC_FILE, "invokeRule", error);
         ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
         throw new reInvalidRuleInvocationException(error);
      }

      ts.trace(0, 0, SRC_FILE, "invokeRule", "Before Rule invocation");
      ruleInstance.invoke(funcType, inParam, outParam);
      ts.trace(0, 0, SRC_FILE, "invokeRule", "After Rule invocation");

      ts.trace(0, 0, SRC_FILE, "invokeRule", "Leaving reRuleManager.invokeRule");
   }

   /**
    * Stores a rule definition row for a subscriber and, for call screening rules, links it to the
    * subscriber's feature row. It does not check the engine state and touches none of the
    * in-memory structures. address may be empty but not null; numParams must be zero or more and
    * must match params.length unless it is zero.
    */
   public void addRuleDefinition(String login, String subscriberId, String address, String ruleType, 
                                 String ruleId, int numParams, String [] params) 
                                 throws IllegalArgumentException, RuntimeException {
 
        ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "Entering reRuleManager.addRuleDefinition");
        boolean validParamaters = true;
        if ((null == login) || (0 == (login.compareTo(""))))
        {           
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "invalid login");
         validParamaters = false;
        }
        if ((null == subscriberId) || (0 == (subscriberId.compareTo(""))))
        {
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "invalid subscriberId");
         validParamaters = false;
        }   
        if (null == address)
        {
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "invalid address");
         validParamaters = false;
        }
        if((null == ruleType) ||(0 == (ruleType.compareTo("")))){
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "invalid ruleType");
         validParamaters = false;          
        } 
        if((null == ruleId) ||(0 == (ruleId.compareTo("")))){
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "invalid ruleId");
         validParamaters = false;
        }
        if(0 > numParams){
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "invalid numParams");
         validParamaters = false;
        }
        // numParams 0 accepts a null or any-length params array, while numParams 3 with a
        // 2-element array is rejected.
        if(!((0 == numParams) ||
            ((null != params) && (numParams == params.length)))){
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "invalid params");
         validParamaters = false;
        }

        if (false == validParamaters)
        {
         ts.trace(5, 0, SRC_FILE, "addRuleDefinition", "Illegal parameters pased to addRuleDefinition");
         ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "Leaving reRuleManager.addRuleDefinition");
         throw new IllegalArgumentException("Invalid Paramaters");
        }

        StringBuffer query = new StringBuffer();
        // The first five columns are ruleId, subscriberId, address, ruleType (all quoted) and
        // numParams (unquoted); exactly ten parameter columns follow.
        query.append(" insert into ruleDefinitionsTable  values ( '" +escapeSql(ruleId)+"', '"
                                                                 +escapeSql(subscriberId)+"', '"
                                                                 +escapeSql(address)+"', '"
                                                                 +escapeSql(ruleType)+"', "
                                                                 +numParams+", " );

        int i = 0;
        // Writes the given parameters as quoted literals, with a comma after every one except the
        // last, and leaves i equal to numParams.
        for (i = 0; i < numParams; i++) {
           query.append("'" +escapeSql(params[i]) + "'");
           if(i != numParams-1)
              query.append(", ");

        }

        // Fill the remaining parameter columns (10 in total) with nulls
        while(i < 10){
           // Pads with unquoted null literals up to ten columns. With numParams 2 this gives 'a',
           // 'b' followed by eight ", null". With numParams 0, i starts at 0, so the first null
           // gets no leading comma and nine ", null" follow.
           query.append((0 == i ? "" : ", ")+(Object)null);
           i++;
        }

        query.append(" ) ");
        ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "the query is " + query.toString() );

        ResultSet queryResult = null;

        try
        {
           queryResult = db.executeQuery(query.toString());
           // The returned result set is released immediately because an insert yields nothing to
           // read.
           db.releaseResultSet(queryResult);
        }
        catch (ResourceNotAvailableException e)
        {
            String error = "Failed to query rules from the database";
            e.printStackTrace();
            ts.trace(5, 0, SRC_FILE, "addRuleDefinition", error);
            ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "Leaving reRuleManager.addRuleDefinition");
            throw new RuntimeException(error);
        }
        catch (DbException e)
        {
            String error = "Failed to query rules from the database";
            e.printStackTrace();
            ts.trace(5, 0, SRC_FILE, "addRuleDefinition", error);
            ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "Leaving reRuleManager.addRuleDefinition");
            throw new RuntimeException(error);
        }
        // Only the exact, case-sensitive type callScreeningRule points the subscriber's
        // vpnFeatureTable row at this rule id. If this update fails, the definition row inserted
        // above remains.
        if (ruleType.compareTo("callScreeningRule") == 0) {
          String queryStr = " update vpnFeatureTable set callScreeningRule = '"+ escapeSql(ruleId)
                             +"' where subscriberId = '" +escapeSql(subscriberId)+"'";
          ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "the query is "+queryStr);

          queryResult = null;

          try
          {
             queryResult = db.executeQuery(queryStr);
             db.releaseResultSet(queryResult);
          }
          catch (ResourceNotAvailableException e)
          {
            String error = "Failed to query rules from the database";
            e.printStackTrace();
            ts.trace(5, 0, SRC_FILE, "addRuleDefinition", error);
            ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "Leaving reRuleManager.addRuleDefinition");
            throw new RuntimeException(error);
         }
         catch (DbException e)
         {
            String error = "Failed to query rules from the database";
            e.printStackTrace();
            ts.trace(5, 0, SRC_FILE, "addRuleDefinition", error);
            ts.trace(0, 0, SRC_FILE, "addRuleDefinition", "Leaving reRuleManager.addRuleDefinition");
            throw new RuntimeException(error);
         }
       }
    }


   /**
    * Lists ruleIdTable rows for subscriberId as reRuleDesc copies. ruleType and ruleId narrow the
    * result only when non-null and non-empty. subscriberId is checked only for null, so "" selects
    * rows stored with an empty subscriber. No matching rows yields null, not an empty array.
    */
   public reRuleDesc[] queryRules(String login, String subscriberId, String ruleType, String ruleId)
      throws IllegalArgumentException
   {
      ts.trace(0, 0, SRC_FILE, "queryRules", "Entering reRuleManager.queryRules");

      if (1 != ruleEngineState)
      {
         String error = "Rules Engine is not in RUNNING state. Cannot perform any operations";
         ts.trace(5, 0, SRC_FILE, "queryRules", error);
         ts.trace(0, 0, SRC_FILE, "queryRules", "Leaving reRuleManager.queryRules");
         throw new RuntimeException(error);
      }

      // Login has to be a non-empty string and subscriberId non-null; ruleType and ruleId are optional filters
      boolean validParamaters = true;
      if ((null == login) || (0 == (login.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "queryRules", "Invalid Login");
         validParamaters = false;
      }
      if (null == subscriberId)
      {
         ts.trace(5, 0, SRC_FILE, "queryRules", "Invalid Subscriber Id");
         validParamaters = false;
      }

      if (false == validParamaters)
      {
         ts.trace(5, 0, SRC_FILE, "queryRules", "Illegal parameters pased to queryRules");
         ts.trace(0, 0, SRC_FILE, "queryRules", "Leaving reRuleManager.queryRules");
         throw new IllegalArgumentException("Invalid Paramaters");
      }

      String query = null;          
      // For subscriberId s1, ruleType "" and ruleId r2, the query ends in where subscriberId =
      // 's1' and ruleId = 'r2'.
      if(ruleType != null && (ruleType.compareTo("") != 0) ) 
                 query = "select ruleid, subscriberId, ruleClassName,  originalURL, ruleType, description, numParams from ruleIdTable where subscriberId = '" + escapeSql(subscriberId) + "' and ruleType = '"+ escapeSql(ruleType) +"'";
      else
                 query = "select ruleid, subscriberId, ruleClassName,  originalURL, ruleType, description, numParams from ruleIdTable where subscriberId = '" + escapeSql(subscriberId) + "'";

      if(ruleId != null && (ruleId.compareTo("") != 0))
                 query = query + " and ruleId = '" +escapeSql(ruleId)+"'";


      ts.trace(0, 0, SRC_FILE, "queryRules", "Querying Rules from the database. Query is " + query);

      Object queryResult = null;

      try
      {
         queryResult = db.executeQuery(query);
      }
      catch (ResourceNotAvailableException e)
      {
          String error = "Failed to query rules from the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "queryRules", error);
          ts.trace(0, 0, SRC_FILE, "queryRules", "Leaving reRuleManager.queryRules");
          throw new RuntimeException(error);
      }
      catch (DbException e)
      {
          String error = "Failed to query rules from the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "queryRules", error);
          ts.trace(0, 0, SRC_FILE, "queryRules", "Leaving reRuleManager.queryRules");
          throw new RuntimeException(error);
      }

      ts.trace(0, 0, SRC_FILE, "queryRules", "After Query Execution. Analyzing results");

      Vector tmpRet = new Vector();
      try
      {
        // The getString and getInt indices 1 to 7 follow the column order of the select above;
        // reordering one requires reordering the other.
        while (((ResultSet)queryResult).next())
        {
          reRuleDesc ruleDesc = new reRuleDesc();

          int i = 1;
          ruleDesc.ruleId = ((ResultSet)queryResult).getString(i++);
          ruleDesc.subscriberId = ((ResultSet)queryResult).getString(i++);
          ruleDesc.ruleClassName = ((ResultSet)queryResult).getString(i++);
          ruleDesc.originalURL = ((ResultSet)queryResult).getString(i++);
          ruleDesc.ruleType = ((ResultSet)queryResult).getString(i++);
          ruleDesc.description = ((ResultSet)queryResult).getString(i++);
          ruleDesc.numParams = ((ResultSet)queryResult).getInt(i++);
          System.out.println("retrieved ruleId "+ruleDesc.ruleId +" ruleType "+ ruleDesc.ruleType+" numParams = "+ruleDesc.numParams);             tmpRet.add(ruleDesc);
        }
      }
      catch (SQLException e)
      {
          String error = "Failed to query rules from the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "queryRules", error);
          ts.trace(0, 0, SRC_FILE, "queryRules", "Leaving reRuleManager.queryRules");
          throw new RuntimeException(error);
      }
      finally
      {
          // The result set is released whether the rows were read fully or an SQLException cut the
          // loop short.
          db.releaseResultSet((ResultSet)queryResult);
      }

      reRuleDesc [] retValue = null;
      // The array is sized exactly to the rows read; with zero rows retValue stays null.
      if (tmpRet.size() > 0)
      {
        retValue = new reRuleDesc[tmpRet.size()];

        String stmt = "Subscriber " + subscriberId + " has " + tmpRet.size() + " rules installed.\n";
        if (tmpRet.size() > 0)
        {
          stmt += "Rule Ids : \n";
          for (int i = 0; i < tmpRet.size(); i++)
          {
            reRuleDesc ruleDesc = (reRuleDesc) tmpRet.get(i);

            retValue[i] = new reRuleDesc();
            // Each field of the collected description is copied into a fresh reRuleDesc placed in
            // the returned array.
            retValue[i].ruleId = new String(ruleDesc.ruleId);
            retValue[i].subscriberId = new String(ruleDesc.subscriberId);
            retValue[i].ruleClassName = new String(ruleDesc.ruleClassName);
            retValue[i].originalURL = new String(ruleDesc.originalURL);
            retValue[i].ruleType = new String(ruleDesc.ruleType);
            retValue[i].description = new String(ruleDesc.description);
            retValue[i].numParams = ruleDesc.numParams;

            stmt += retValue[i].ruleId + "\n";

            ts.trace(0, 0, SRC_FILE, "queryRules", "*******copying to returnValue: rule: "+ruleDesc.ruleId+" sub: "
                                                                       +retValue[i].subscriberId + "class: "+ retValue[i].ruleClassName + "url: "
                                                                        +retValue[i].originalURL+" type: "+ retValue[i].ruleType
                                                                         +" desc "+retValue[i].description+" numParams = "+retValue[i].numParams);

            // The growing list of rule ids is traced once per row, so the last trace holds the
            // full list.
            ts.trace(0, 0, SRC_FILE, "queryRules", stmt);
          }
        }
      } else {
              ts.trace(0, 0, SRC_FILE, "queryRules", " no rules found .. returning null");
      }
      ts.trace(0, 0, SRC_FILE, "queryRules", "Leaving reRuleManager.queryRules");
      return retValue;
   }


   /**
    * Drops ruleId from the pool and both maps without touching the database or the repository jar.
    * HashMap.remove ignores absent keys, and the method returns true in every case.
    */
   private boolean _unloadRule(String ruleId)
   {
      ts.trace(0, 0, SRC_FILE, "_unloadRule", "Entering reRuleManager._unloadRule");

      // Remove the rule from the instances cache
      synchronized (instanceManager)
      {
        instanceManager.deleteRule(ruleId);
      }

      // Remove the ruleId from the loaded ruleId Map
      synchronized (ruleIdLoaderMap)
      {
        ruleIdLoaderMap.remove(ruleId);
      }

      // Remove the ruleId from the subscriber Map
      synchronized (ruleIdSubscriberTable)
      {
        ruleIdSubscriberTable.remove(ruleId);
      }

      ts.trace(0, 0, SRC_FILE, "_unloadRule", "Leaving reRuleManager._unloadRule");
      return true;
   }


   /**
    * Loads one rule into memory. When copyJar is true, as from loadRule, ruleJarFile is a URL that
    * is first copied into the repository. When false, as from loadRules, ruleJarFile is already
    * the repository path. Registration goes pool first, then the loader map, then the owner map,
    * so a failed addRule leaves neither map changed.
    */
   private boolean _loadRule(String subscriberId, String ruleId, String fullyScopedRuleClassName, String ruleJarFile, boolean copyJar) 
      throws reInvalidRuleException, IllegalArgumentException, IOException
   {
      ts.trace(0, 0, SRC_FILE, "_loadRule", "Entering reRuleManager._loadRule");

      // Make sure this ruleId does not already exists
      synchronized (ruleIdLoaderMap)
      {
         // Rejecting a known id here is what makes loadRule fail for duplicates before copyJar can
         // overwrite the existing rule's jar.
         if (null != ruleIdLoaderMap.get(ruleId))
         {
            String error = "Rule Id = " + ruleId + " already exists in the Rules Engine";
            ts.trace(5, 0, SRC_FILE, "_loadRule", error);
            ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
            throw new IllegalArgumentException(error);
         }
      }

      // Copy the Jar file to the Rules Repository
      String ruleFile = ruleJarFile;
      if (true == copyJar)
      {
          // On success ruleFile becomes the written path, for example /var/rules/r1.jar, replacing
          // the caller's URL.
          if (null == (ruleFile = copyJar(ruleId, ruleJarFile)))
          {
             String error = "Failed to copy jar file to the Rules Repository";
             ts.trace(5, 0, SRC_FILE, "_loadRule", error);
             ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
             throw new IOException(error);
          }
          ts.trace(0, 0, SRC_FILE, "_loadRule", "Rule File " + ruleJarFile + " has been copied to the Rules Repository as " + ruleFile);
      }

      // First validate the ruleJarFile
      ruleFile = "file:" + ruleFile;
      // Both branches end with a plain path, so prefixing "file:" gives for example
      // file:/var/rules/r1.jar.
      URL ruleUrl = null;
      try
      {
         ruleUrl = new URL(ruleFile);
      }
      catch (MalformedURLException e)
      {
         String error = "RuleJarFile " + ruleFile + " is not in a valid URL format";
         ts.trace(5, 0, SRC_FILE, "_loadRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
         throw new IllegalArgumentException(error);
      }

      // Create a new RuleLoader instance with the URL pointing to the new jar file
      reRuleLoader ruleLoader = new reRuleLoader(ruleUrl);

      // Call the loader to load the class name
      if (true == ruleLoader.isSystemClass(fullyScopedRuleClassName))
      {
         String error = "Invalid Operation. Attempt to load a system class " + fullyScopedRuleClassName + " as a rule";
         ts.trace(5, 0, SRC_FILE, "_loadRule", error);
         ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
         throw new IllegalArgumentException(error);
      }
    
      Class ruleClass = ruleLoader.loadClass(fullyScopedRuleClassName);
      if (null == ruleClass)
      {
         String error = "Rule Loader could not load the specified class " + fullyScopedRuleClassName;
         ts.trace(5, 0, SRC_FILE, "_loadRule", error);
         ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
         throw new IllegalArgumentException(error);
      }

      Class intf = null;
      try
      {
         intf = Class.forName("com.torreren.bayprocessor.rulesengine.reRule");
      }
      catch (ClassNotFoundException e)
      {
         String error = "Internal Error. Could not obtain reference to class com.torreren.rulesengine.reRule. Please make sure that this class is present in the rulesengine.jar file";
         ts.trace(5, 0, SRC_FILE, "_loadRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
         throw new RuntimeException(error);
      }

      if (false == intf.isAssignableFrom(ruleClass))
      {
         String error = "Loaded class or its super class does not implement the com.torreren.bayprocessor.rulesengine.reRule interface";
         ts.trace(5, 0, SRC_FILE, "_loadRule", error);
         ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
         throw new reInvalidRuleException(error);
      }

      reRule ruleInst = null;
      try
      {
         ruleInst = (reRule)ruleClass.newInstance();
      }
      catch (IllegalAccessException e)
      {
         String error = "Cannnot create an instance of the loaded rule";
         ts.trace(5, 0, SRC_FILE, "_loadRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
         throw new reInvalidRuleException(error);
      }
      catch (InstantiationException e)
      {
         String error = "Cannnot create an instance of the loaded rule";
         ts.trace(5, 0, SRC_FILE, "_loadRule", error);
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
         throw new reInvalidRuleException(error);
      }
      

      // Add the rule to the instances cache
      synchronized (instanceManager)
      {
        // At this point the jar may already have been copied into the repository; a pool refusal
        // leaves that file in place.
        if (false == instanceManager.addRule(ruleId, ruleClass, ruleInst))
        {
           String error = "reRuleInstanceManager.addRule Failed";
           ts.trace(5, 0, SRC_FILE, "_loadRule", error);
           ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
           throw new RuntimeException(error);
        }
      }

      // Add the ruleId to the loaded ruleId Map
      synchronized (ruleIdLoaderMap)
      {
        ruleIdLoaderMap.put(ruleId, ruleLoader);
      }

      // Add the ruleId - subscriber entry to the subscriber ruleId map
      synchronized (ruleIdSubscriberTable)
      {
        ruleIdSubscriberTable.put(ruleId, subscriberId);
      }

      ts.trace(0, 0, SRC_FILE, "_loadRule", "Leaving reRuleManager._loadRule");
      return true;
   }

   /**
    * Returns false when any of the five strings is null or empty. It checks every field instead of
    * stopping at the first so that each invalid one is traced.
    */
   private boolean validateRuleParameters(String login, String subscriberId, String ruleId, String fullyScopedRuleClassName, String ruleJarFile)
   {
      ts.trace(0, 0, SRC_FILE, "validateRuleParameters", "Entering reRuleManager.validateRuleParameters");

      boolean validParamaters = true;
      if ((null == login) || (0 == (login.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Login");
         validParamaters = false;
      }
      if ((null == subscriberId) || (0 == (subscriberId.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Subscriber Id");
         validParamaters = false;
      }
      if ((null == ruleId) || (0 == (ruleId.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Rule Id");
         validParamaters = false;
      }
      if ((null == fullyScopedRuleClassName) || (0 == (fullyScopedRuleClassName.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Rule Class Name");
         validParamaters = false;
      }
      if ((null == ruleJarFile) || (0 == (ruleJarFile.compareTo(""))))
      {
         ts.trace(5, 0, SRC_FILE, "loadRule", "Invalid Rule Jar File");
         validParamaters = false;
      }

      ts.trace(0, 0, SRC_FILE, "validateRuleParameters", "Leaving reRuleManager.validateRuleParameters");
      return validParamaters;
   }


   // Doubles single quotes so a value can be placed inside a quoted SQL literal
   private static String escapeSql(String value)
   {
      // Doubles each single quote, so it's becomes it''s inside a quoted literal; null passes
      // through as null.
      return (null == value) ? null : value.replace("'", "''");
   }


   /**
    * Downloads ruleJarFile fully into memory and writes it as <repository>/<ruleId>.jar. It
    * returns that path, or null on a malformed URL or any IOException, including a ruleId that
    * would place the file outside the repository.
    */
   private String copyJar(String ruleId, String ruleJarFile)
   {
      ts.trace(0, 0, SRC_FILE, "copyJar", "Entering reRuleManager.copyJar. Rule Id = " + ruleId + " Jar file = " + ruleJarFile);

      String oFile = null;
      InputStream is = null;
      byte [] buf = null;
      int streamLen = 0;
      URL url = null;
      try
      {
         url = new URL(ruleJarFile);
      }
      catch (MalformedURLException e)
      {
         ts.trace(5, 0, SRC_FILE, "copyJar", "Illegal URL");
         e.printStackTrace();
         ts.trace(0, 0, SRC_FILE, "copyJar", "Leaving reRuleManager.copyJar");
         return null;
      }

      try
      {
         is = url.openStream();
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         byte [] chunk = new byte[4096];
         int n;
         // read returns -1 at end of stream and may fill less than the whole chunk, so only the n
         // bytes read are appended.
         while (-1 != (n = is.read(chunk)))
         {
            bos.write(chunk, 0, n);
         }
         buf = bos.toByteArray();
         streamLen = buf.length;
        
         // Synchronize access the the rules repository
         synchronized (rulesRepository)
         {
            oFile = rulesRepository + "/" + ruleId + ".jar";
            File outFile = new File(oFile);
            // The canonical parent of the target must be the repository itself. A ruleId of ../x
            // resolves above it, and a/b resolves to the subdirectory a; both are refused with an
            // IOException, which makes copyJar return null.
            if (!outFile.getCanonicalFile().getParentFile().equals(new File(rulesRepository).getCanonicalFile()))
            {
               throw new IOException("Rule Id does not map to a file in the Rules Repository");
            }
            // Any existing jar for this rule id is removed first; the result of delete is ignored,
            // so a missing file is not an error.
            outFile.delete();
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(buf, 0, streamLen);
            fos.close();
         }
      }
      catch (IOException e)
      {
         ts.trace(5, 0, SRC_FILE, "copyJar", "Error encountered while copying the jar file");
         e.printStackTrace();  
         ts.trace(0, 0, SRC_FILE, "copyJar", "Leaving reRuleManager.copyJar");
         return null;
      }

      ts.trace(0, 0, SRC_FILE, "copyJar", "Jar file copied to " + oFile);
      ts.trace(0, 0, SRC_FILE, "copyJar", "Leaving reRuleManager.copyJar");
      return oFile;
   }


   /**
    * Returns the most recently constructed manager, or null if none has been constructed.
    */
   public static reRuleManager instance()
   {
      return me;
   }


   /**
    * Reloads every row of ruleIdTable into memory from the jar already in the repository, without
    * copying. The first rule that fails to load stops the scan and makes the method return false,
    * leaving earlier rules registered.
    */
   private boolean loadRules()
   {
      ts.trace(0, 0, SRC_FILE, "loadRules", "Entering reRuleManager.loadRules");

      String query = "select ruleId, subscriberid, ruleclassname from ruleIdTable";
      ts.trace(0, 0, SRC_FILE, "loadRules", "Loading Rules from the database. Query is " + query);

      Object queryResult = null;

      try
      {
         queryResult = db.executeQuery(query);
      }
      catch (ResourceNotAvailableException e)
      {
          String error = "Failed to load rules from the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "loadRules", error);
          ts.trace(0, 0, SRC_FILE, "loadRules", "Leaving reRuleManager.loadRules");
          return false;
      }
      catch (DbException e)
      {
          String error = "Failed to load rules from the database";
          e.printStackTrace();
          ts.trace(5, 0, SRC_FILE, "loadRules", error);
          ts.trace(0, 0, SRC_FILE, "loadRules", "Leaving reRuleManager.loadRules");
          return false;
      }

      try
      {
        while (((ResultSet)queryResult).next())
        {
          String ruleId = ((ResultSet)queryResult).getString(1);
          String subscriberId = ((ResultSet)queryResult).getString(2);
          String ruleClassName = ((ResultSet)queryResult).getString(3);
          // The jar path follows the same <repository>/<ruleId>.jar naming that copyJar writes.
          String ruleJarFile = rulesRepository + "/" + ruleId + ".jar";

          String msg = "Calling " + "_loadRule" + " with Rule Id = " + ruleId + " Subscriber Id = " + subscriberId + " Rule Class Name = " + ruleClassName + " Rule Jar File = " + ruleJarFile;
          ts.trace(0, 0, SRC_FILE, "loadRules", msg);

          try
          {
            _loadRule(subscriberId, ruleId, ruleClassName, ruleJarFile, false);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            ts.trace(5, 0, SRC_FILE, "loadRules", "Failed to load rules at initialization");
            ts.trace(0, 0, SRC_FILE, "loadRules", "Leaving reRuleManager.loadRules");
            return false;
          }
        }
      } catch (SQLException e) {
        e.printStackTrace();
        ts.trace(5, 0, SRC_FILE, "loadRules", "Exception fetching data from the database");
        ts.trace(0, 0, SRC_FILE, "loadRules", "Leaving reRuleManager.loadRules");
        return false;
      }

      ts.trace(0, 0, SRC_FILE, "loadRules", "Rules successfully loaded");
      ts.trace(0, 0, SRC_FILE, "loadRules", "Leaving reRuleManager.loadRules");
      return true;
   }

   /**
    * Accepts only three transitions: 2 to 0 runs initialize, 0 to 1 just sets the state, and 1 to
    * 2 discards the pool and maps. Any other pair, including a repeat of the current state,
    * throws. A freshly constructed manager in state 2 asked for 1 is therefore refused and must
    * pass through 0 first.
    */
   @Override
   public void changeState(MComponentState componentState) throws UnableToChangeStateException
   {
      ts.trace(0, 0, SRC_FILE, "changeState", "Entering reRuleManager.changeState");

      int newState = componentState.getValue();
      ts.trace(0, 0, SRC_FILE, "changeState", "Change state instruction received. Attempting to change state from " + ruleEngineState + " to " + newState);

      // States: 2 = LOADED, 0 = STOPPED, 1 = RUNNING.
      // Valid actions are LOADED -> STOPPED, STOPPED -> RUNNING or RUNNING -> LOADED
      if ((2 == ruleEngineState) && (0 == newState))
      {
        if (false == initialize())
        {
          String error = "Failed to change Rules Engine state from STOPPED to LOADED";
          ts.trace(5, 0, SRC_FILE, "changeState", error);
          ts.trace(0, 0, SRC_FILE, "changeState", "Leaving reRuleManager.changeState");
          throw new UnableToChangeStateException(error);
        }
        // The state changes only after initialize succeeds; on failure it remains 2, so the same
        // transition can be requested again.
        ruleEngineState = newState;
        ts.trace(0, 0, SRC_FILE, "changeState", "Leaving reRuleManager.changeState");
        return;
      }
      else if ((0 == ruleEngineState) && (1 == newState))
      {
        ruleEngineState = newState;
        ts.trace(0, 0, SRC_FILE, "changeState", "Leaving reRuleManager.changeState");
        return;
      }
      else if ((1 == ruleEngineState) && (2 == newState))
      {
        // The state is changed before the structures are cleared, so later public calls fail their
        // state check instead of reaching the null fields. A later 2 to 0 transition rebuilds
        // everything through initialize.
        ruleEngineState = newState;
        instanceManager = null;
        ruleIdLoaderMap = null;
        ruleIdSubscriberTable = null;

        ts.trace(0, 0, SRC_FILE, "changeState", "Leaving reRuleManager.changeState");
        return;
      }
 
      String error = "Illegal change state instruction received. Cannot change state from " + ruleEngineState + "to " + newState;
      ts.trace(5, 0, SRC_FILE, "changeState", error);
      ts.trace(0, 0, SRC_FILE, "changeState", "Leaving reRuleManager.changeState");
      throw new UnableToChangeStateException(error);
   }

   @Override
   public void updateConfiguration(Pair [] configData, OperationType optype) throws UnableToUpdateConfigException
   {
       ts.trace(0, 0, SRC_FILE, "initialize", "Entering reRuleManager.updateConfiguration");

       // Configuration updates are ignored
       ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reRuleManager.updateConfiguration");
   }

   /**
    * Prepares the engine for use. It reads the pool size, creates a new pool and both maps, and
    * reads the repository path. If the repository directory exists, it reloads stored rules
    * through loadRules; if it had to be created, it returns true without reading the table, since
    * a new directory holds no jars. It returns false when the repository setting is null or empty
    * or the directory cannot be created.
    */
   public boolean initialize()
   {
      ts.trace(0, 0, SRC_FILE, "initialize", "Entering reRuleManager.initialize");

      // The maximum number of instances comes from the config, defaulting to 500
      int maxRuleInstances;
      String maxInstStr = configRepository.getValue(ParameterName.SLEE_MAX_RULE_INSTANCES);
      try
      {
          // A value of "200" gives 200. A non-numeric value or a missing one (parseInt throws
          // NumberFormatException for null) falls back to 500.
          maxRuleInstances = Integer.parseInt(maxInstStr);
      }
      catch (NumberFormatException e)
      {
          ts.trace(0, 0, SRC_FILE, "initialize", "Illegal config value received for SLEE_MAX_RULE_INSTANCES. Using default of 500");
          maxRuleInstances = 500;
      }
      ts.trace(0, 0, SRC_FILE, "initialize", "Maximum Rule Instances = " + maxRuleInstances);

      // Instantiate the rules instance manager
      instanceManager = new reRuleInstanceManager(maxRuleInstances);


      // Instantiate the HashMaps
      ruleIdLoaderMap = new HashMap();
      ruleIdSubscriberTable = new HashMap();

      // Read the rulesRepository path from the config, set it in the manager and make sure the Rules Repository directory exists
      rulesRepository = configRepository.getValue(ParameterName.SLEE_RULES_REPOSITORY);
      // The pool and maps have already been replaced by this point, even when initialization fails
      // here.
      if ((null == rulesRepository) || (0 == (rulesRepository.compareTo(""))))
      {
          ts.trace(5, 0, SRC_FILE, "initialize", "Invalid value for the Rules Repository");
          ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reRuleManager.initialize");
          return false;
      }
      ts.trace(0, 0, SRC_FILE, "initialize", "Rules Repository = " + rulesRepository);

      File file = new File(rulesRepository);
      if (true == file.exists())
      {
          ts.trace(0, 0, SRC_FILE, "initialize", "Rules Repository exists");
          // On this path the exit trace is written by loadRules, and its result becomes
          // initialize's result.
          return loadRules();
      }
      else if (true == file.mkdir())
      {
          ts.trace(0, 0, SRC_FILE, "initialize", "Rules Repository created");
          ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reRuleManager.initialize");
          return true;
      }

      ts.trace(5, 0, SRC_FILE, "initialize", "Failed to create Rules Repository");
      ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reRuleManager.initialize");
      return false;
   }

   /**
    * The trace and database services are taken from BaseContext, so they must be set there before
    * construction, as main does. The pool and maps stay null until initialize runs.
    */
   public reRuleManager(ConfigRepository configRepository)
   {
      ruleEngineState = 2;
      this.configRepository = configRepository;
      this.ts = BaseContext.getTraceService();
      this.db = BaseContext.getDbAccessService();
      me = this;
      ts.trace(0, 0, SRC_FILE, "constructor", "Inside reRuleManager.reRuleManager");
   }

      
   /**
    * Pairs a borrowed rule object with its rule id, which returnRuleInstance and invokeRule need
    * to route it back to the right pool entry.
    */
   public class reRuleInstance
   {
      String ruleId;
      reRule ruleInstance;
   }

   /**
    * One ruleIdTable row as returned by queryRules; numParams is read with getInt, so a SQL NULL
    * reads as 0.
    */
   public class reRuleDesc
   {
      public String ruleId = null;
      public String subscriberId = null;
      public String ruleClassName = null;
      public String originalURL = null;
      public String ruleType = null;
      public String description = null;
      public int numParams = 0;
   }

   /**
    * The pool of rule instances, keyed by rule id; null before initialize and after a 1 to 2 state
    * change.
    */
   private reRuleInstanceManager instanceManager = null;
   /**
    * Maps rule id to the reRuleLoader that loaded its class. Presence of a key is the test for
    * whether a rule is loaded, and the entry keeps the loader referenced.
    */
   private HashMap ruleIdLoaderMap = null;
   /**
    * Maps rule id to the subscriber id that loaded it; modifyRule and deleteRule compare against
    * it for ownership.
    */
   private HashMap ruleIdSubscriberTable = null;
   private ConfigRepository configRepository = null;
   /**
    * 2, 0 and 1 per changeState; the constructor overrides this initial 0 with 2.
    */
   private int ruleEngineState = 0;
   /**
    * Overwritten by every constructor call, so instance() returns the latest manager.
    */
   private static reRuleManager me = null;
   private TraceService ts = null;
   private DbAccessService db = null;
   /**
    * Static, so it is shared by every manager; initialize sets it, and copyJar also uses the
    * String object as its lock.
    */
   private static String rulesRepository = null;

   private static  String SRC_FILE = "reRuleManager.java";


   // Test entry point
   public static void main(String[] args)
   {
         // Instantiate the TraceService
         TraceServiceImpl ts = new TraceServiceImpl();
         try
         {
             // A failure to set up the trace file is only printed; the run continues with that
             // trace service.
             ts.initialize("/tmp/traceService.txt", 0, true, true, true, true);
         }
         catch (IOException e)
         {
             e.printStackTrace();
         }
         // These registrations must come before the reRuleManager constructor, which reads both
         // services from BaseContext.
         BaseContext.setTraceService(ts);
         ts.trace(0, 0, SRC_FILE, "main", "Initializing the DbAccessService");

         DbAccessServiceImpl db = new DbAccessServiceImpl();
         BaseContext.setDbAccessService(db);
         ts.trace(0, 0, SRC_FILE, "main", "DbAccessService initialized");

         // Get the rule manager
         reRuleManager ruleMgr = new reRuleManager(new ConfigDb());
         // initialize is called directly, without changeState, so rules are loaded but the state
         // stays 2 and the rule operations would still be refused.
         ruleMgr.initialize();
   }
}
