/*
 * Keeps a list of installed resource adaptor descriptors in step with the RESOURCEADAPTOR rows for
 * one subsystem id and with one subdirectory per adaptor under the adaptor root. initialize stores
 * its collaborators and then rebuilds the list from the database, so it must run before any
 * install, uninstall or lookup. install downloads the jar into a new subdirectory, reads a
 * descriptor through a jar: URL, inserts a row and appends to the list. uninstall stops and shuts
 * down the running adaptors of that exact type and version through the manager, then drops the
 * descriptor, the row and the directory.
 */
package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Vector;

public class ResourceAdaptorDeployer
{
	/**
	 * Joined to adaptor names by plain string concatenation, so it needs a trailing separator:
	 * "/opt/ra/" plus "sms" gives "/opt/ra/sms", while "/opt/ra" would give "/opt/rasms", which
	 * the containment check rejects.
	 */
	private String resourceAdaptorDir;
	/**
	 * Holds ResourceAdaptorDescriptor objects in insertion order, restored rows first and then
	 * installs; both lookups return the first match in this order.
	 */
	private Vector resourceAdaptorDescriptorArr = new Vector();
	private DbAccessService dbAccessService;
	private TraceService traceService;
	/**
	 * Stored as the concrete class, so initialize fails with a ClassCastException for any other
	 * ResourceAdaptorManager implementation.
	 */
	private ResourceAdaptorManagerImpl resourceAdaptorManager;
	/**
	 * Written to the SLEE_ID column and used to filter restore and delete, so each subsystem sees
	 * only its own rows.
	 */
	private int subsysId;
	
	
	public void initialize( DbAccessService _dbAccessService,
					TraceService _traceService,
					ResourceAdaptorManager _resourceAdaptorManager,
					String _resourceAdaptorDir,
					int _subsysId )
	{
		this.dbAccessService = _dbAccessService;
		this.traceService = _traceService;
		this.resourceAdaptorManager = ( ResourceAdaptorManagerImpl )_resourceAdaptorManager;
		this.resourceAdaptorDir = _resourceAdaptorDir;
		this.subsysId = _subsysId;

		// Runs last because restoring reads dbAccessService, traceService and subsysId, which are
		// set above.
		restoreResourceAdaptors();
	} //initialize

	
	public ResourceAdaptorDescriptor install( URL url, String resourceAdaptorName )
		throws ResourceAdaptorDeploymentException
	{
		boolean operationSuccessfull = true;
		// Read before downloading so the finally block never removes a directory that existed
		// before this call.
		boolean pathExisted = new File( resourceAdaptorDir + resourceAdaptorName ).exists();
		ResourceAdaptorDescriptor resourceAdaptorDescriptor = null;

		try
		{
			String jarFileName = downloadResourceAdaptor( url, resourceAdaptorName );
			// With dir "/opt/ra/", name "sms" and jar name "/sms.jar", this gives
			// "jar:file:/opt/ra/sms/sms.jar!/"; the jar name already begins with a slash.
			String localURL = "jar:file:" + resourceAdaptorDir + resourceAdaptorName + jarFileName + "!/";
			resourceAdaptorDescriptor = new ResourceAdaptorDescriptor();
			resourceAdaptorDescriptor.initialize( localURL );
			resourceAdaptorDescriptor.setResourceAdaptorName( resourceAdaptorName );
			// The row is written only after the descriptor has been read from the jar; if the
			// insert throws, the descriptor is never listed and the new directory is removed.
			insertResourceAdaptorData( resourceAdaptorDescriptor.getResourceAdaptorType(), 
				resourceAdaptorDescriptor.getResourceAdaptorMajorVersion(), 
				resourceAdaptorDescriptor.getResourceAdaptorMinorVersion(), 
				resourceAdaptorName,
				url.toString(),
				localURL,
				this.subsysId );
			// Appended last, so the list holds only adaptors whose download, parse and insert all
			// succeeded.
			resourceAdaptorDescriptorArr.add( resourceAdaptorDescriptor );
			operationSuccessfull = true;
		}
		catch ( ResourceAdaptorDeploymentException e )
		{
			e.printStackTrace();
			operationSuccessfull = false;
			// Deployment exceptions pass through unchanged; any other exception is wrapped below,
			// keeping only its message.
			throw e;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			operationSuccessfull = false;
			throw new ResourceAdaptorDeploymentException( e.getMessage() );
		}
		finally
		{
			// Cleanup needs both a failure and a directory that did not exist beforehand.
			if ( ! operationSuccessfull && ! pathExisted )
			{
				cleanupOnResourceAdaptorInstallationFailure( resourceAdaptorName );
			} //if
		} //finally

		return resourceAdaptorDescriptor;
	} //install

	
	public void uninstall( int resourceAdaptorType, int resourceAdaptorMajorVersion, int resourceAdaptorMinorVersion )
		throws UnrecognisedResourceAdaptorTypeException, DbException
	{
		// The manager may return null when nothing of this type is running; that case skips
		// straight to removal.
		ResourceAdaptorSLEEInterface[] resAdptArr = resourceAdaptorManager.getResourceAdaptorsByType( resourceAdaptorType, resourceAdaptorMajorVersion, resourceAdaptorMinorVersion );

		if ( resAdptArr != null )
		{
			for ( int i = 0; i < resAdptArr.length; i++ )
			{
				int resAdptHashVal = resAdptArr[ i ].getResourceAdaptorID().getResourceAdaptorHashValue();

				// A failure to stop or shut down one adaptor is printed and skipped, so the
				// remaining adaptors are still processed and the uninstall goes on.
				try
				{
					resourceAdaptorManager.stopResourceAdaptor( resAdptHashVal );
					resourceAdaptorManager.shutdownResourceAdaptor( resAdptHashVal );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			} //for
		} //if

		// With no exact match this throws before the list, table or directory are touched,
		// although the matching running adaptors have already been stopped above.
		ResourceAdaptorDescriptor resAdptDescriptor = getResourceAdaptorDescriptor( resourceAdaptorType, resourceAdaptorMajorVersion, resourceAdaptorMinorVersion );
		resourceAdaptorDescriptorArr.remove( resAdptDescriptor );

		try
		{
			// Any database failure is rethrown as DbException; by then the descriptor is already
			// off the list and the directory is left in place.
			deleteResourceAdaptorData( resourceAdaptorType, resourceAdaptorMajorVersion, resourceAdaptorMinorVersion, this.subsysId );
		}
		catch ( Exception e )
		{
			throw new DbException( e.getMessage() );	
		}

		deleteResourceAdaptorSubDirectory( resAdptDescriptor.getResourceAdaptorName() );
	} //uninstall
	
	
	/**
	 * Matches type, major and minor version exactly and returns the first hit; at trace level 0 or
	 * lower, each non-matching entry is traced.
	 */
	public ResourceAdaptorDescriptor getResourceAdaptorDescriptor( int resourceAdaptorType, int resourceAdaptorMajorVersion, int resourceAdaptorMinorVersion )
		throws UnrecognisedResourceAdaptorTypeException
	{
		if ( resourceAdaptorDescriptorArr.size() > 0 )
		{
			for ( int i = 0; i < resourceAdaptorDescriptorArr.size(); i++ )
			{
				ResourceAdaptorDescriptor resourceAdaptorDescriptor = ( ResourceAdaptorDescriptor ) resourceAdaptorDescriptorArr.get( i );

				if ( resourceAdaptorDescriptor.getResourceAdaptorType() == resourceAdaptorType && 
					resourceAdaptorDescriptor.getResourceAdaptorMajorVersion() == resourceAdaptorMajorVersion && 
			 		resourceAdaptorDescriptor.getResourceAdaptorMinorVersion() == resourceAdaptorMinorVersion )
				{
					return resourceAdaptorDescriptor;
				} //if

				if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace( 0, 0, "ResourceAdaptorDeployer", "getResourceAdaptorDescriptor()", "Asked Values: " + resourceAdaptorType + ":" + resourceAdaptorMajorVersion + ":" + resourceAdaptorMinorVersion + " Searched Value : " + resourceAdaptorDescriptor.getResourceAdaptorType() + ":" + resourceAdaptorDescriptor.getResourceAdaptorMajorVersion() + ":" + resourceAdaptorDescriptor.getResourceAdaptorMinorVersion() );
			} //for
		} //if
		
		// Reached when the list is empty or no entry matches.
		throw new UnrecognisedResourceAdaptorTypeException( "ResourceAdaptor Type not installed" );
	} //getResourceAdaptorDescriptor


	/**
	 * Type must be equal, but version compatibility is left to the descriptor's supportsVersion,
	 * so one descriptor can answer several requested versions.
	 */
	public ResourceAdaptorDescriptor getSupportedResourceAdaptorDescriptor( int resourceAdaptorType, int resourceAdaptorMajorVersion, int resourceAdaptorMinorVersion )
			throws UnrecognisedResourceAdaptorTypeException
	{
		if ( resourceAdaptorDescriptorArr.size() > 0 )
		{
			for ( int i = 0; i < resourceAdaptorDescriptorArr.size(); i++ )
			{
				ResourceAdaptorDescriptor resourceAdaptorDescriptor = ( ResourceAdaptorDescriptor ) resourceAdaptorDescriptorArr.get( i );

				if ( resourceAdaptorDescriptor.getResourceAdaptorType() == resourceAdaptorType &&
						resourceAdaptorDescriptor.supportsVersion(resourceAdaptorMajorVersion,
								resourceAdaptorMinorVersion))
				{
					return resourceAdaptorDescriptor;
				} //if

				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace( 0, 0, "ResourceAdaptorDeployer", "getResourceAdaptorDescriptor()", "Asked Values: " + resourceAdaptorType + ":" + resourceAdaptorMajorVersion + ":" + resourceAdaptorMinorVersion + " Searched Value : " + resourceAdaptorDescriptor.getResourceAdaptorType() + ":" + resourceAdaptorDescriptor.getResourceAdaptorMajorVersion() + ":" + resourceAdaptorDescriptor.getResourceAdaptorMinorVersion() );
			} //for
		} //if

		throw new UnrecognisedResourceAdaptorTypeException( "ResourceAdaptor Type not installed" );
	} //getSupportedResourceAdaptorDescriptor

	
	private void restoreResourceAdaptors()
	{
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace( 0, 0, "ResourceAdaptorDeployer", "restoreResourceAdaptors()", "Restoring ResourceAdaptors After SLEE Restart ..." );
		ResultSet resultSet = null;

		try	
		{
			// The int subsystem id is concatenated straight into the query.
			resultSet = dbAccessService.executeQuery( "SELECT * FROM RESOURCEADAPTOR WHERE SLEE_ID = " + subsysId );

			// A failing row is traced and skipped, so the other rows still load; a failure of the
			// query itself leaves the list holding whatever rows were read before it.
			while ( resultSet.next() )
			{
				try
				{
					String localURL = resultSet.getString( "RESOURCEADAPTOR_LOCAL_URL" );
					String resourceAdaptorName = resultSet.getString( "RESOURCEADAPTOR_NAME" );
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace( 0, 0, "ResourceAdaptorDeployer", "restoreResourceAdaptors", "About to Restore ResourceAdaptors with Local URL =" + localURL + " and ResourceAdaptor Name =" + resourceAdaptorName );
					ResourceAdaptorDescriptor resourceAdaptorDescriptor = new ResourceAdaptorDescriptor();
					resourceAdaptorDescriptor.initialize( localURL );
					resourceAdaptorDescriptor.setResourceAdaptorName( resourceAdaptorName );
					resourceAdaptorDescriptorArr.add( resourceAdaptorDescriptor );
				}
				catch ( Exception e )
				{
					if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace( 0, 0, "ResourceAdaptorDeployer", "restoreResourceAdaptors", "ResourceAdaptor Restoration Failure" );
				} //catch
			} //while
		} 
		catch ( Exception e ) 
		{
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace( 0, 0, "ResourceAdaptorDeployer", "restoreResourceAdaptors", "Database ResourceAdaptors Fetch Error" );
		}
		finally
		{
			// Released in every case once the query has returned a result set.
			if (resultSet != null) this.dbAccessService.releaseResultSet(resultSet);
		}

		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace( 0, 0, "ResourceAdaptorDeployer", "restoreResourceAdaptors()", "restore ResourceAdaptors OUT" );
	} //restoreResourceAdaptors


	/**
	 * Validates the name, requires the directory to be new, creates it and then copies the jar;
	 * the returned file name keeps its leading slash.
	 */
	private String downloadResourceAdaptor( URL url, String resourceAdaptorName )
		throws ResourceAdaptorDeploymentException
	{
		String jarFileName = null;
		
		// Rejects names that resolve outside the root or to the root itself, such as "../x" or "".
		if ( ! isInsideResourceAdaptorDir( resourceAdaptorName ) )
		{
			throw new ResourceAdaptorDeploymentException( "INVALID RESOURCEADAPTOR NAME::" + resourceAdaptorName );
		} //if

		File path = new File( resourceAdaptorDir + resourceAdaptorName );

		if ( path.exists() )
		{
			throw new ResourceAdaptorDeploymentException( "DATA INCOSISTENCY::THE PATH " + resourceAdaptorDir + resourceAdaptorName + " ALREADY EXISTS" );
		} //if

		// mkdirs also creates a missing root, so a false result here means the directory could not
		// be created.
		boolean success = path.mkdirs();
		
		if ( ! success )
		{
			throw new ResourceAdaptorDeploymentException( "INSUFFICIENT WRITE PRIVILEGES::COULD NOT CREATE THE DIRECTORY " + resourceAdaptorDir + resourceAdaptorName );
		} //if

		try 
		{
			String urlFileName = url.getFile();
			// For "/repo/sms.jar" this yields "/sms.jar"; a file part with no slash makes
			// substring(-1) throw, which the catch below reports as an invalid path.
			jarFileName = urlFileName.substring( urlFileName.lastIndexOf( "/" ) );
			BufferedOutputStream buffOutputStream = new BufferedOutputStream( new FileOutputStream( path + jarFileName ) );
			BufferedInputStream buffInputStream = new BufferedInputStream( url.openStream() );
			int inputByte;

			// Copies one byte at a time; the buffered streams keep this from being one system call
			// per byte.
			while ( ( inputByte = buffInputStream.read() ) != -1 )
			{
				buffOutputStream.write( inputByte );
			} //while

			buffInputStream.close();
			buffOutputStream.close();
		} //try 
		catch ( Exception e ) 
		{
			// Any download or write error surfaces with this message; the directory created above
			// stays until install's finally block removes it.
			throw new ResourceAdaptorDeploymentException( url.toString() + " IS NOT A VALID PATH OR FILE NAME" );
		} //catch
			
		return jarFileName;
	} //downloadResourceAdaptor

	
	private void cleanupOnResourceAdaptorInstallationFailure( String resourceAdaptorName )
	{
		deleteResourceAdaptorSubDirectory( resourceAdaptorName );
	} //cleanupOnResourceAdaptorInstallationFailure


	/**
	 * Removes only the entries directly inside the directory and then the directory itself; it
	 * does not walk nested folders, and the results of delete are not checked.
	 */
	private void deleteResourceAdaptorSubDirectory( String resourceAdaptorName )
	{
		// Printed to standard output only at trace level -1 or lower.
		if (-1 >= TraceServiceImpl.getCurrentLevel())
		System.out.println( "Inside cleanupOnResourceAdaptorInstallationFailure" );

		// Same containment check as the download, so uninstall and cleanup cannot delete outside
		// the root or the root itself.
		if ( ! isInsideResourceAdaptorDir( resourceAdaptorName ) )
		{
			return;
		} //if

		try
		{
			File path = new File( resourceAdaptorDir + resourceAdaptorName );

			if ( path.exists() )
			{
				// If the path is a plain file, listFiles returns null and the resulting exception
				// is caught and printed below.
				File[] fileArray = path.listFiles(); 

				for ( int i=0; i < fileArray.length; i++ )
				{
					fileArray[i].delete();
				} //for
				
				path.delete();
			} //if
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	} //deleteResourceAdaptorSubDirectory


	// Checks that the adaptor sub directory resolves to a location below the adaptor directory
	private boolean isInsideResourceAdaptorDir( String resourceAdaptorName )
	{
		// Canonical paths resolve ".." and symbolic links before comparing: with root "/opt/ra/",
		// the name "../etc" resolves to "/opt/etc" and fails.
		try
		{
			String base = new File( ( resourceAdaptorDir == null || resourceAdaptorDir.length() == 0 ) ? "." : resourceAdaptorDir ).getCanonicalPath();
			String target = new File( resourceAdaptorDir + resourceAdaptorName ).getCanonicalPath();
			// Adding the separator keeps a sibling such as "/opt/ra2" from passing as inside
			// "/opt/ra".
			String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
			// The length test rejects a target equal to the root, as an empty name would produce.
			return target.startsWith( prefix ) && target.length() > prefix.length();
		}
		catch ( IOException e )
		{
			// A path that cannot be made canonical is treated as outside.
			return false;
		}
	} //isInsideResourceAdaptorDir


	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSqlLiteral( String value )
	{
		// "O'Brien" becomes "O''Brien"; null stays null and would then be concatenated as the text
		// null inside the quotes.
		return ( value == null ) ? null : value.replace( "'", "''" );
	} //escapeSqlLiteral


	/**
	 * Positional INSERT, so the values must follow the table's column order: type, major, minor,
	 * name, install URL, local URL, a timestamp from the database's sysdate, then SLEE id.
	 */
	private void insertResourceAdaptorData( int resourceAdaptorType, int resourceAdaptorMajorVer, int resourceAdaptorMinorVer,  
												String resourceAdaptorName, String installationURL, String localURL, int sleeID )
		throws DbException, ResourceNotAvailableException 
	{
		String insertStmt = "INSERT INTO RESOURCEADAPTOR VALUES(" 
			+ resourceAdaptorType + ","
			+ resourceAdaptorMajorVer + ","
			+ resourceAdaptorMinorVer + ","
			+ "'" + escapeSqlLiteral( resourceAdaptorName ) + "',"
			+ "'" + escapeSqlLiteral( installationURL ) + "',"
			+ "'" + escapeSqlLiteral( localURL ) + "',sysdate,"
			+ sleeID + ")";

		// Printed to standard output only at trace level -1 or lower.
		if (-1 >= TraceServiceImpl.getCurrentLevel())
		System.out.println( "STRING =" + insertStmt );

		// Any DbException or ResourceNotAvailableException reaches install, which wraps it as a
		// deployment failure.
		dbAccessService.executeUpdate( insertStmt );
	} //insertResourceAdaptorData


	private void deleteResourceAdaptorData( int resourceAdaptorType, int resourceAdaptorMajorVer, int resourceAdaptorMinorVer, int sleeID ) 
		throws DbException, ResourceNotAvailableException
	{
		// Only int values are joined here, so no quoting is needed; the SLEE_ID term limits the
		// delete to this subsystem's row.
		String deleteStmt = "DELETE FROM RESOURCEADAPTOR WHERE RESOURCEADAPTOR_TYPE=" + resourceAdaptorType
			+ " AND RESOURCEADAPTOR_MAJOR_VERSION=" + resourceAdaptorMajorVer 
			+ " AND RESOURCEADAPTOR_MINOR_VERSION=" + resourceAdaptorMinorVer
			+ " AND SLEE_ID=" + sleeID;
					

		if (-1 >= TraceServiceImpl.getCurrentLevel())
		System.out.println( "STRING =" + deleteStmt );

		// The same executeUpdate path as the insert; uninstall rewraps whatever it throws as
		// DbException.
		dbAccessService.executeUpdate( deleteStmt );
	} //deleteResourceAdaptorData
} //class
