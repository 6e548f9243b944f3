/*
 * Mirror of the A iterator: from the head entry for one b it follows nextEntryForB and returns
 * each entry's a; a null head gives an empty iteration.
 */
package com.torreren.bayprocessor.slee.meascounters;

import java.util.Iterator;

class IteratorForEntriesForB implements Iterator
{
	private AssocEntry currEntry = null;

	public
	IteratorForEntriesForB(AssocEntry first)
	{
		currEntry = first;
	}

	@Override
	public
	boolean hasNext()
	{
		return (currEntry != null);
	}

	@Override
	public
	Object next()
	{
		Object retVal = currEntry.a;
		currEntry = currEntry.nextEntryForB;
		return retVal;
	}

	@Override
	public
	void remove()
	throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
}
