package com.re.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the database access class of the maker's common library, which cannot be had: one
 * JDBC connection and the prepared statement that was last created on it.
 */
public class ODBCAccess {

	private final Connection connection;
	private PreparedStatement statement;

	public ODBCAccess(Connection connection)
	{
		this.connection = connection;
	}

	public void CreatePrepareStatement(String sql) throws SQLException
	{
		statement = connection.prepareStatement(sql);
	}

	public void SetField(int index, long value) throws SQLException
	{
		statement.setLong(index, value);
	}

	public void SetField(int index, String value) throws SQLException
	{
		statement.setString(index, value);
	}

	public ResultSet Select() throws SQLException
	{
		return statement.executeQuery();
	}

	public int InsertUpdate() throws SQLException
	{
		return statement.executeUpdate();
	}

	public void Disconnect()
	{
		try {
			connection.close();
		} catch (SQLException e) {
			// the connection is given up either way
		}
	}
}
