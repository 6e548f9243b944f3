package com.torreren.bayprocessor.slee.meascounters;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Many-to-many association registry. One map sends each A and each B to the head of its entry
 * list, so an A must not be equal to any B, or the two share one head.
 */
public class AssocMgr
{
	protected HashMap map;

	public
	AssocMgr()
	{
		map = new HashMap();
	}

	public
	void register(Object a, Object b)
	{
		// No duplicate check: registering the same pair twice adds a second entry, and deregister
		// then removes only one of them.
		AssocEntry e = new AssocEntry(a,b);

		AssocEntry e1 = (AssocEntry)map.get(a);
		AssocEntry e2 = (AssocEntry)map.get(b);

		// Inserting after the existing head leaves the head unchanged, so the map needs no update.
		if (null != e1)
		{
			// e has to be inserted in the linked list of entries associated with "a".

			e.linkAfterEntryOfA(e1);
			// e1 is the first entry associated with "a", so no worries there :)
		}
		else
			map.put(a, e);

		if (null != e2)
		{
			// e has to be inserted in the linked list of entries associated with "b".

			e.linkAfterEntryOfB(e2);
			// e2 is the first entry associated with "b", so no worries there :)
		}
		else
			map.put(b, e);
	}

	public
	boolean isAssociated(Object a, Object b)
	{
		return (null != getEntry(a,b));
	}

	protected
	AssocEntry getEntry(Object a, Object b)
	{
		AssocEntry found = null;

		AssocEntry aptr = (AssocEntry)map.get(a);
		AssocEntry bptr = (AssocEntry)map.get(b);

		// A registered pair is in both lists, so the scan can stop as soon as either list ends.
		// Stepping both lists together bounds the work by the shorter one.
		while ((aptr != null) && (bptr != null))
		{
			if (null != aptr)
			{
				if (aptr.b.equals(b))
				{
					found = aptr;
					return found;
				}

				aptr = aptr.nextEntryForA;
			}

			if (null != bptr)
			{
				if (bptr.a.equals(a))
				{
					found = bptr;
					return found;
				}

				bptr = bptr.nextEntryForB;
			}
		}

		return found;
	}

	public
	boolean deregister(Object a, Object b)
	{
		AssocEntry e = getEntry(a,b);
		if (null != e)
		{
			unlinkEntryForA(e);
			unlinkEntryForB(e);
		}
		return (null != e);
	}

	protected
	void unlinkEntryForA(AssocEntry e)
	{
		// We need to break the association between e.a and e.b.
		// Remove "e" from the linked list of entries for e.a

		// If "e" is the top-of-list, we need to put the new top-of-list
		// in the map.

		if (null == e.prevEntryForA)
		{
			map.remove(e.a);

			if (null != e.nextEntryForA)
			{
				map.put(e.a, e.nextEntryForA);
			}
		}

		e.unlinkEntryForA();
	}

	protected
	void unlinkEntryForB(AssocEntry e)
	{
		// We need to break the association between e.a and e.b.
		// Remove "e" from the linked list of entries for e.b

		// If "e" is the top-of-list, we need to put the new top-of-list
		// in the map.

		if (null == e.prevEntryForB)
		{
			map.remove(e.b);

			if (null != e.nextEntryForB)
			{
				map.put(e.b, e.nextEntryForB);
			}
		}

		e.unlinkEntryForB();
	}

	public
	void removeAllEntriesForA(Object a)
	{
		// The A head leaves the map first. Each entry is then taken out of its B list, which may
		// move that B's head in the map.
		AssocEntry e = (AssocEntry)map.remove(a);

		while (null != e)
		{
			// Remove e from the list-of-entries-related-to-B

			unlinkEntryForB(e);

			// Read the successor before clearing the links, or the walk would end after one entry.
			AssocEntry en = e.nextEntryForA;
			e.prevEntryForA = null;
			e.nextEntryForA = null;

			e = en;
		}
	}

	public
	void removeAllEntriesForB(Object b)
	{
		AssocEntry e = (AssocEntry)map.remove(b);

		while (null != e)
		{
			// Remove e from the list-of-entries-related-to-A

			unlinkEntryForA(e);

			AssocEntry en = e.nextEntryForB;
			e.prevEntryForB = null;
			e.nextEntryForB = null;

			e = en;
		}
	}

	public
	Iterator getAllEntriesForA(Object a)
	{
		return new IteratorForEntriesForA((AssocEntry)map.get(a));
	}

	public
	Iterator getAllEntriesForB(Object b)
	{
		return new IteratorForEntriesForB((AssocEntry)map.get(b));
	}
}
