package com.re.common;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the tenant connection manager of the maker's common library, which cannot be had:
 * every tenant reaches the one database named by the system properties db.url, db.user and
 * db.password, which default to the MariaDB of this machine.
 */
public class TenantAccessManager {

	public static final int READ_CONNECTION = 0;

	private static final TenantAccessManager instance = new TenantAccessManager();

	public static TenantAccessManager getInstance()
	{
		return instance;
	}

	/**
	 * A connected access object, or null when the database can't be reached.
	 */
	public ODBCAccess getODBCAccess(long tenantId, int connectionType)
	{
		try {
			return new ODBCAccess(DriverManager.getConnection(
					System.getProperty("db.url", "jdbc:mysql://localhost:3306/SCIM?allowLoadLocalInfile=true"),
					System.getProperty("db.user", "scim"), System.getProperty("db.password", "scim")));
		} catch (SQLException e) {
			return null;
		}
	}
}
