/*
 * Loads NAME:VALUE lines from a file once, at construction, into an in-memory list of string
 * pairs. It then returns the pairs that come before any "component" entry. The three
 * ConfigurationDetail lookups never read that list; each of them rejects every call.
 */
package com.torreren.bayprocessor.testslee.agent;

import ImMediateTypes.Reject;

import RSIEmsTypes.ConfigurationDetail;

import com.torreren.bayprocessor.slee.common.ObjectPairImpl;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

public class OidReader
{
    private String fname;
    /**
     * Pairs are kept in file order; readConfig fills this list and getConfigParams reads it.
     */
    private Vector<ObjectPairImpl> config = new Vector<ObjectPairImpl> (); 

    public OidReader ( String filename)
    {
        fname = filename;
        // Reading happens here, so a missing or unreadable file gives an empty list rather than a
        // failed construction; errors are only printed.
        readConfig();
    }
    private int readConfig()
    {
        FileReader reader = null;
        BufferedReader in = null;
        try {
            reader = new FileReader(fname);
            in = new BufferedReader(reader);
            String line;
            while( (line = in.readLine()) != null)
            {
                ObjectPairImpl oid = parseLine(line);
                if( oid != null)
                    config.add(oid);
            }
        }
        catch(FileNotFoundException e) {
            System.out.println("Oid Configuration File Not Found : "+fname);
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /* Line will be in the string NAME:VALUE format. */
    private ObjectPairImpl parseLine ( String line)
    {
        // Only a # in the very first column marks a comment; blank lines give zero tokens and are
        // dropped below.
        if( line.startsWith("#")) return null;
        StringTokenizer tokens = new StringTokenizer(line,":");
        int numTokens = tokens.countTokens();
        // Empty tokens are skipped, so "a::b" passes as a/b, while "a:b:c" or a line with no colon
        // is discarded.
        if ( numTokens != 2)
            return null;
        ObjectPairImpl pair = new ObjectPairImpl();
        pair.setFirst(tokens.nextToken());
        pair.setSecond(tokens.nextToken());
        return pair;
    }

    public ConfigurationDetail[] getOthersConfigParams(int subSystemId) throws Reject
    {
        // Throws Reject with code 4034 on every call, as do both getConfigParam overloads.
        throw new Reject(4034);
    }
    public ConfigurationDetail getConfigParam(int componentId,int paramOid) throws Reject
    { 
        throw new Reject(4034);
    }
    public ConfigurationDetail getConfigParam(int componentId,String paramOid) throws Reject
    { 
        throw new Reject(4034);
    }
    public ObjectPairImpl[] getConfigParams() throws Reject
    {
        // generate the list of Component Config elements and 
        // put them in the list 
        int compId = 0;
        int size = config.size();
        ObjectPairImpl[] list = new ObjectPairImpl[size];
        int count = 0;
        for ( int i=0;i<size;i++)
        {
            ObjectPairImpl pair = (ObjectPairImpl) config.elementAt(i);
            String first = (String) pair.getFirst();
            String second = (String) pair.getSecond();
            // Example: lines a:1, b:2, component:7, c:3 give [a:1, b:2]. Component lines are never
            // returned, and a non-numeric component value throws NumberFormatException.
            if( first.compareToIgnoreCase("component") == 0)
                compId =  Integer.parseInt(second);
            else if( compId == 0) 
            {
                list[count++] = new ObjectPairImpl ( pair.getFirst(), pair.getSecond());
            }
        }
        // The array was sized for every entry, so it is trimmed to the number actually kept.
        return Arrays.copyOf(list, count);
    }

}
