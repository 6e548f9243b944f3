/*
 * Decodes one binary command received from the HTTP server. parseCmd must be called first: it
 * copies the bytes, reads the opcode and the fixed header fields, and leaves the read cursor
 * _msgPtr where any attribute data starts. Callers then read name/value pairs through
 * hasMoreAttrib, getNextAttribName and getNextAttribValue, which share and advance that cursor.
 * Role query replies, acknowledgements and GET responses return early from parseCmd with their own
 * fields set instead of an attribute list.
 */
package com.torreren.bayprocessor.slee.httpra;

import com.torreren.bayprocessor.slee.ccmproxy.Utilities;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

//////////////////////////////////////////////////////////////////////////////
// use by HttpRA to parse events  from Http Server
/////////////////////////////////////////////////////////////////////////////

class HttpMsg {
   public static short   SUBMIT_STYLESHEETS    = 1;
   public static short   DELETE_STYLESHEETS    = 2;
   public static short   SUBMIT_STATIC_FILES   = 3;
   public static short   DELETE_STATIC_FILES   = 4;
   public static short   SUBMIT_XML            = 5;
   public static short   REDIRECT_URL          = 6;
   public static short   HTTP_SERVER_ROLE_QUERY_MSG = 7;
   public static short   SUBMIT_DATA           = 8;
   public static short   SESSION_COMPLETE      = 9;
   public static short   HTTP_GET              = 10;
   public static short   HTTP_GET_RESPONSE     = 11; 

   /**
    * Stays null for a role query reply, because that branch returns before the session id is read.
    */
   String sessionId = null;
   int    messageType = -1;
   String  msgStr = "";

   /**
    * Read from the header for logging only; attribute iteration stops when the cursor reaches the
    * end of the buffer, not after this count.
    */
   int numOfAttribs = 0;
   int opcode = 0;
   int httpServerId;
   int role;
   boolean ack_ret_code;
   
   byte[]  cmd = null;
   String  msg = null;
   /**
    * Byte offset of the next field to read in cmd; parseCmd and both attribute readers advance it.
    */
   int _msgPtr = 0;

   /**
    * Stay 0 and null unless a GET response reports success and carries bytes past offset 12.
    */
   int    getMsgRespLen = 0;
   String getMsgResponse = null;
   
   TraceService traceService = null;

