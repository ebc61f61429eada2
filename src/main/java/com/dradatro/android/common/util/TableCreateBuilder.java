/*
 * Collects column definitions in call order and joins them in build() into one statement guarded
 * by IF NOT EXISTS. Every addColumn variant ends in the five-argument one, except the name-only
 * form, which stores the bare name. Names, types and defaults are pasted in as given, with no
 * quoting or escaping.
 */
package com.dradatro.android.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the CREATE TABLE statement of a table, one column after another.
 */
public class TableCreateBuilder
{
	private final String table;
	/**
	 * Each entry is one finished column definition, kept in the order it was added.
	 */
	private final List<String> columns = new ArrayList<String>();

	public TableCreateBuilder(String table)
	{
		this.table = table;
	}

	/**
	 * A column without a declared type.
	 */
	public TableCreateBuilder addColumn(String name)
	{
		columns.add(name);
		return this;
	}

	public TableCreateBuilder addColumn(String name, String type)
	{
		return addColumn(name, type, false, false, null);
	}

	/**
	 * The default value is written as it is given: numbers and SQL words go in unquoted.
	 */
	public TableCreateBuilder addColumn(String name, String type, boolean primaryKey, boolean autoIncrement, String defaultValue)
	{
		StringBuilder column = new StringBuilder(name);
		// A null type leaves the column untyped, which is what addColumnWithDefault(name,
		// defaultValue) relies on.
		if (type != null)
		{
			column.append(' ').append(type);
		}
		if (primaryKey)
		{
			column.append(" PRIMARY KEY");
		}
		if (autoIncrement)
		{
			column.append(" AUTOINCREMENT");
		}
		if (defaultValue != null)
		{
			// For example, addColumn("id", "INTEGER", true, true, null) yields "id INTEGER PRIMARY
			// KEY AUTOINCREMENT".
			column.append(" DEFAULT ").append(defaultValue);
		}
		columns.add(column.toString());
		return this;
	}

	public TableCreateBuilder addKeyColumn(String name, String type, boolean primaryKey, boolean autoIncrement, String defaultValue)
	{
		return addColumn(name, type, primaryKey, autoIncrement, defaultValue);
	}

	public TableCreateBuilder addColumnWithDefault(String name, String defaultValue)
	{
		return addColumn(name, null, false, false, defaultValue);
	}

	public TableCreateBuilder addColumnWithDefault(String name, String type, String defaultValue)
	{
		return addColumn(name, type, false, false, defaultValue);
	}

	public String build()
	{
		StringBuilder statement = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		for (int i = 0; i < columns.size(); i++)
		{
			// A comma goes before every entry but the first; table runs with columns id and name
			// gives "CREATE TABLE IF NOT EXISTS runs (id, name);".
			statement.append(i == 0 ? "" : ", ").append(columns.get(i));
		}
		return statement.append(");").toString();
	}
}
