package com.torreren.bayprocessor.slee.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is special ClassLoader which is used to load the classes from the Jar file.
 */

public class JarClassLoader extends ClassLoader{
    private JarResources jarResources;
    private Hashtable classes = new Hashtable();
    private char       classNameReplacementChar;
    private Vector externalJarResourcesArr;

    /**
     * To create a JarClassLoader. Specified JarURL is considered as the base Jar file where the base
     * class to be loaded is residing.
     */

    public JarClassLoader(URL jarUrl){
        externalJarResourcesArr = new Vector();
        try
        {
            JarURLConnection jarConnection = (JarURLConnection)jarUrl.openConnection();
            jarConnection.setUseCaches(false);
            jarResources    = new JarResources(jarConnection.getJarFile());
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

    JarResources getJarResources()
    {
         return jarResources;
    }

    void setExternalJarResources(JarResources _jarResources)
    {
        if(_jarResources != null)
            externalJarResourcesArr.add(_jarResources);
    }

    /**
     * Would throws the ClassNotFoundException if the requested class is not loaded by this Jarloader
     */
    public Class loadClass(String className) throws ClassNotFoundException
    {
        return(loadClass(className, true));
    }

    /**
     * Checks if the Loaded class resolve flag is on or off. if on, then it resolves and if not in
     * the base Jar resource then it calls the other class loaders to load the class specified.
     */
    public synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException
    {
        Class result     = (Class)classes.get(className);
        byte[] classBytes = null;

        if (result != null) {
            return(result);
        }

        try { // Check with the primordial class loader
                result = super.findSystemClass(className);
                return result;
        }catch (ClassNotFoundException e){}


        classBytes = loadClassBytes(className);

        if (classBytes == null) throw new ClassNotFoundException();

        try{
           result = defineClass(className, classBytes, 0, classBytes.length);
        }
        catch (Exception e) {
          //if exception occurs display to std o/p and print stack trace
          System.out.println(e);
          e.printStackTrace();
        }
        catch (Error e) {
          //if error occurs display to std o/p
          System.out.println(e);
        }


        if (result == null) throw new ClassFormatError();

        if (resolveIt) resolveClass(result);

        classes.put(className, result);

        return result;
    }

    /**
     * Loads the class bytes from the base jar or from the other external jar loaders.
     */
    byte [] loadClassBytes(String className)
    {
         className = formatClassName(className);
         byte [] byteArr=null;
         if( jarResources != null && (byteArr=jarResources.getResource(className)) != null )
         {
               return byteArr;
         }
         else
         {
             System.out.println("Could not find  the Class in the Base class Jar Resource");
             System.out.println("Searching the External Class Loaders");
             if(externalJarResourcesArr.size() > 0)
             {
                 for(int i=0;i< externalJarResourcesArr.size();i++)
                 {
                     JarResources  jarResources = (JarResources) externalJarResourcesArr.elementAt(i);
                     byteArr = jarResources.getResource(className);
                     if(byteArr != null)
                         return byteArr;
                 }
             }
         }
         return null;
    }

    /**
     * This method specifies the pattern to be replaced for a specific class file
     */
    public void setClassNameReplacementChar(char replacement)
    {
        classNameReplacementChar =  replacement;
    }

    /**
     * Formats the specified classname based on the default class name replacemnet char.
     */
    protected String formatClassName(String className)
    {
      if (classNameReplacementChar == '\u0000')
      {
        // If not set, then default to class name with '/' replace '.'
        return(className.replace('.', '/') + ".class");
      }
      else{ // Otherwise, replace '.' with the replacement char
          return(className.replace('.', classNameReplacementChar)+ ".class");
      }
    }

    /**
     * Test routine for testing the Jar class loader.
     */
    public static void main(String args[]) throws Exception
    {

    BufferedReader br = new BufferedReader
                                 (new InputStreamReader(System.in));

    while(true){
    System.out.print("Enter JarFile name : ");
    String jarFileName = br.readLine();

    System.out.print("Enter ClassFile name : ");
    String classFileName = br.readLine();

    URL url = new URL(jarFileName);
    JarClassLoader jarLoader = new JarClassLoader(url);
    Class c = jarLoader.loadClass(classFileName, true);
    c.newInstance();
    }
    }
}
