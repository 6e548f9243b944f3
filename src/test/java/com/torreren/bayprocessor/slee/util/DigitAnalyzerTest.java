/*
 * Tests DigitAnalyzer's longest-prefix lookup and its conversion between national and
 * international number forms, each test on a freshly initialized instance.
 */
package com.torreren.bayprocessor.slee.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DigitAnalyzerTest
{
	@Test
	void findsTheLongestPrefixWithItsPayload()
	{
		DigitAnalyzer da = new DigitAnalyzer();
		da.initialize();
		da.insert("+81");
		da.insert("+81050");
		da.insert("1111", "1");

		// Both +81 and +81050 match here, and the longer one wins. A prefix inserted without a
		// payload leaves the middle field empty in the pattern|payload|rest result.
		assertEquals("+81050||1111234567", da.separatePatternFromNumber("+810501111234567", ""));
		assertEquals("1111|1|234567", da.separatePatternFromNumber("1111234567", ""));
		assertEquals("234567", da.stripPatternFromNumber("1111234567", ""));
		// no matching prefix: the caller's default comes back
		assertEquals("2223345678", da.separatePatternFromNumber("2223345678", "2223345678"));
	}

	@Test
	void convertsBetweenNationalAndInternationalForms()
	{
		DigitAnalyzer da = new DigitAnalyzer();
		da.initialize();

		// DispatcherImpl pre-processes the calling number for USA
		da.setDefaultCountryCode("1");
		da.setPrePostProcPattern("USA");
		assertEquals("+12125551234", da.preProcessCliJ("2125551234", "8005551212"));

		// JccCallImpl.routeCall post-processes the target for JAP
		da.setDefaultCountryCode("81");
		da.setPrePostProcPattern("JAP");
		// The expected result is the second number with its leading +81 replaced by 0.
		assertEquals("05023456789", da.postProcessTarget("+81312345678", "+815023456789"));
	}
}
