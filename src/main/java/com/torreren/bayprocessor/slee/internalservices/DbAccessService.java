/*
 * Contract of the database service: plain and parameterized SQL, stored-procedure and JNI calls,
 * transactions, and failure handling over a set of DbConnectionManager objects. A transaction is a
 * DbTransactionContext returned by startTransaction. That context is passed back to
 * commitTransaction, rollbackTransaction, stopTransaction and to the transactional query and
 * update overloads. The executeQuery, executeUpdate, executeParamQuery and executeParamUpdate
 * families each come in three overloads: one with a fetch size, one with nothing extra, and one
 * with a transaction context. Errors are declared as DbException, with
 * ResourceNotAvailableException added on many paths.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.ChargingRA.chrgFetchInfo;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;

import java.io.File;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public interface DbAccessService
{
	/**
	 * Interface fields are implicitly public static final, so this compile-time constant is
	 * inlined into callers and changing it means recompiling them.
	 */
	static int PEER_FAILURE = 1005;

	public int getOciConnectionID(boolean connFlag, boolean txnFlag, int indx);
	/**
	 * Looks up one DbConnectionManager by index, while getDbConnectionManagerArray hands out the
	 * array at once.
	 */
	public DbConnectionManager getCMGArrayElement(int index);
	public void handlePeerFailure(DbConnectionManager cmgArray) throws DbException;
	/**
	 * The two overloads differ only by the trailing index. Both take the transaction flag, the OCI
	 * return code and the affected manager, return an int, and may throw DbException instead.
	 */
	public int  handleDbFailure(boolean txnFlag, int ociReturn, DbConnectionManager cmgArray,int indx) throws DbException;
	public int handleDbFailure(boolean txnFlag, int ociReturn, DbConnectionManager cmgArray) throws DbException;
	public void decrementWriters();
	public void incrementWriters();
	/**
	 * The int overload takes a seconds value. The returned context keeps one Connection slot per
	 * database, and commitTransaction, rollbackTransaction and stopTransaction take it back.
	 */
	public DbTransactionContext startTransaction(int sec) throws DbException;
        public DbTransactionContext startTransaction() throws DbException;
	public void rollbackTransaction(DbTransactionContext trans) throws DbException;
	public void commitTransaction(DbTransactionContext trans) throws DbException;
	/**
	 * Unlike commitTransaction and rollbackTransaction, ending a transaction here may also raise
	 * ResourceNotAvailableException.
	 */
	public void stopTransaction(DbTransactionContext trans)	throws DbException,ResourceNotAvailableException ;
	/**
	 * Without a context these overloads may report ResourceNotAvailableException, while the
	 * context overload declares only DbException, so callers inside a transaction handle one
	 * checked exception fewer.
	 */
	public ResultSet executeQuery(String query, int fetchSize)throws ResourceNotAvailableException, DbException;
	public ResultSet executeQuery(String query) throws ResourceNotAvailableException, DbException;
	public ResultSet executeQuery(String query, DbTransactionContext trans) throws DbException ;
	public DbConnectionManager[] getDbConnectionManagerArray();
	/**
	 * Offered only with a transaction context, unlike executeQuery.
	 */
	public ResultSet executeScrollQuery(String query, DbTransactionContext txn)throws DbException;
	/**
	 * Start and stop come as a pair with no handle or argument, so nothing in the signature ties a
	 * stop to the matching start.
	 */
	public void startBulkOperation();
	public void stopBulkOperation();
	/**
	 * The overloads differ by an extra int[] next to the String[] inputs. Both return an untyped
	 * Object[] whose elements callers must cast.
	 */
	public Object[] callGetSubsProfile(String[] str,int length) throws ResourceNotAvailableException, DbException;
	public Object[] callGetSubsProfile(String[] str,int[] value,int length) throws ResourceNotAvailableException, DbException;
	/**
	 * Both restore calls take a String[] and an int[] plus the stored procedure name, and report
	 * an int.
	 */
	public int CallDoVpnRestoreQuery(String[] arg0, int[] arg1, String spName) throws DbException, ResourceNotAvailableException;
	public int CallDoTfRestoreQuery(String[] arg0, int[] arg1, String spName) throws DbException, ResourceNotAvailableException;
	/**
	 * Wrappers from here through callApplyOrigFeatures take the parameter string, package and
	 * procedure name first, then procedure-specific positional arguments, and return the outcome
	 * as a String.
	 */
	public String callTollFreeTwoLevelSP(String params,String sp_pkg,String name,String str0,int indx1,int indx2,int indx3,int indx4,	int indx5, int indx6, int indx7, int indx8, String str1, int indx9, boolean str2, boolean str3, boolean str4, String str5, int indx10) throws ResourceNotAvailableException, DbException;
	public String callTollFreeEnter(String params,String sp_pkg,String name,int indx1,int indx2,int indx3, int indx4, int indx5, int indx6, int indx7, String str1, String str2) throws ResourceNotAvailableException, DbException;
	public String callTollFreeMenuSP(String params,String sp_pkg,String sp_name,int indx1,int indx2,int indx3, int indx4) throws ResourceNotAvailableException, DbException;
	public String callTollFreeTranslationSP(String params,String sp_pkg,String sp_name,int indx1,int indx2,int indx3,String str1, int indx4, String str2) throws ResourceNotAvailableException, DbException;
	public String callIsVpnCallSP(String params,String sp_pkg,String sp_name,String str1, int indx1, int indx2, int indx3, int indx4, int indx5, int indx6, int indx7, int indx8, String str2, int indx9, boolean str3, boolean str4, boolean str5, boolean str6, String str7) throws ResourceNotAvailableException, DbException;
	public String callIsVpnCallIVRSP(String params,String sp_pkg,String sp_name,String str1,String str2,String str3, int indx1, int indx2, int indx3, int indx4, int indx5, int indx6, int indx7, int indx8, String str4, int indx9, boolean str5, boolean str6, boolean str7, boolean str8, String str9) throws ResourceNotAvailableException, DbException;
	/**
	 * Three overloads exist: one without a context, one with a DbTransactionContext, and one with
	 * an extra string and a context. All of them keep ResourceNotAvailableException even when
	 * joined to a transaction.
	 */
	public String callBPLOCKSP(String params,String sp_pkg,String sp_name,String str1, String str2, String str3, String str4) throws ResourceNotAvailableException, DbException;
	public String callBPLOCKSP(String params,String sp_pkg,String sp_name,String str1, String str2, String str3, String str4, DbTransactionContext tra) throws ResourceNotAvailableException, DbException;
	public String callBPLOCKSP(String params,String sp_pkg,String sp_name,String str1, String str2, String str3, String str4, String str5,	DbTransactionContext tra) throws ResourceNotAvailableException, DbException;

	public String callApplyOrigFeatures(String params,String sp_pkg,String sp_name,String str1, int indx1, int indx2, String str2,	int indx3, String str3) throws ResourceNotAvailableException, DbException;
	/**
	 * Follows the executeQuery pattern: fetch size, nothing, or a transaction context, with the
	 * last declaring only DbException.
	 */
	public int executeUpdate(String query, int fetchSize) throws ResourceNotAvailableException, DbException;
   public int executeUpdate(String query) throws ResourceNotAvailableException, DbException;
   public int executeUpdate(String query,DbTransactionContext trans) throws  DbException;
     /**
      * Values and their type codes go in as separate Object[] and int[] arrays, and the signature
      * does not tie their lengths together.
      */
     public ResultSet executeParamQuery(String parameterizedQuery, Object[] param,int[] type, int fetchSize) throws ResourceNotAvailableException,DbException;
	public ResultSet executeParamQuery(String parameterizedQuery, Object[] param,int[] type)throws ResourceNotAvailableException,	DbException;
	/**
	 * Unlike executeQuery and executeUpdate, this context overload still declares
	 * ResourceNotAvailableException.
	 */
	public ResultSet executeParamQuery(String parameterizedQuery, Object[] param,int[] type,DbTransactionContext trans)	throws ResourceNotAvailableException,	DbException;
   	/**
   	 * executeIParamQuery and executeIParamUpdate exist only in transactional form.
   	 */
   	public ResultSet executeIParamQuery(String query, Object[] obj, int[] type, DbTransactionContext transContext) throws ResourceNotAvailableException, DbException;
	public int executeParamUpdate(String parameterizedUQL,Object[] pobjects, int[] ptypes,int fetchSize) throws	ResourceNotAvailableException, DbException;
	public int executeParamUpdate(String parameterizedUQL,	Object[] pobjects, int[] ptypes) throws	ResourceNotAvailableException, DbException;
	/**
	 * The transactional overload declares only DbException, matching executeUpdate.
	 */
	public int executeParamUpdate(String parameterizedUQL,Object[] pobjects, int[] ptypes,DbTransactionContext trans) throws DbException;

	public int executeIParamUpdate(String query, Object[] obj, int[] type, DbTransactionContext transContext) throws DbException;

	/**
	 * Neither release method declares a checked exception, so both can run in a finally block
	 * without extra handling.
	 */
	public void releaseResultSet(ResultSet rs);
	public void releaseStatement(Statement stmt);
	/**
	 * Declares SQLException rather than DbException. A String pool key of the same kind is what
	 * DbControllerInterface's readFailed, writeFailed and synchCompleted receive.
	 */
	public void registerThdConnection( String poolKey ) throws SQLException;
	/**
	 * Blob updates come with a context, with a fetch size, or with neither. The File-based
	 * executeBlobFileUpdate exists only with a context.
	 */
	public int executeBlobUpdate(String query, Object[] obj, int[] type, DbTransactionContext trans) throws ResourceNotAvailableException, DbException;
	public int executeBlobUpdate(String parameterizedUQL,Object[] pobjects, int[] ptypes,int fetchSize) throws ResourceNotAvailableException, DbException;
	public int executeBlobUpdate(String parameterizedUQL,Object[] pobjects, int[] ptypes) throws ResourceNotAvailableException, DbException;
	public int executeBlobFileUpdate(String query, Object[] obj, int[] type, DbTransactionContext trans) throws DbException;

	/**
	 * The thread pool size is supplied per procedure name. getStoredProcedure later looks a
	 * procedure up by name and may throw ResourceNotAvailableException.
	 */
	public void initializeStoredProcedure(String spName, int threadPoolSize) throws InitializationFailedException;
	public JDBCStoredProcedure getStoredProcedure(String spName) throws ResourceNotAvailableException;
	/**
	 * The passed object's own initialize takes an array of DbParameterEntry, each pairing a
	 * DbConnectionManager with a connection count and a SID.
	 */
	public void initializeJNIStoredProcedure(JNIStoredProcedure jniSpName) throws InitializationFailedException;
	public void shutdownJNIStoredProcedure(JNIStoredProcedure jniSpName);
	/**
	 * The returned JNIConnection pairs an int connection ID with a DbConnectionManager.
	 */
	public JNIConnection getJNIConnection() throws DbException;
	public ResultSet fetchAllRTNodeTypes() throws DbException;
	public ResultSet fetchTerminatingDetails(String calledNumber) throws DbException;
	/**
	 * Returns a raw HashMap, so keys and values come back as Object and callers must cast; the
	 * same holds for the other HashMap-returning methods below.
	 */
	public HashMap fetchSBFUserData(int calling,String type,int lng,String called,String type2) throws DbException ;

	public HashMap snsRestoreSubscriberProfile(int v_acc_code,int v_calltype,String v_acct_act_code,String v_recv_nbr) throws DbException;
	public void CallDoPrePaidRestoreQuery(String[] arg0, int[] arg1, int arg2) throws ResourceNotAvailableException, DbException;
	public String callGetAnnsAndOffer(String str1,int indx1,int indx2,short str2,int indx3,int indx4,int indx5,String str3)	throws ResourceNotAvailableException, DbException;
	public  String resetSrvCallState(String str1) throws ResourceNotAvailableException, DbException;
	public String callLockPinInDb(int indx1,int indx2,int indx3,int indx4,String str1,String str2) throws ResourceNotAvailableException, DbException;
	public String callApplyUserFeatures(String str1,int indx1,int indx2,String str2, int indx3,int indx4, int indx5, int indx6) throws ResourceNotAvailableException, DbException;
	public String callGetInfoForCli(int indx1,int indx2,int indx3,String str1,int indx4,int indx5,String str2,short str3,int indx6,int indx7,String str4,String str5)	throws ResourceNotAvailableException, DbException ;
	/**
	 * Takes 29 positional arguments. Many neighbouring parameters share a type, such as the run of
	 * Strings and the floats, so swapped arguments still compile.
	 */
	public void writePrePaidCdr(int v_acc_id,short v_action_type,int v_calltype,short v_sub_allowed,String v_current_amt,String v_success_rate, String v_orig_nbr,String v_dest_nbr,	String v_call_date,String v_call_time, int v_call_duration, String v_switch_id, String v_bridge_id, String v_area_code1, String v_prefix1, String v_number1, long v_block_rate,String v_rate_call_type,long line_rate, short v_rate_scheme, float v_destn_strg_incr, int v_start_pos, float destn_strg, float bridge_strg, int bridge_num, int v_orig_jurisdn, int v_dest_jurisdn, String td_scheme,int dest_num_later) throws ResourceNotAvailableException, DbException;
	/**
	 * Declared without public, but interface methods are implicitly public anyway.
	 */
	void callClearPinFromDb(int indx1,int indx2,int indx3) throws ResourceNotAvailableException,DbException;
	public void callUpdateUsageRecord(int phone,int usage_limit,int carry_forward) throws ResourceNotAvailableException, DbException;
	public String getIspIdRanges() throws ResourceNotAvailableException, DbException ;


	/**
	 * storeGreeting reads the greeting from a File, while storeGreetingContent takes it as a
	 * byte[]. Both need a transaction context and return an int.
	 */
	public int storeGreeting(long lid,int list,int aaID, int index,long greet_size,File content,int format,int duration,DbTransactionContext trans) throws DbException;
	public int storeGreetingContent(long lid,int list,int aaID, int index,long greet_size,byte[] content,int format,int duration,DbTransactionContext trans) throws DbException;

	public HashMap umFetchMemberProfile(String v_caller_number,int v_calldatetime,int v_calltype,String v_dialed_number) throws DbException;

	public  void analyzeAfterBulkUPLoad() throws ResourceNotAvailableException, DbException;


	public HashMap autoaRestoreAdminProfile(String v_udmn_id,String v_domain_name,String purgetime,Date currentTime,String sclt,int i1,int i2,int i3) throws DbException;
	public HashMap autoaRestoreSubscriberProfile(String v_udmn_id,Date currentTime,String sclt,int indx1,int indx2,int indx3) throws DbException;

        public int authenticateWrapper(  String _cfn, int _cdt, int _app_id, int _acnt_id, int _acnt_type, String _dialed_nbr, chrgFetchInfo _chrgInfo )throws ResourceNotAvailableException, DbException;

	/**
	 * Returns a float, whereas debitAmountWrapper and directTransactionWrapper return an int.
	 */
	public float reserveAmountWrapper( int _cdt, float _rsrv_amt, int _app_id, int _acnt_id, int _acnt_type, int _call_id, int _orig_dest_id, int _match_id, int _accs_code_id, int _session_id, String _channel_id )throws ResourceNotAvailableException, DbException;

       public int debitAmountWrapper( int _cdt, float _rsrv_amt, int _app_id, int _acnt_id, int _acnt_type, int _disc_allw, int _call_id, int _orig_dest_id, int _match_id,int _accs_code_id, String _channel_id )throws ResourceNotAvailableException, DbException;

	public int directTransactionWrapper( int _tran_id, int _acnt_id, float _tran_amt, int _done_by, int _done_by_id, int _disc_allw, int _call_id, int _orig_dest_id, int _match_id, int _accs_code_id, int _src_mdfy, String _channel_id )throws ResourceNotAvailableException, DbException;

	public float getTransactionHistoryWrapper( int _acc_id, int _hist_flag )throws DbException;

	public float fetchAmountLeftWrapper( int _acc_id )throws DbException;

	public String purchaseCardWrapper( int _acnt_id, String _pin_nbr, int _pin_cdt, int _purch_pin_amt )throws ResourceNotAvailableException, DbException;

	public int resetChargingCallStateWrapper(int _cdt, String _channel_id[] )throws ResourceNotAvailableException, DbException;

	public int fetchSeqLotWrapper( String _type, int _lot_size )throws ResourceNotAvailableException, DbException;

	/**
	 * Java passes arrays by reference, so the implementation can write into _over_validity_amount
	 * and plans_meta_data as well as read them.
	 */
	public int aggregateBalanceWrapper( int _acnt_id, int _acnt_type, int _discount_allw, int _phone_digits, int _add_nbr_of_days, int _rt_plan_id, int _match_id, int _accs_code_id, int more_add_nbr_of_days, int more_acc_id, String active_plans, Object[] _over_validity_amount, String plans_meta_data[] )throws ResourceNotAvailableException, DbException;

	public int resetRatingCallStateWrapper( int _calltype, String _bridgeID[] )throws ResourceNotAvailableException, DbException;

	/**
	 * The second overload adds destn_strgIncr and bridge_strgIncr after their base floats. With
	 * this many floats and ints in a row, argument order is checked only by position.
	 */
	public float getRatingInfoWrapper(String pilot_nbr,int rate_type,String currency,float destn_strg,float bridge_strg,float intl_strg,int bridge_nbr,int dest_nbr,String area_code1,String prefix1,String day_time, int current_min , int unit ,String switch_id, String bridge_id , int current_sec, int day_no , String number) throws ResourceNotAvailableException, DbException ;

	public float getRatingInfoWrapper(String pilot_nbr,int rate_type,String currency,float destn_strg,float destn_strgIncr,float bridge_strg,float bridge_strgIncr,float intl_strg,int bridge_nbr,int dest_nbr,String area_code1,String prefix1,String day_time,int current_min,int unit,String switch_id,String bridge_id,int current_sec,int day_no,String number) throws ResourceNotAvailableException,DbException ;

	/**
	 * Returns an int, and it also receives _num_rows and rslt_arry by reference.
	 */
	public int getRatePlanDetailsWrapper(String pilot_nbr,int rt_plan_id, int _num_rows[], float rslt_arry[] )throws DbException;

	public String callAddPrepaidSpeedDialNumbers(int acc_id,int sd_id,String pin,String str) throws ResourceNotAvailableException, DbException;

	public int makePPEntriesForPurchaseCardForCli(int acc_id, int amt, int invc_time, int acc_code) throws ResourceNotAvailableException, DbException;

        /**
         * Declares SQLException in addition to DbException and ResourceNotAvailableException.
         */
        public int recordInvalidPinAttempts( String _resp_time, int _pin_cdt, int _call_id, short _nbr_of_digits_entered )throws SQLException, DbException, ResourceNotAvailableException;

	public String fetchTFProfileAndRoutingTree( String _action_type, String _calldate, String _calltime , String _src_ip , String _bridge_ipaddr, String _origination_num, String _destination_num, String _origination_match , String _destination_match, String _vm_id , String _org_area_code, String _org_prefix, String _dest_area_code, int _vpn_id, String _calback_num, String _accs_code, String _org_strip_digit_length)throws ResourceNotAvailableException, DbException;

	public int callValidateAccountCode(String pilot_num,String accs_code,String acct_act_code,int indx1,String acct_src) throws ResourceNotAvailableException, DbException;

	public String executeRoutingTree( String trknk_nbr, String ip_addr, String ffc_id, String char_id , String acl_id , String config_id , String dest_esme , String origination_rule, String destination_rule , String orig_modification_rule , String dest_modification_rule , String policy_rule , int off_nod_id, String node_config, String dest_strip_nbr , String num_numeric_value, String acl_alpha_value )throws ResourceNotAvailableException, DbException;

	public String callAcValidateAccountCode(String _voice_id, String _in_domain )throws ResourceNotAvailableException, DbException;

	public String callAcIvrQuery(String _acc_cd_qry, int _ac_id )throws ResourceNotAvailableException, DbException;

	/**
	 * Both states come back as a bare int. DbStatusCallbackInfo defines its own DB_UP and DB_DOWN
	 * codes for status notifications.
	 */
	public int getPrimaryDbState()throws DbException;
	public int getSecondaryDbState()throws DbException;

	public JNIStoredProcedure getJNIStoredProcedure(String spName) throws DbException;

	public boolean checkWriteStatus();


}
