package com.torreren.bayprocessor.slee.meascounters;

/**
 * One association between a and b. Each entry sits in two doubly linked lists at once: the list of
 * entries sharing this a, and the list sharing this b.
 */
public class AssocEntry
{
    /*package*/ AssocEntry prevEntryForA = null;
    /*package*/ AssocEntry nextEntryForA = null;

    /*package*/ AssocEntry prevEntryForB = null;
    /*package*/ AssocEntry nextEntryForB = null;

	public Object a;
	public Object b;

	public
	AssocEntry(Object a, Object b)
	{
		this.a = a;
		this.b = b;
	}

    /* Insert this "link" that is currently *NOT* in the linked-list of entries
       associated with A, in the linked list of entries associated with A, as
       a node just after "link" n.
     */
    /*package*/ void linkAfterEntryOfA(AssocEntry n)
    {
        // Precondition: this is not yet in the A list and n is. Read n's old successor here,
        // before n.nextEntryForA is overwritten below.
        this.nextEntryForA = n.nextEntryForA;
        this.prevEntryForA = n;

        // n's node requires update too
        n.nextEntryForA = this;

        // When n was the tail there is no successor to point back at this.
        if (null != this.nextEntryForA)
            this.nextEntryForA.prevEntryForA = this;
    }

    /* Insert this "link" that is currently *NOT* in the linked-list of entries
       associated with B, in the linked list of entries associated with B, as
       a node just after "link" n.
     */
    /*package*/ void linkAfterEntryOfB(AssocEntry n)
    {
        this.nextEntryForB = n.nextEntryForB;
        this.prevEntryForB = n;

        // n's node requires update too
        n.nextEntryForB = this;

        if (null != this.nextEntryForB)
            this.nextEntryForB.prevEntryForB = this;
    }

    /* NOT responsible for breaking links to A. Only removes links in linked-list of entries
       associated with A. This method is called to remove this FROM the linked-list of entries
       associated with A.
     */
    /*package*/ void unlinkEntryForA()
    {
        // Leaves the map head untouched. If this was the head, the caller must move the head to
        // the next entry first.
        if (null != this.prevEntryForA)
            this.prevEntryForA.nextEntryForA = this.nextEntryForA;

        if (null != this.nextEntryForA)
            this.nextEntryForA.prevEntryForA = this.prevEntryForA;

        // Cleared so the entry holds no stale neighbours and can be linked again.
        this.prevEntryForA = null;
        this.nextEntryForA = null;
    }

    /* NOT responsible for breaking links to B. Only removes links in linked-list of entries
       associated with B. This method is called to remove this FROM the linked-list of entries
       associated with B.
     */
    /*package*/ void unlinkEntryForB()
    {
        if (null != this.prevEntryForB)
            this.prevEntryForB.nextEntryForB = this.nextEntryForB;

        if (null != this.nextEntryForB)
            this.nextEntryForB.prevEntryForB = this.prevEntryForB;

        this.prevEntryForB = null;
        this.nextEntryForB = null;
    }

	@Override
	public
	String toString()
	{
		return "AssocEntry{a=" + a + ", b=" + b + '}';
	}
}
