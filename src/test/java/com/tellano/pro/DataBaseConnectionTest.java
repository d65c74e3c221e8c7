/*
 * Checks that DataBaseConnection.getContainerId maps any of a social item's three keys to its
 * content id, within one tenant only. Rows are seeded through the static sql helper, which
 * TellaNoUtilityTest also imports. The helper opens a connection for each statement and
 * disconnects in finally, so calls share no state.
 */
package com.tellano.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataBaseConnectionTest {

	@Test
	public void getContainerIdFindsTheContentIdOfTheTenantsItemByAnyOfItsKeys() throws SQLException
	{
		// Clearing both tenants first makes the test rerunnable and leaves tenant 42 with no rows.
		sql("DELETE FROM socialitems WHERE tenantid IN (41, 42)");
		sql("INSERT INTO socialitems VALUES (41, ?, ?, ?, ?)", "item-1", "social-1", "parent-1", "content-1");

		assertEquals("content-1", DataBaseConnection.getInstance().getContainerId("social-1", 41));
		assertEquals("content-1", DataBaseConnection.getInstance().getContainerId("item-1", 41));
		assertEquals("content-1", DataBaseConnection.getInstance().getContainerId("parent-1", 41));
		// The same key under another tenant finds nothing, so lookups are scoped by tenant.
		assertNull(DataBaseConnection.getInstance().getContainerId("social-1", 42));
	}

	/** Runs a statement on the library's database; a SELECT gives its rows, each as "a|b|c". */
	static List<String> sql(String statement, String... values) throws SQLException
	{
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(-1, TenantAccessManager.READ_CONNECTION);
		List<String> rows = new ArrayList<String>();
		try {
			odbcAccess.CreatePrepareStatement(statement);
			for (int i = 0; i < values.length; i++) {
				odbcAccess.SetField(i + 1, values[i]);
			}
			// The check is case-sensitive: a lowercase "select" would run as an update and give an
			// empty list.
			if (!statement.startsWith("SELECT")) {
				odbcAccess.InsertUpdate();
				return rows;
			}
			ResultSet resultSet = odbcAccess.Select();
			while (resultSet.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
					row.add(resultSet.getString(i));
				}
				// Columns "a", "b" and a null give "a|b|null", since String.join writes null as
				// text.
				rows.add(String.join("|", row));
			}
			return rows;
		} finally {
			odbcAccess.Disconnect();
		}
	}
}
