/*
 * Object stream whose deserialized classes can be resolved through a class loader chosen by the
 * caller. setClassLoader must be called before objects are read for the loader to apply; while it
 * is null, ObjectInputStream's default resolution is used.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class MessageObjectInputStream extends ObjectInputStream  {

	/**
	 * Null means resolveClass falls back to the superclass behaviour.
	 */
	private ClassLoader loader = null;
	private TraceService ts = BaseContext.getTraceService();

	protected MessageObjectInputStream() throws IOException, SecurityException {
		super();
	}

	public MessageObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.loader = classLoader;
	}

	public ClassLoader getClassLoader() {
		return this.loader;
	}

	public Class resolveClass(ObjectStreamClass desc) 
						throws IOException, ClassNotFoundException {
		ts.trace(0, 0, "MessageObjectInputStream.java", "resolveClass","IN: Resolve Class Starts.");
		
		if(this.loader == null) {
			ts.trace(0, 0, "MessageObjectInputStream.java", "resolveClass", 
				"ClassLoader is null. Calling super class's resolveClass() method.");
			return super.resolveClass(desc);
		}

		ts.trace(0, 0, "MessageObjectInputStream.java", "resolveClass","Using ClassLoader: " + this.loader.getClass().getName());

		// The lookup uses the class name recorded in the stream, and false loads the class without
		// running its static initializers; a name the loader cannot find raises
		// ClassNotFoundException.
		return Class.forName(desc.getName(), false, loader);
	}

}//end of class
