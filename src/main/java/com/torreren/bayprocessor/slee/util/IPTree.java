package com.torreren.bayprocessor.slee.util;

/**
 * Digit trie mapping number prefixes to DataRecords; a lookup returns the longest stored prefix
 * that matches.
 */
public class IPTree
{

	private Element zerothNode ;
	
	private int 	depth;

 
	
	
	public IPTree()
	{
		zerothNode = new Element() ;

	}

	/**
	 * Inserting an existing number replaces its record. An empty number puts a record on the root,
	 * which lookups ignore.
	 */
	public void insert(String number, String subscriberId, int serviceId) 
	{
		try
		{

			DataRecord dr = new DataRecord(subscriberId, serviceId);
			
			char[] 			numberArray =  number.toCharArray();
			
			Element 		currentElement = zerothNode ;
			
			Element 		tempElement = null ;
			
			for (int i = 0 ; i < numberArray.length ; i++) {
				
				// Subtracting 48 ('0') gives the digit. A non-digit gives an out-of-range index,
				// which the catch below reports; nodes already created for earlier digits stay in
				// the tree.
				int val = numberArray[i] - 48;

				
				if ((tempElement = currentElement.getElementAt(val)) == null) {
					tempElement = new Element() ;

					currentElement.insertElementAt( tempElement, val);
					
				} 
				currentElement = tempElement ;	
			}
			
			// Set the DataRecord to the last/leaf node
				currentElement.setDataRecord(dr);
			
		 }
		 catch( Exception e)
		 {
				// Print message that a number could not be inserted
		        System.out.println("Unable to insert number "+ number +" Error : "+e.getMessage());
		 }			
	}
	
	
	/**
	 * Prints each edge as "parent,digit", indented two spaces per level; the root's parent is
	 * shown as 0.
	 */
	public void printLevel( int parentVal, Element currentElement, int depth)
	{
		
		Element tempElement = null;
		
		for( int i=0;i<10;i++ )
		{
            if( (tempElement = currentElement.getElementAt( i ))!=null )
            {
				for( int k=0;k<depth;k++ )
					System.out.print("  ");

                System.out.println(parentVal + "," + i );
                
                printLevel( i , tempElement ,depth + 1 );
            }
        }
	}

    public void printAll()
    {
		printLevel( 0 , zerothNode , 0 );
	}	
	
	
	// Walks the tree one digit at a time. When the path ends at a leaf (a stored
	// pattern), returns a copy of its DataRecord with the remaining digits as PN.
	// Returns null for non-digit input or when no pattern matches.
	
	public DataRecord stripPatternFromNumber( String number) 
	{

		// A null number throws NullPointerException here, which is caught, and null is returned.
		try
		{

		    char[] numberArray 		=  number.toCharArray();	 

			Element currentElement = zerothNode;

			Element tempElement = null;

			Element lastPattern = null;

			int lastIndex = 0;

			for( int i=0; i< numberArray.length; i++)
			{
				if(!((numberArray[i] >= '0') & (numberArray[i] <= '9')))
					return null;

				// Checked before digit i is used, so lastIndex is where the remaining digits
				// start. With "050" stored, "0501234" gives PN "1234". The node reached after the
				// last digit is never checked, so a record matches only if at least one digit
				// follows it.
				if(currentElement.hasDataRecord() & (currentElement != zerothNode))
				{
					lastPattern = currentElement;
					lastIndex = i;
				}
					
				// No child for this digit: the longest match found so far decides the result.
				if((tempElement = currentElement.getElementAt( numberArray[i] - 48))==null)
				{
					// This is where we are trying to find out the PN.
					if(lastPattern == null)
					{
						// The path ended before reaching a stored pattern.
						return null;
					}
					else
					{
						return lastPattern.getDataRecord().setPn(number.substring(lastIndex));
							
					}
				}
				currentElement = tempElement;
			}

			// All digits were used; the longest match seen before the last digit applies.
			if(lastPattern != null)
				return lastPattern.getDataRecord().setPn(number.substring(lastIndex));
			
			return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Error in searching number "+ number +" "+e.getMessage());
		}
		return null;
	}	

}
