/*
 * Keeps positive version numbers in descending order by using itself as the TreeSet comparator,
 * and picks the highest version shared with a peer set. Its text form is comma-separated with the
 * highest first, such as 5,3,1.
 */
package com.torreren.bayprocessor.baytalk;

import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class VersionSet implements Comparator {

	private TreeSet _myset;

	public VersionSet() {
		_myset = new TreeSet(this);
	}

	// descending order, so the highest version comes first
	public int compare(Object o1, Object o2) {
		Integer int1 = (Integer) o1;
		Integer int2 = (Integer) o2;
		return (int2.compareTo(int1));
	}

	public void addVersion(int version) {
		if (version <= 0) {
			return;
		}
		Integer data = new Integer(version);
		_myset.add(data);
	}

	public boolean find(int version) {
		Integer data = new Integer(version);
		return (_myset.contains(data));
	}

	public String toString() {
		String ret = "";
		Iterator it = _myset.iterator();
		while (it.hasNext()) {
			ret = ret.concat(it.next() + "");
			if (it.hasNext()) {
				ret = ret.concat(",");
			}
		}
		return (ret);
	}

	/**
	 * Blank, non-numeric and non-positive tokens are skipped silently, and a token with a space
	 * before the digits also fails parseInt and is skipped.
	 */
	public static VersionSet toVersionSet(String strData) {
		StringTokenizer tokenizer = new StringTokenizer(strData, ",");
		String data;
		VersionSet ret = new VersionSet();

		while (tokenizer.hasMoreTokens()) {
			data = tokenizer.nextToken();
			try {
				int value = Integer.parseInt(data);
				if (value > 0) {
					ret._myset.add(new Integer(data));
				}
			} catch (Exception e) {
			}
		}

		return (ret);
	}

	/**
	 * Scans our versions from the highest down, so the first one peerData also holds is the
	 * highest common version: ours 5,3,1 against 4,3 gives 3. Returns 0 if no version is shared.
	 */
	public int findVersion(VersionSet peerData) {
		Integer ourData;
		Iterator it = _myset.iterator();
		while (it.hasNext()) {
			ourData = (Integer) it.next();
			if (peerData._myset.contains(ourData)) {
				return (ourData.intValue());
			}
		}
		return (0);
	}

}
