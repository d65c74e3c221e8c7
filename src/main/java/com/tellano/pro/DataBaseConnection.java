/*
 * Looks up tenant data through a read connection that TenantAccessManager hands out, and exposes
 * it through one shared, lazily created instance. getContainerId loads the MySQL JDBC driver
 * class, prepares a statement on the ODBCAccess, binds the parameters, runs Select and reads the
 * first row. It then disconnects in a finally block. Failures at any step yield null rather than
 * an exception.
 */
package com.tellano.pro;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DataBaseConnection {

	LoggerI log = Log5jImp.getInstance();
	
	private static DataBaseConnection instance = null;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized DataBaseConnection getInstance()
	{
		if( instance == null )
		{	
			instance = new DataBaseConnection();
		}
		return instance;
	}
		
	
	public Profile loadProfile() {
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
	
			return null;
		}

		String query = null;
		
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(-1, TenantAccessManager.READ_CONNECTION );
		if( odbcAccess == null )
			return null;

		try {
		
			query = "  ";
 			
			odbcAccess.CreatePrepareStatement(query);
        	        	
			ResultSet resultSet = odbcAccess.Select();

			while(resultSet.next()) {
				
			}

		} catch (SQLException e) {
			return null;
		} finally
		{
        	odbcAccess.Disconnect();
		}
		
		return null;
	}

	/**
	 * Returns contentid from the first row in the tenant whose id, socialitemid or parentId equals
	 * socialitemid. It returns null when the driver class is missing, no connection is available,
	 * the query throws, or no row matches.
	 */
	public String getContainerId(String socialitemid, long tenantid) {
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("GetContainerId %s tenantid %s", socialitemid, tenantid);
		log.debug("");
		
		ResultSet resultSet;
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
	
			return null;
		}

		String query = null;
		
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(-1, TenantAccessManager.READ_CONNECTION );
		if( odbcAccess == null )
			return null;

		try {
		
			query = " SELECT contentid FROM SCIM.socialitems WHERE tenantid = ? AND (id = ? OR socialitemid = ? OR parentId = ?) ";

			odbcAccess.CreatePrepareStatement(query);
        	
			// Parameter 1 is the tenant and 2 to 4 repeat the same id, one for each OR alternative
			// in the query.
			odbcAccess.SetField( 1, tenantid );
			odbcAccess.SetField( 2, socialitemid );
			odbcAccess.SetField( 3, socialitemid );
			odbcAccess.SetField( 4, socialitemid );
        	        	
			resultSet = odbcAccess.Select();

			// Only the first matching row is read, so with several matches the database's row
			// order decides the result.
			if(resultSet.next()) {
				
				return resultSet.getString("contentid");
			}

		} catch (SQLException e) {
			log.exception(e, "Exception getContainerId");
			return null;
		} finally
		{
        	// Runs even after the return inside the try, so an obtained connection is released on
        	// every path.
        	odbcAccess.Disconnect();
		}
		
		return null;
	}

}
