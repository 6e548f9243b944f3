package com.torreren.bayprocessor.slee.common;

/**
 * This exception should be thrown by DbAccessService to indicate 
 * some Database error.
 */
public class DbException extends SleeException {

    /**
     * Set only by the three-argument constructor; the other constructors leave it null.
     */
    String dbMessage;
    
    /**
     * Constructs a new DbException with the specified detail message and 
     * database error message.
     *
     * @param   errorCode subsystem error code.
     * @param   desc a detail message.
     * @param   dbMsg Databse error message.
     */
    public DbException( String desc, int errorCode , String dbMsg ) {
        super( desc , errorCode );
        dbMessage = dbMsg;
    }
  
    /**
     * Constructs a new DbException with the specified detail message and 
     * sub system error code..
     *
     * @param   errorCode subsystem error code.
     * @param   desc a detail message.
     */
    public DbException(String desc,int errorCode ) {
        super( desc , errorCode );
    }
    
    /**
     * Constructs a new DbException with the specified detail message.
     *
     * @param   desc a detail message.
     */
    public DbException(int errorCode,String desc ) {
        // Same as the (String, int) form with the arguments swapped. Both orders reach the same
        // super constructor.
        super( desc , errorCode );
    }
    
    /**
     * Constructs a new DbException with the specified detail message.
     *
     * @param   desc a detail message.
     */
    public DbException( String desc ) {
        super( desc );
    }
    
    public String getDbMessage() {
        return dbMessage;
    }
    
}
