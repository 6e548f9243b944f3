/*
 * Holds the account data used for charging as a record with public fields; the constructor sets
 * the merchant and service keys and resets every other field, so callers fill the rest in after
 * construction.
 */
package com.torreren.bayprocessor.slee.ChargingRA;

/**
 * This class is an internal class used to fetch/store the account specific information
 * used for charging.
 */
public class chrgFetchInfo{

	public int merchantId;
	public int serviceType;
	public int serviceId;
	public int correlationId;
	public int chargeAcctId;
	public int chargeProfileId;
	public float openingBalance;
	public float currentBalance ;
	public float minReserveAmt  ;
	public float maxReserveAmt  ;
	public int   ratingUnit     ;
	public int   currencyCode   ;
	public int   timeRateUnit   ;
	public int   maxDurHold     ;
	public int   overLimitAllow ;
	public String   partialPin      ;
	public String   txnAccount      ;

	public chrgFetchInfo (int p_MerchantId,
		int p_SvcType, int p_SvcId)
	{
		this.merchantId = p_MerchantId;
		this.serviceType = p_SvcType;
		this.serviceId = p_SvcId;

		// Numeric fields start at zero, so an unfilled value looks the same as a real zero.
		this.correlationId = 0;
		this.chargeAcctId = 0;
		this.chargeProfileId = 0;
		this.openingBalance = 0;
		this.currentBalance = 0;
		this.minReserveAmt  = 0;
		this.maxReserveAmt  = 0;
		this.ratingUnit     = 0;
		this.currencyCode   = 0;
		this.timeRateUnit   = 0;
		this.maxDurHold     = 0;
		this.overLimitAllow = 0;
		// Strings start empty rather than null.
		this.partialPin     = "";
		this.txnAccount     = "";
	}
}
