package com.torreren.emsliteagent;

import com.torreren.bayprocessor.slee.common.ConfigurationParamDetail;

/**
 * A configuration parameter as exchanged with the wEMS in JSON: its oid and value.
 */
public class EmsLiteConfigurationDetail extends ConfigurationParamDetail {

	public EmsLiteConfigurationDetail() {
	}

	public EmsLiteConfigurationDetail(String paramOid, String paramValue) {
		setParamOid(paramOid);
		setParamValue(paramValue);
	}
}
