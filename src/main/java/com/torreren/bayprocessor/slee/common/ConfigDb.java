package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.yaml.snakeyaml.Yaml;

/**
 * The ConfigDb contains all the configuration
 * parameters defined in the properties file and 
 * those passed on the command line.
 * The SLEE System uses the ConfigDb
 * to access the configuration parameters.
 * During the initialzation phase, the configuration
 * parameters are set in the form of key, value pairs.
 *
 */
public class ConfigDb implements ConfigRepository {


    /**
     * This is used to initialize the cmd line options and their corresponding
     * names the values of which are also set from the propert file.
     * <br>Index 0-&gt; the cmd line option, 
     * 1-&gt; Name to be used to set the value.
     *
     **/
    private static String[][] cmdLineOptArray = {    {"-p", "Property_File_Name"},
                                                     {"-i", "Install_Dir"},
                                                     {"-a", "Subsystem_Id"},
                                                     {"-l", "BayManager_Context"},
                                                     {"-b", "BayManager_Obj_Name"},
                                                     {"-s", "Subsystem_Name"},
                                                     {"-d", "LOG_DIR"},
                                                     {"-k", "Subsystem_Context"},
                                                     {"-w", "Wait_Time"},
                                                     {"-r", "Retries"},
                                                     {"-z", "HaConfigFile"},
                                                     {"-u", "EMSL_Rest_Username"},
                                                     {"-up", "EMSL_Rest_User_Password"}
                                                     
                                                };

    /**
     * The default properties file name
     **/
    private static String     defaultPropertiesFileName   =  "." + File.separator + "properties";
    private static String     defaultHaPropertiesFileName   =  "." + File.separator + "haProperties";
    private static String     SRC_FILE                    =  "ConfigDb.java";

    /**
     * This is used for storing the configuration parameters. The keys in the
     * map are strings containing the parameter name and the values contain the
     * parameter values.
     *
     **/
    private Properties configMap;

    private TraceService traceService = null;
    /**
     * Constuctor
     *
     **/
    public ConfigDb() {
        configMap = new Properties();        
        traceService = BaseContext.getTraceService(); 
        if(traceService == null) {
            TraceServiceImpl traceServiceImpl = new TraceServiceImpl();
            traceService = traceServiceImpl;

        }

    }
    
    
    /**
     * Initialize the ConfigDb. 
     * This function reads the command line parameters, the properties file
     * and the HA properties file.
     * 
     * @param args - Command Line Arguments
     *
     **/
    public void initialize(String[]  args)
    {
        if (-1 >= TraceServiceImpl.getCurrentLevel())
            System.out.println("Calling parse cmdline..");

        parseCommandLine(args);
        String propFileName = getPropertiesFileName();

        if (-1 >= TraceServiceImpl.getCurrentLevel())
            System.out.println("Calling parse properties.."+propFileName);

        parsePropertiesFile(propFileName);

        String haConfigFileName = getHaPropertiesFileName();


	    parseHaPropertiesFile(haConfigFileName);
    }
    
   /**
    * Provide the value of a parameter on the basis of the
    * parameter name provided.
    *
     * @param paramName
    **/
   @Override
    public String getValue(String paramName)
    {
	    return configDbGetValue(paramName);
    }
  /**
   * Provide the value of the system property with the given name.
   *
   * @param varName
   **/
  @Override
   public String getEnvVar(String varName)
   {
       return System.getProperty(varName);
   }

    
        
    /**
    * This function sets the value of the parameter paramName.
    * If the parameter already exists, then its value is changed with the
    * new value.
    *
    * @param paramName
    * @param paramValue
    *
    **/
   @Override
    public void setValue(String paramName, String paramValue)
    {
	
	paramName = translateName(paramName);
    if (-1 >= TraceServiceImpl.getCurrentLevel())
        System.out.println("In configDb fn.Setting param " + paramName + " : " + paramValue);
    
	synchronized (configMap ) {
        configMap.setProperty(paramName, paramValue);
	}
    }
    

    /**
    * This function sets the value of an array of 
    * parameters. The parameters are represented
    * in the form of name, value pairs.
    *
    * @param nameValueArray Array containing the key value pairs
    *
    **/
    public void setValue(Pair[] nameValueArray)
    {
	int arrayLength = nameValueArray.length;
	
	synchronized (configMap) {
	for(int i = 0; i < arrayLength; i++)
	{
	    String paramName = translateName((String) nameValueArray[i].getFirst());
        if (-1 >= TraceServiceImpl.getCurrentLevel())
            System.out.println("In configDb [] fn.Setting param " + paramName + " : " + (String) nameValueArray[i].getSecond());
	    configMap.setProperty(paramName, (String) nameValueArray[i].getSecond());
	}
	}
    }

