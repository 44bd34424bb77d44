/*
 * Holds named DataSources in a static map, where attach replaces any entry under the same name.
 * newConnection opens a connection with auto-commit off, so committing is left to the caller; an
 * unknown name throws DBException.
 */
package com.lansavel.db;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 数据源挂载插件
 * 
 *
 */
public class DataSourceAccess {

	/**
	 * 所有数据源
	 */
	private static Map<String, DataSource> datasourceMap = new HashMap<String, DataSource>();

	/**
	 * 挂载数据源
	 * 
	 * @param name
	 * @param datasource
	 */
	public static void attach(String name, DataSource datasource) {
		datasourceMap.put(name, datasource);
	}

	/**
	 * 打开连结
	 * 
	 * @param name
	 * @return
	 */
	public static Connection newConnection(String name) {
		DataSource datasource = datasourceMap.get(name);
		if (datasource == null) {
			throw new DBException("数据源未定义");
		}
		try {
			Connection connection = datasource.getConnection();
			connection.setAutoCommit(false);
			return connection;
		} catch (Exception e) {
			throw new DBException(e);
		}
	}


}