   HttpMsg()
   {
   traceService = (TraceService)BaseContext.getTraceService(); 
        if(0 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() +"HttpMsg()", "Entering... HttpMsg()");
        }
   }

   public int getOpcode()
   {
	return opcode;
   }

   public void parseCmd(byte[] cmd_bytes)
   {
	int length;
	
	msg = new String(cmd_bytes);

	// The parser reads from its own copy of the bytes, so later changes to the caller's array do
	// not affect the attribute reads.
	cmd = new byte[cmd_bytes.length];

	for (int i = 0; i < cmd_bytes.length; i++) {
		cmd[i] = cmd_bytes[i];
	}

       	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
                traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "parseCmd()", "Entering... parseCmd() cmdStr is "+ msg);
        	}

	_msgPtr = 0;
	length = 4;
	// Every message starts with a 4-byte opcode at offset 0, which is compared against the
	// HttpEventTypeDef codes below.
	opcode = (int)(Utilities.convertToInt(cmd,_msgPtr,length));

	_msgPtr = 4;
	length = 4;
        // role query reply: server id followed by role, no session id
        if(opcode == HttpEventTypeDef.ROLE_QUERY_REPLY)
        {
        // For a role reply, bytes 4-7 hold the server id and bytes 8-11 the role; there is no
        // session id.
        httpServerId = (int)(Utilities.convertToInt(cmd, _msgPtr, length));
        _msgPtr = 8;
        length = 4;
        role = (int)(Utilities.convertToInt(cmd, _msgPtr, length));
        return;
        }

        // Other messages carry a numeric session id in bytes 4-7, kept as its decimal text, so a
        // value of 42 becomes "42".
        sessionId = "" + (int)(Utilities.convertToInt(cmd,_msgPtr ,length));

	_msgPtr = 8;
	length = 4;

        if(opcode == HttpEventTypeDef.ACKNOWLEDGEMENT)
        {
        int ack_ret_code_int = (int)(Utilities.convertToInt(cmd, _msgPtr, length));
        // Only a code of exactly 1 counts as success; any other value yields false.
        if(ack_ret_code_int==1) ack_ret_code = true;
        else ack_ret_code = false;
         _msgPtr = 8;
        length = 4;
         return;
        }
        if(opcode == HttpEventTypeDef.HTTP_GET_RESPONSE){
	  int ack_ret_code_int = (int)(Utilities.convertToInt(cmd, _msgPtr, length));
	  if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName()+"parseCmd()", "HTTP_GET_RESPONSE: SessionId: "+sessionId+" Status: "+ack_ret_code_int);
	  }
	  if(ack_ret_code_int==1) 
		ack_ret_code = true;
	  else ack_ret_code = false;
	  _msgPtr = 12;
	  length = 4;
	  // With a successful status and a buffer longer than 12 bytes, bytes 12-15 give the response
	  // length N and bytes 16 to 16+N-1 the response text, so a 5-byte response ends at offset 21.
	  if(ack_ret_code && (cmd_bytes.length>_msgPtr)) {
  		 getMsgRespLen = (int)(Utilities.convertToInt(cmd, _msgPtr, length));
		_msgPtr = 16;
		length = getMsgRespLen;
		getMsgResponse = (String)(Utilities.convertToString(cmd, _msgPtr, length));
		_msgPtr = _msgPtr + getMsgRespLen;
	  }
	  return;
        }
         // Remaining opcodes use bytes 8-11 as the attribute count, and attribute data begins at
         // offset 12.
         numOfAttribs = (int)(Utilities.convertToInt(cmd,_msgPtr ,length));
          _msgPtr = 12;
        	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
                traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "parseCmd()", " opcode is "+" "+opcode+"sessionId is "+sessionId+"numOfAttribs is "+numOfAttribs);
       	}
   }

   //returns true if there are more attribs in the message
   public boolean hasMoreAttrib()
   {
        	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
                traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "hasMoreAttrib()", "Entering... hasMoreAttrib() ");
        	}
        // Attributes remain while the cursor is short of the buffer length; each name must be read
        // before its value to keep the cursor aligned.
        if (_msgPtr  < cmd.length) return true;
        return false;
   }

   //get the next attrib name in the message
   public String getNextAttribName()
   {
   
     	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
    		traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "getNextAttribName()", "Entering... getNextAttribName() ");
    	}

    String attribNameStr;
    int length = 4;

    // Each name is a 4-byte length followed by that many bytes, so a name of length 3 moves the
    // cursor forward by 7.
    int attribNameLen = (int)(Utilities.convertToInt(cmd,_msgPtr,length));
    _msgPtr = _msgPtr+4;

    attribNameStr = (String)(Utilities.convertToString(cmd, _msgPtr, attribNameLen));
    _msgPtr = _msgPtr+attribNameLen;

   	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
    		traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "getNextAttribName()", "Exitting... getNextAttribName() attribName is "+attribNameStr);
       		}
 
    return attribNameStr;
   }

   //get the next attrib value in the message
   public byte[] getNextAttribValue()
   {
   
     	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
    		traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "getNextAttribValue()", "Entering... getNextAttribValue() ");
    	}

    byte[] byteValue;
    int length = 4;

    // Values use the same length-prefixed layout as names but are returned as raw bytes.
    int attribValueLen = (int)(Utilities.convertToInt(cmd,_msgPtr,length));
    _msgPtr = _msgPtr+4;

    byteValue = (byte[])(Utilities.convertToByteArray(cmd, _msgPtr, attribValueLen));
    _msgPtr = _msgPtr+attribValueLen;

   	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
    		traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "getNextAttribValue()", "Exitting... getNextAttribValue() attribValue is "+byteValue);
       		}
 
    return byteValue;
   }

   public String getSessionId()
   {
    	if (0 >= TraceServiceImpl.getCurrentLevel()) { 
        traceService.trace(0, -1, "HttpMsg.java", Thread.currentThread().getName() + "getSessionId()", "Entering... getSessionId() ");
   	}

    return sessionId;
   }

   String getHttpServerId()
   {
   // Returned as decimal text; it is "0" unless a role query reply has been parsed.
   return ""+httpServerId;
   }

   int getRole()
   {
   return role;
   }

   boolean getAckRetCode()
   {
   return ack_ret_code;
   }

   public String getMessageString()
   {
    return msg;
   }

   public int getGetMsgResponseLen()
   {
    return getMsgRespLen;
   }

   public String getGetMsgResponse()
   {
    return getMsgResponse;
   }
}
