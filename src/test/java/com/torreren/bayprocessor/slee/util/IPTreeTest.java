/*
 * Tests IPTree's longest-pattern lookup: the record of the longest stored pattern matching a
 * number comes back with the remaining digits as Pn, or null when no pattern matches.
 */
package com.torreren.bayprocessor.slee.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class IPTreeTest
{
	@Test
	void findsTheLongestStoredPatternOfANumber()
	{
		IPTree tree = new IPTree();
		tree.insert("555", "sub1", 500);
		tree.insert("5551", "sub2", 600);

		DataRecord longer = tree.stripPatternFromNumber("5551000");
		assertEquals("sub2", longer.getSubscriberId());
		assertEquals("000", longer.getPn());
		// the number leaves the longer pattern's path: it belongs to the shorter pattern
		DataRecord shorter = tree.stripPatternFromNumber("5552000");
		assertEquals("sub1", shorter.getSubscriberId());
		assertEquals("2000", shorter.getPn());
		assertNull(tree.stripPatternFromNumber("4441000"));
	}
}