    @Override
    public void printProperties(){
        if (-1 >= TraceServiceImpl.getCurrentLevel())
        {
            try{
                // the snapshot holds passwords: the file is readable by this user alone
                Path prop = Paths.get("/tmp/prop");
                Set<PosixFilePermission> ownerOnly = PosixFilePermissions.fromString("rw-------");
                if (!Files.exists(prop))
                    Files.createFile(prop, PosixFilePermissions.asFileAttribute(ownerOnly));
                Files.setPosixFilePermissions(prop, ownerOnly);
                FileOutputStream fs = new FileOutputStream(prop.toFile(),true);
                configMap.store(fs,"Config DB snapshot for slee");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
    * This function provides the value of a  parameter
    * The parameter name is provided as a parameter.
    * The value found may be non-translated; it is
    * translated before being returned.
    *
    * @param key
    *
    **/
    public String configDbGetValue(String key)
    {
        if (-1 >= TraceServiceImpl.getCurrentLevel())
            System.out.println("Key being queried is " + key);

        if (key == null)
            throw new NullPointerException("null key is passed in ConfigDb::configDbGetValue");

        String untransValue ;

       synchronized(configMap){
           untransValue = (String)configMap.getProperty(key);
       }
            if (untransValue == null)
                 untransValue = System.getProperty(key);  // check for value from system properties..


        if (-1 >= TraceServiceImpl.getCurrentLevel())
            System.out.println("For Key " + key + " Untrans value is " + untransValue);

        if (untransValue == null) {
                    if (5 >= TraceServiceImpl.getCurrentLevel())
                            traceService.trace(5,
                                                            0,
                                                            SRC_FILE,
                                                            "configDbGetValue()",
                                                            "No Value found corresponding to key : " + key,
                                                            new TraceContext("ConfigDb"));

                    return  null;
        }

        String transValue = getTranslatedValue(untransValue);

        if (transValue == null) {
                    if (5 >= TraceServiceImpl.getCurrentLevel())
                            traceService.trace(5,
                                                            0,
                                                            SRC_FILE,
                                                            "configDbGetValue()",
                                                            "Could not translate : " + untransValue,
                                                            new TraceContext("ConfigDb"));

                    return  untransValue;
        }

        return  transValue;

    }
    

    /**
    * This function retrieves the translated value for an untranslated
    * value. The value is in the form &#36;(name). For e.g. if we have
    * value = &quot;slee_&#36;(number)_&#36;(slee_serial)&quot;. Then this value
    * function tries to find out if number and slee_serial are present in the
    * configMap. If present then it tries to find out corresponding values of
    * these keys and then replaces these substrings with the
    * corresponding values.
    *
    * @param untransValue    Value of the parameter without translating it (in
    *                             form &#36;(name)
    *
    **/
    private String getTranslatedValue(String  untransValue)
    {
	if (untransValue == null) return null;
	
	StringBuffer  untransValueStrBuf = new StringBuffer(untransValue);
	int untransValueLength = untransValueStrBuf.length();
	StringBuffer  transValueStrBuf = new StringBuffer();
	
	for( int i = 0; i < untransValueLength; i ++)
	{
	    char currentChar = untransValueStrBuf.charAt(i);
	    
	    /* Check if the current character is a $ 
	     * Also check if it is not the last character of the string.
	     * If so check the next character
	     */    
	    if( currentChar == '$' && ((i + 1) < untransValueLength))
	    {
		char nextChar = (char) untransValueStrBuf.charAt(i + 1);
		
		/* If the next character is (then try to find out 
		 * the corresponding value associated with the key.
		 */                
		if(nextChar == '(')
		{                   
		    i += 1;
		    /* ++i if it is not the last character in the String */        
		    if(++i >= untransValueLength)
		    {
                        if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,
                                                0,
                                                SRC_FILE,
                                                "getTranslatedValue()",
                                                "')' expected in : " + untransValue,
                                                new TraceContext("ConfigDb"));
			    return untransValue;
		    }
		    
		    StringBuffer  currentUntransKeyStrBuf = new StringBuffer();
		    currentChar = (char) untransValueStrBuf.charAt(i);                        
		    
		    while(currentChar != ')')
		    {
			currentUntransKeyStrBuf.append(currentChar);
			/* ++i if it is not the last character in the String*/
			if(++i < untransValueLength)
			{
			    currentChar = (char) untransValueStrBuf.charAt(i);
			}
			else
			{
                            if (5 >= TraceServiceImpl.getCurrentLevel())
			    	traceService.trace(5,
                                                0,
                                                SRC_FILE,
                                                "getTranslatedValue()",
                                                "')' expected in : " + untransValue,
                                                new TraceContext("ConfigDb"));
			    return untransValue;
			}
		    }
		    
		    String currentTransValue = 
			configDbGetValue(currentUntransKeyStrBuf.toString());
		    
		    if(currentTransValue == null)
		    {
                        if (5 >= TraceServiceImpl.getCurrentLevel())
			    	traceService.trace(5,
                                                0,
                                                SRC_FILE,
                                                "getTranslatedValue()",
                                                "could not translate : " + 
						currentUntransKeyStrBuf.toString() + ", in : " +
						untransValue,
                                                new TraceContext("ConfigDb"));
			transValueStrBuf.append(currentUntransKeyStrBuf.toString());
		    }                                           
		    else
		    {
			transValueStrBuf.append(currentTransValue);
		    }
		}
		else
		{
		    transValueStrBuf.append(currentChar);
		}
	    }
	    else
	    {
		transValueStrBuf.append(currentChar);
	    }
	}
	return transValueStrBuf.toString();                        
    }
    
    /**
    * This function parses the command line options and sets the corresponding
    * values in the configMap.
    *
    * @param  args  Command line options
    *
    **/
    private void parseCommandLine(String [] args)
    {       
	String cmdLineOpt, value;
	int numOfCmdLineArgs = args.length;
	
	for(int i = 0; i + 1 < numOfCmdLineArgs; i ++, i++)
	{
	    cmdLineOpt = args[i];
	    value = args[i + 1];
	    this.setValue(cmdLineOpt, value);
	}
    }

    
    /**
    * This function reads the parameter file and add each parameters
    * to the map
    *
    * @param  fileName name of the properties file
    *
    **/
    private void parsePropertiesFile(String fileName)
    {
        try
        {
	    if(fileName.endsWith("yml")) {
		parseYamlFile(fileName);
	    } else {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String line;  
		    
		    // Now read each line and store the value of config 
		    // parameters.
		    while( (line = in.readLine()) != null) 
			{
                parsePropertiesFileLine(line);
		}
	    }
        }   
        catch(FileNotFoundException e)
        {
                    if (5 >= TraceServiceImpl.getCurrentLevel())
		    traceService.trace(5,
                                                        0,
                                                        SRC_FILE,
                                                        "parsePropertiesFile()",
                                                        "Properties File Not Found : " + fileName + e.getMessage(),
                                                        new TraceContext("ConfigDb"));
        }
        catch(IOException e)
        {
                    if (5 >= TraceServiceImpl.getCurrentLevel())
		    traceService.trace(5,
                                                        0,
                                                        SRC_FILE,
                                                        "parsePropertiesFile()",
                                                        "Error in reading the Properties File : " + fileName + e.getMessage(),
                                                        new TraceContext("ConfigDb"));
        }
    }
    

    /**
    * This function parses the line read from the properties file.
    * for e.g. Config_Param_Name = Config_Param_Value
    *
    * @param  line Line read from the properties file.
    *
    **/
    private void parsePropertiesFileLine(String line)
    {                
	StringTokenizer strTokenizer = new StringTokenizer(line, "=");
        if (5 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(5,
                                        0,
                                        SRC_FILE,
                                        "parsePropertiesFileLine()",
                                        "parsing line : " + line,
                                        new TraceContext("ConfigDb"));

	if (strTokenizer.hasMoreTokens())
	{
	    String paramName = (String) strTokenizer.nextToken();

	    if (strTokenizer.hasMoreTokens())
	    {
		String paramValue = line.substring(line.indexOf('=') + 1);
		if (-1 >= TraceServiceImpl.getCurrentLevel())
	        System.out.println("Setting value reading from properties " + paramName + " : " + paramValue);
		this.setValue(paramName, paramValue);
	    }
	}        
    }
    private void parseYamlFile(String yamlPropFile) {
	System.out.println("parseYamlFile ..."+yamlPropFile);
	Yaml yaml = new Yaml();
	try (InputStream in = Files.newInputStream(Paths.get(yamlPropFile))) {
	    TreeMap<String, Object> config = (TreeMap) yaml.loadAs(in, TreeMap.class);
	    for (String key : config.keySet()) {
		this.setValue(key,String.valueOf(config.get(key)));
		if (-1 >= TraceServiceImpl.getCurrentLevel())
		    System.out.println("Setting value reading from properties "+key+" : "+config.get(key));
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }


    private void parseHaPropertiesFile(String fileName)
    {
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String line;
            // Now read each line and store the value of config
            // parameters.
            while( (line = in.readLine()) != null)
            {
                parseHaPropertiesFileLine(line);
            }
        }
        catch(FileNotFoundException e)
        {
            if (5 >= TraceServiceImpl.getCurrentLevel())
                traceService.trace(5,
                        0,
                        SRC_FILE,
                        "parseHaPropertiesFile()",
                        "Properties File Not Found : " + fileName + e.getMessage(),
                        new TraceContext("ConfigDb"));
        }
        catch(IOException e)
        {
            if (5 >= TraceServiceImpl.getCurrentLevel())
                traceService.trace(5,
                        0,
                        SRC_FILE,
                        "parseHaPropertiesFile()",
                        "Error in reading the Properties File : " + fileName + e.getMessage(),
                        new TraceContext("ConfigDb"));
        }
    }


    /**
     * This function parses the line read from the properties file.
     * for e.g. Config_Param_Name = Config_Param_Value
     *
     * @param  line Line read from the properties file.
     *
     **/
    private void parseHaPropertiesFileLine(String line)
    {
        String tokenizer = ":";
        if(line.contains("="))
            tokenizer = "=";
        StringTokenizer strTokenizer = new StringTokenizer(line, tokenizer);
        if (5 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(5,
                    0,
                    SRC_FILE,
                    "parseHaPropertiesFileLine()",
                    "parsing line : " + line,
                    new TraceContext("ConfigDb"));

        if (strTokenizer.hasMoreTokens())
        {
            String paramName = (String) strTokenizer.nextToken();

            if (strTokenizer.hasMoreTokens())
            {
                String paramValue = line.substring(line.indexOf(tokenizer) + 1);
                this.setValue(paramName, paramValue);
            }
        }
    }

    /**
    * This function checks if the parameterName is a cmdLineOption then it will
    * find out corresponding true parameter name and return that name else it
    * returns the same name as passed.
    *
    * @param  cmdLineOpt   Name of the parameter found.
    *
    **/
    private String translateName(String cmdLineOpt)
    {
	if (cmdLineOpt == null)
	{
	    throw new NullPointerException("null passed as cmd line option");
	}
	
	int numOfCmdLineOpt = cmdLineOptArray.length;
	
	for(int i = 0; i < numOfCmdLineOpt; i ++)
	{
	    if(cmdLineOpt.equals(cmdLineOptArray[i][0]))
	    {
		return cmdLineOptArray[i][1];
	    }
	}
	/* Now check that if the cmdLineOpt starts with - then that should 
	 * be removed	
	 */
	if(cmdLineOpt.startsWith("-"))
	    return cmdLineOpt.substring(1);
	
	return cmdLineOpt;
    }

    
    /**
    * This function determines the properties filenames to be used.  
    * If property_file_name parameter is present in the configMap
    * then it tries to open that file, otherwise it tries to open the
    * file with the name defaultPropertiesFileName
    *
    **/
    private String getPropertiesFileName()
    {
        String propertyFileName =  getValue("Property_File_Name");
		
		if (propertyFileName != null) {
				File f = new File(propertyFileName);
				if ( f.exists() && f.isFile() && f.canRead()) {
					return propertyFileName;
				}

                if (5 >= TraceServiceImpl.getCurrentLevel())
				        traceService.trace(5,
				                        0,
				                        SRC_FILE,
				                        "getPropertiesFileName()",
				                        "Unable to read specified properties file : " +  propertyFileName + 
										", trying the default properties file : " + defaultPropertiesFileName,
				                        new TraceContext("ConfigDb"));
		}
        
        return  defaultPropertiesFileName;
    }

    private String getHaPropertiesFileName()
    {
        String propertyFileName =  getValue("HaConfigFile");

        if (propertyFileName != null) {
            File f = new File(propertyFileName);
            if ( f.exists() && f.isFile() && f.canRead()) {
                return propertyFileName;
            }

            if (5 >= TraceServiceImpl.getCurrentLevel())
                traceService.trace(5,
                        0,
                        SRC_FILE,
                        "getHaPropertiesFileName()",
		                  "Unable to read specified properties file : " +  propertyFileName +
		                  ", trying the default properties file : " + defaultHaPropertiesFileName,
                        new TraceContext("ConfigDb"));
        }

        return  defaultHaPropertiesFileName;
    }


    /**
    * Traces all the parameters stored in the configMap
    *
    **/
    public void print()
    {
        Iterator configParamIter = configMap.keySet().iterator();

        while(configParamIter.hasNext())
        {
		String configParamName = (String)((String)configParamIter.next());
            if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,
                                        0,
                                        SRC_FILE,
                                        "print()",
                                        "Param Name = "  + configParamName +
                                        ", Param Value = " + this.getValue(configParamName),
                                        new TraceContext("ConfigDb"));
        }
    }

    /**
    * For testing purposes.
    *
     * @param args
    **/
    public static void main(String [] args)
    {
	try
	{
	    ConfigDb configDb = new ConfigDb();
	    configDb.initialize(args);
	    configDb.print();         
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }
}
