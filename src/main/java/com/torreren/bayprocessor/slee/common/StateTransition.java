package com.torreren.bayprocessor.slee.common;

/**
 * Holds the state table for the different state transitions 
 *
 * 
 */
class StateTransition implements ServiceState
{
    /**
     * Return cases for the verifyTransition static method 
     */
    public static final int SAME_STATE  = 0;
    public static final int NEXT_STATE  = 1;
    public static final int WRONG_STATE = 2;
    
    /**
     * Operation codes 
     */
    public static final int NO_OP         = 0;
    public static final int START_OP      = 1;
    public static final int ACTIVATE_OP   = 2;
    public static final int DEACTIVATE_OP = 3; 
    public static final int STOP_OP       = 4; 
    public static final int INVALID_OP    = 5;

    /**
     * Indexed as [currentState][desiredState] for states 0 to 4. Each cell holds the operation
     * that makes that move, NO_OP for staying put, or INVALID_OP.
     */
    private static final int[][] mStateTable = {
        {NO_OP,   START_OP,      INVALID_OP,   INVALID_OP,   INVALID_OP},
        {STOP_OP,  NO_OP,     ACTIVATE_OP, INVALID_OP, INVALID_OP}, 
        {INVALID_OP,    DEACTIVATE_OP, NO_OP,    INVALID_OP, INVALID_OP},
        {NO_OP,         INVALID_OP,    INVALID_OP,   INVALID_OP, INVALID_OP},
        {NO_OP,         INVALID_OP,    INVALID_OP,   INVALID_OP, INVALID_OP}
    };

    /**
     *
     * Verifies whether the <code>desiredState</code> is the next
     * state or not, when moving from the  <code>currentState</code>
     * using the <code>operation</code> if any.
     * 
     * @param currentState
     * @param desiredState
     * @param operation
     * @return  Constants to indicate same state, next state or
     * wrong state.
     * @exception UnableToChangeStateException  Thrown if one of the
     * state invalid codes is being used.  
     *
     *
     */
    public static int verifyStateTransition(int currentState,
                                            int desiredState,
                                            int operation)
        throws UnableToChangeStateException
    {

        if(currentState<0 || currentState>4 || 
           desiredState<0 || desiredState>4 || 
           operation<NO_OP || operation>INVALID_OP){
            throw new UnableToChangeStateException("Invalid state code."); 
        }
        
        // A NO_OP cell returns SAME_STATE even when the states differ, as for 3 or 4 to 0. The
        // operation argument only matters for the other cells. For example, 0 to 1 gives
        // NEXT_STATE only with START_OP.
        switch(mStateTable[currentState][desiredState])
        {
            case NO_OP:
                    return SAME_STATE; 
            case INVALID_OP:
                    return WRONG_STATE;
            default:
                    if(mStateTable[currentState][desiredState]==operation)
                    {
                        return NEXT_STATE;
                    }

                    return WRONG_STATE;
        }
    }
}
