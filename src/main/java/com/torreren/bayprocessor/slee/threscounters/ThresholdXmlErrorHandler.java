/*
 * Reports SAX parse problems through the trace service. Warnings are only traced. Errors and fatal
 * errors are traced and then rethrown as a SAXException that carries the same location text, which
 * stops the parse. Each trace is written at level 5 and only when the current level is 5 or lower.
 */
package com.torreren.bayprocessor.slee.threscounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ThresholdXmlErrorHandler implements ErrorHandler
{

    public ThresholdXmlErrorHandler()
    {
        if(TraceServiceImpl.getCurrentLevel() <=0)
            mTraceService.trace(0,-1,"ThresholdMgr.java", " ThresholdXmlErrorHandler() : "," Entering");
        if(TraceServiceImpl.getCurrentLevel() <=0)
            mTraceService.trace(0,-1,"ThresholdMgr.java", " ThresholdXmlErrorHandler() : "," Exiting");
    }



    private String getParseExceptionInfo(SAXParseException spe)
    {
        String systemId = spe.getSystemId();
        if(systemId == null)
            systemId = "null";

        String info = "URI=" + systemId + " Line="+ spe.getLineNumber() + ": " +spe.getMessage();
        return info;
    }


    @Override
    public void warning(SAXParseException spe) throws SAXException
    {
        if(5 >= TraceServiceImpl.getCurrentLevel())
            BaseContext.getTraceService().trace(5, 0, SRC_FILE, "ThresholdXmlErrorHandler.warning()", "Warning : " + getParseExceptionInfo(spe));
    }

    @Override
    public void error(SAXParseException spe) throws SAXException
    {
        if(5 >= TraceServiceImpl.getCurrentLevel())
            BaseContext.getTraceService().trace(5, 0, SRC_FILE, "ThresholdXmlErrorHandler.error() ", "Error : " + getParseExceptionInfo(spe));
        // Because this throws, recoverable errors also end the parse instead of letting it
        // continue.
        throw new SAXException(getParseExceptionInfo(spe));
    }


    @Override
    public void fatalError(SAXParseException spe) throws SAXException
    {
        if(5 >= TraceServiceImpl.getCurrentLevel())
            BaseContext.getTraceService().trace(5, 0, SRC_FILE, "ThresholdXmlErrorHandler.fatalError()", "Fatal Error : " + getParseExceptionInfo(spe));
        throw new SAXException(getParseExceptionInfo(spe));
    }


    private static String SRC_FILE= "ThresholdXmlErrorHandler.java";
    private TraceService mTraceService =  BaseContext.getTraceService();
}
