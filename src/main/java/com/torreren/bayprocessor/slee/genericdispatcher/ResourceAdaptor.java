package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.OperationInvalidException;
import com.torreren.bayprocessor.slee.common.SessionAlreadyExistsException;

/**
 * A duplicate session key is rejected with SessionAlreadyExistsException rather than returning the
 * existing session; destroying may fail with OperationInvalidException.
 */
public interface ResourceAdaptor {
/**
		*	This is a method which is used to create a new session.
		*	If there is already a session existing with the key which is sent
		* through as an argument to this method, then it will throw
		* session already exists exception.
		*/
		public Session createSession(String sessionKey, ServiceExecutionController newServiceExecutionController) throws SessionAlreadyExistsException;
/**
		*	This is a method which is used to destroy an existing session.
		*/
		

		public void destroySession(Session existingSession) throws OperationInvalidException ;

}
