package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.sql.Connection;

public class DbAccessServiceImpl implements DbAccessService,Runnable,DbControllerInterface {

   private boolean OPS;
   public static int NUMBER_OF_DBS = 2;
   private static DbConnectionManager[] cmgArray;
   protected static TraceService traceService = null;

   /** Function wrapper for debitAmount() DB call */
   @Override
   public int debitAmountWrapper(int acctId, float revAmount, int correlationId, int merchantId, int serviceType, int serviceId, int chrgEvtType, int ratingUnit, int currencyCode, int timeRateUnit, String txnAccount)throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException,com.torreren.bayprocessor.slee.common.DbException {

      int vServiceId = VersionTranslator.getActualServiceID(serviceId);

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = 0;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j=0; j < NUMBER_OF_DBS; j++) 
         if ((cmgArray[j].getState()) == 2) { 
          
            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmountWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if (5 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmountWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());

               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }
		
            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {
                     throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");

               int connId = ((Integer)thdId).intValue();

               retVal = debitAmount(acctId, revAmount, correlationId, merchantId, serviceType, vServiceId, chrgEvtType, ratingUnit, currencyCode, timeRateUnit, txnAccount, connId, cmg.getSid(), errStrArray);

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "debitAmountWrapper()", "DbException caught..rethrown");

