/*
 * Unchecked exception raised when a header version other than 1 is requested.
 */
package com.torreren.bayprocessor.baytalk;

class BTkUnsupportedVersion extends RuntimeException {
	BTkUnsupportedVersion(String msg) {
		super(msg);
	}
}