               throw dbe;
            } catch (Exception ex) {
               
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {
               	
                  traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmountWrapper", "Error calling debitAmountWrapper after reconnect attempt.");
                  throw new com.torreren.bayprocessor.slee.common.DbException("Error calling debitAmount");
               }		
            } finally {

               decrementWriters();
               if( OPS && (retVal != -1) ) {
                  break;
               }					
            }
         }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmount", "SP failed for debitAmount");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling debitAmount");
      }

      return retVal;
   }

   /** Function wrapper for directTransaction() DB call */
   @Override
   public int directTransactionWrapper(int AcctId, int actionFlag, float amount, int correlationId, int merchantId, int serviceType, int serviceId, int chrgEvtType, int ratingUnit, int currencyCode, int timeRateUnit, String txnAccount) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      int vServiceId = VersionTranslator.getActualServiceID(serviceId);

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = 0;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j=0; j < NUMBER_OF_DBS; j++)   
         if ((cmgArray[j].getState()) == 2) { 

            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransactionWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransactionWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {
                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();
               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");

               int connId = ((Integer)thdId).intValue();

               retVal = directTransaction(AcctId, actionFlag, amount, correlationId, merchantId, serviceType, vServiceId, chrgEvtType, ratingUnit, currencyCode, timeRateUnit, txnAccount, connId, cmg.getSid(), errStrArray);

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "directTransactionWrapper()", "DbException caught..rethrown");

               throw dbe;
            } catch (Exception ex) {
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {

                  traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransactionWrapper", "Err calling directTransactionWrapper after reconnect attempt.");
                  throw new com.torreren.bayprocessor.slee.common.DbException("Err calling directTransaction");
               }	
            }finally {

               decrementWriters();
               if( OPS && (retVal != -1) ) {
                  break;
               }					
            }
         }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransaction", "SP failed for directTransaction");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling directTransaction");
      }

      return retVal;
   }

   /** Function wrapper for getTransactionHistory() DB call */
   @Override
   public float getTransactionHistoryWrapper(int param,int AcctId) throws com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      float retVal = -1;

      for( int j = 0; j < NUMBER_OF_DBS; j++)
         if ((cmgArray[j].getState()) == 2) { 
            cmg = cmgArray[j];
            currentIndex = j;
            break;
         }

      if (cmg == null) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");
         throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
      }

      Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
      if (thdId == null) {

         if (5 >=  TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Could not find a connection id for thread " + Thread.currentThread().getName());
         throw new com.torreren.bayprocessor.slee.common.DbException("Error getting db connection id for thread "+Thread.currentThread().getName());
      }

      String errStrArray[] = new String[1];
      errStrArray[0] = new String("");

      int connId = ((Integer)thdId).intValue();
      try {
         retVal = getTransactionHistory(param, AcctId, connId, cmg.getSid(), errStrArray);

      } catch (Exception ex) {
         try {

            this.tryReconnect(cmg);

            // Retry once on the other database
            if(currentIndex == 0) {

               currentIndex=1;
            } else if ( currentIndex == 1) {
               currentIndex=0;
            } else {

               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            cmg = cmgArray[currentIndex];
            if(cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }
            retVal = getTransactionHistory(param,AcctId, connId, cmg.getSid(), errStrArray);
   
         } catch (Exception e) {
            this.tryReconnect(cmg);

            if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Error calling doTfRestoreQuery after reconnect attempt.");
            throw new com.torreren.bayprocessor.slee.common.DbException("Error calling reserveAmount ");
         }	
      }
      return retVal;
   }

   /** Function wrapper for fetchAmountLeft() DB call */
   @Override
   public float fetchAmountLeftWrapper(int accountId) throws com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      float retVal = -1;

      for( int j = 0; j < NUMBER_OF_DBS; j++) 
         if ((cmgArray[j].getState()) == 2) {

      	    cmg = cmgArray[j];
            currentIndex = j;
            break;
         }

      if (cmg == null) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");
         throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
      }

      Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
      if (thdId == null) {

         if (5 >=  TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Could not find a connection id for thread " + Thread.currentThread().getName());
         throw new com.torreren.bayprocessor.slee.common.DbException("Error getting db connection id for thread "+Thread.currentThread().getName());
      }

      String errStrArray[] = new String[1];
      errStrArray[0] = new String("");

      int connId = ((Integer)thdId).intValue();
      try {
         retVal = fetchAmountLeft(accountId, connId, cmg.getSid(), errStrArray);

      } catch (Exception ex) {
         try {
            this.tryReconnect(cmg);

            // Retry once on the other database
            if(currentIndex == 0) {
               currentIndex=1;
            } else if ( currentIndex == 1) {
               currentIndex=0;
            } else {
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            cmg = cmgArray[currentIndex];
            if(cmg == null) {   
               traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");

               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            retVal = fetchAmountLeft(accountId, connId, cmg.getSid(), errStrArray);
  	} catch (Exception e) {

            this.tryReconnect(cmg);
            if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Error calling doTfRestoreQuery after reconnect attempt.");
            throw new com.torreren.bayprocessor.slee.common.DbException("Error calling reserveAmount ");
         }	
      }

      return retVal;
   }

   /** Function wrapper for purchaseCard() DB call */
   @Override
   public String purchaseCardWrapper(int accountId, String lotIdAry, int quantity, int expiryDays) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      String retVal = null;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j=0; j < NUMBER_OF_DBS; j++) {

         if ((cmgArray[j].getState()) == 2) {

            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCardWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCardWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {

                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");
               int connId = ((Integer)thdId).intValue();

               retVal = purchaseCard(accountId, lotIdAry, quantity, expiryDays, connId, cmg.getSid(), errStrArray);
            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "pruchaseCardWrapper()", "DbException caught..rethrown");
               throw dbe;
            } catch (Exception ex) {

            try {

               this.tryReconnect(cmg);
            } catch (Exception e) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCardWrapper", "Error calling pruchaseCardWrapper after reconnect attempt.");
               throw new com.torreren.bayprocessor.slee.common.DbException("Error calling pruchaseCard");
            }	
            } finally {

               decrementWriters();
               if( OPS && (retVal != null) ) {
                  break;
               }					
            }
         }
      }

      if (retVal == null) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCard", "SP failed for pruchaseCard");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling pruchaseCard");
      }

      return retVal;
   }

   /** Function wrapper for resetChargingCallState() DB call */
   @Override
   public int resetChargingCallStateWrapper(int correlationId, String[] p_errorCode) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = -1;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j = 0; j < NUMBER_OF_DBS; j++) 
         if ((cmgArray[j].getState()) == 2) { 

            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if (5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {
                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();
               int connId = ((Integer)thdId).intValue();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");

               p_errorCode[0] = resetChargingCallState(correlationId, connId, cmg.getSid(), errStrArray);
               if(p_errorCode[0] != null) {
                  retVal = 1;
               } else if( errStrArray[0] != null) {
                  traceService.trace(5, -1, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper()", "Reset Charging Call State : error Desc: "+errStrArray[0]);
               }           

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper()", "DbException caught..rethrown");
               throw dbe;
            } catch (Exception ex) {
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper", "Error calling debitAmountWrapper after reconnect attempt.");
               throw new com.torreren.bayprocessor.slee.common.DbException("Error calling resetChargingCallState");
            }	
            } finally {

               decrementWriters();
               if( OPS && (retVal != -1) ) {
                  break;
               }
            }
         }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallState", "SP failed for resetChargingCallState");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling resetChargingCallState");
      }

      return retVal;
   }

   /** Function wrapper for fetchLUSeqLot() DB call */
   @Override
   public int fetchSeqLotWrapper(String seqName, int lotSize) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = -1;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for(int j=0; j < NUMBER_OF_DBS; j++) {
   	    if ((cmgArray[j].getState()) == 2) { 
            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchSeqLotWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            if (-1 >= TraceServiceImpl.getCurrentLevel())
            System.out.println("DbAccessServiceImpl.fetchSeqLotWrapper Thread Name = "+Thread.currentThread().getName());
      
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if (5 >=  TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchSeqLotWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {

                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();
               int connId = ((Integer)thdId).intValue();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");
               retVal = fetchLUSeqLot(seqName, lotSize, connId, cmg.getSid(), errStrArray);

               if (retVal != -1 ) {
                  if( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(0, -1, "DbAccessServiceImpl.java", "fetchSeqLotWrapper()", "LOT SEQ NUM: "+retVal + " LotSize: "+lotSize);
               } else {

                  traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchSeqLotWrapper()", "Error Desc :" +  errStrArray[0]);
               }

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchSeqLotWrapper()", "DbException caught..rethrown");
               throw dbe;
            } catch (Exception ex) {
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {

                  traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchSeqLotWrapper", "Error calling fetchSeqLot after reconnect attempt.");
                  throw new com.torreren.bayprocessor.slee.common.DbException("Error calling fetchLUSeqLot");
               }	
            } finally {
      
               decrementWriters();

               cmg.checkIn(con);
            }					
            if( OPS && (retVal != -1) ) {
               break;
            }
         }
      }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchLUSeqLot", "SP failed for fetchSeqLot");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling fetchSeqLot");
      }

      return retVal;
   }
}
