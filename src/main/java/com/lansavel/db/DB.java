/*
 * Runs SQL through commons-dbutils QueryRunner on the connection that the current DbTransaction
 * holds for this instance's database name. Each query method opens a transaction level, runs the
 * statement, and commits; if a SQLException occurs it rolls back that level and rethrows it
 * unchecked. The Map overloads turn {name} placeholders into ? marks and collect the values in
 * order, then hand off to the matching Object... overload. Static helpers manage transactions,
 * build maps, lists and arrays, and wrap DAO objects in a JDK proxy whose handler is
 * DbTransactionProxy.
 */
package com.lansavel.db;

import com.lansavel.db.template.TableUtils;
import com.lansavel.db.transaction.DbTransaction;
import com.lansavel.db.transaction.DbTransactionHandle;
import com.lansavel.db.transaction.DbTransactionProxy;
import com.lansavel.tools.UMap;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class DB {

	/**
	 * 创建数据库事务
	 * 
	 * @param handle
	 */
	public static void trans(DbTransactionHandle handle, Object... params) {
		// Any Exception from the handle or from commit rolls back this level and is rethrown as an
		// unchecked DBException.
		try {
			DbTransaction.openTransaction();
			handle.exec(params);
			DbTransaction.commitTransaction();
		} catch (Exception e) {
			DbTransaction.rollbackTransaction();
			throw new DBException(e);
		}
	}

	/**
	 * 数据库操作对象动态代理
	 * 
	 * @param cls
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T dao(Class<? extends T> cls) throws Exception {
		// newInstance needs an accessible no-arg constructor, and getInterfaces returns only the
		// interfaces cls declares directly, so the result must be cast to one of those interfaces
		// and not to cls.
		Object object = cls.newInstance();
		return (T) Proxy.newProxyInstance(cls.getClassLoader(), cls.getInterfaces(),
				new DbTransactionProxy(object));
	}

	@SuppressWarnings("unchecked")
	public static <T> T dao(Object object) throws Exception {
		// Same proxying for an existing instance: each interface call goes through
		// DbTransactionProxy to the object.
		return (T) Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces(),
				new DbTransactionProxy(object));
	}

	/**
	 * Arguments alternate key, value, and each key is converted with toString; DB.map("id", 1,
	 * "name", "a") gives {id=1, name=a}. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last key, and a null key throws NullPointerException.
	 */
	public static Map<String, Object> map(Object... params) {
		Map<String, Object> map = new UMap();
		int i = 0;
		while (i < params.length) {
			map.put(params[i].toString(), params[i + 1]);
			i = i + 2;
		}
		return map;
	}

	public static <T> List<T> list(T... args) {
		// Copies into a new mutable ArrayList, so the list can grow, unlike a fixed-size array
		// view.
		List<T> list = new ArrayList<T>();
		for (T t : args) {
			list.add(t);
		}
		return list;
	}

	public static <T> T[] as(T... args) {
		// Returns the varargs array itself, a short way to build an Object[] inline.
		return args;
	}

	public static void openTransaction() {
		DbTransaction.openTransaction();
	}

	public static void commitTransaction() {
		DbTransaction.commitTransaction();
	}

	public static void rollbackTransaction() {
		DbTransaction.rollbackTransaction();
	}

	public static void closeTransaction() {
		DbTransaction.closeTransaction();
	}

	/**
	 * The lazy group stops at the first closing brace, so "{a} and {b}" matches a and b
	 * separately.
	 */
	private static final String PA_REGEX = "\\{(.*?)\\}";

	/**
	 * Key passed to DbTransaction.getConnection; the no-arg constructor uses "default".
	 */
	private String dbName = null;

	public DB() {
		this.dbName = "default";
	}

	public DB(String dbName) {
		this.dbName = dbName;
	}

	public Connection connection() {
		// A transaction must already be open, as each query method here ensures by calling
		// openTransaction first.
		DbTransaction transaction = DbTransaction.getTransaction();
		if (transaction == null) {
			throw new DBException("没有开启数据库事物控制!!");
		}
		try {
			return transaction.getConnection(dbName);
		} catch (DBException e) {
			// 取连接失败时退出本层事务, 否则事务计数不再归零
			rollbackTransaction();
			throw e;
		}
	}

	private String replacement(List<Object> values, String sql, Map<String, Object> params) {
		// Each {name} becomes ? and its value is appended to values in order of appearance. A
		// missing or null value becomes "", so there is one value per ? mark: "id={id} and n={n}"
		// with {id=5} gives "id=? and n=?" with [5, ""].
		StringBuffer buffer = new StringBuffer();
		Pattern p = Pattern.compile(PA_REGEX, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(sql);
		while (matcher.find()) {
			matcher.appendReplacement(buffer, "?");
			Object obj = params.get(matcher.group(1));
			values.add(obj == null ? "" : obj);
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	public int update(String sql, Object... params) {
		try {
			openTransaction();
			int i;
			QueryRunner queryRunner = new QueryRunner();
			// A caller passing (Object[]) null gets the no-parameter QueryRunner call.
			if (params == null) {
				i = queryRunner.update(connection(), sql);
			} else {
				i = queryRunner.update(connection(), sql, params);
			}
			commitTransaction();
			return i;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new DBException(e);
		}
	}

	public int update(String sql, Map<String, Object> params) {
		List<Object> list = new ArrayList<Object>();
		String psql = replacement(list, sql, params);
		// list.toArray spreads the collected values as the varargs positional parameters.
		return update(psql, list.toArray());
	}

	public <T> List<T> find(Class<T> cls, String sql, Object... params) {
		try {
			openTransaction();
			QueryRunner queryRunner = new QueryRunner();
			// BeanListHandler builds one cls instance per row by matching column names to bean
			// properties; no rows gives an empty list.
			List<T> list = queryRunner.query(connection(), sql, new BeanListHandler<T>(cls), params);
			commitTransaction();
			return list;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new DBException(e);
		}
	}

	public <T> List<T> find(Class<T> cls, String sql, Map<String, Object> params) {
		List<Object> list = new ArrayList<Object>();
		String psql = replacement(list, sql, params);
		return find(cls, psql, list.toArray());
	}

	public List<Map<String, Object>> find(String sql, Object... params) {
		try {
			openTransaction();
			QueryRunner queryRunner = new QueryRunner();
			// Each row becomes a map from column name to value.
			List<Map<String, Object>> list = queryRunner.query(connection(), sql, new MapListHandler(), params);
			commitTransaction();
			return list;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new DBException(e);
		}
	}

	public List<Map<String, Object>> find(String sql, Map<String, Object> params) {
		List<Object> list = new ArrayList<Object>();
		String psql = replacement(list, sql, params);
		return find(psql, list.toArray());
	}

	/**
	 * 根据条件查询单行单列数据
	 * 
	 * @param sql
	 * @param index
	 * @param params
	 * @return
	 */
	public Object findBy(String sql, int index, Object... params) {
		try {
			openTransaction();
			QueryRunner queryRunner = new QueryRunner();
			// ScalarHandler reads the 1-based column index from the first row only, giving null
			// when there are no rows.
			Object obj = queryRunner.query(connection(), sql, new ScalarHandler(index), params);
			commitTransaction();
			return obj;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new DBException(e);
		}
	}

	/**
	 * 根据条件查询单行单列数据
	 * 
	 * @param sql
	 * @param colName
	 * @param params
	 * @return
	 */
	public Object findBy(String sql, String colName, Object... params) {
		try {
			openTransaction();
			QueryRunner queryRunner = new QueryRunner();
			// Reads the named column of the first row, or null when there are no rows.
			Object obj = queryRunner.query(connection(), sql, new ScalarHandler(colName), params);
			commitTransaction();
			return obj;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new DBException(e);
		}
	}

	public int[] batchUpdate(String sql, Object[][] params) {
		try {
			openTransaction();
			QueryRunner queryRunner = new QueryRunner();
			// Each inner array is one parameter set for the same statement; the result holds one
			// update count per set.
			int[] is = queryRunner.batch(connection(), sql, params);
			commitTransaction();
			return is;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new DBException(e);
		}
	}

	public int[] batchUpdate(String sql, Object[] beans) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object obj : beans) {
			// Each bean becomes a property map, so its placeholders are matched by property name.
			list.add(TableUtils.tomap(obj));
		}
		return batchUpdate(sql, list);
	}

	public int[] batchUpdate(String sql, List<Map<String, Object>> list) {
		try {
			List<String> clist = new ArrayList<String>();
			// Placeholder names are parsed once from sql, then each map yields one row in that
			// order. Unlike replacement, a missing key gives null and not "". Example: "set n={n}
			// where id={id}" with [{n=a,id=1},{n=b,id=2}] gives rows [a,1] and [b,2].
			StringBuffer buffer = new StringBuffer();
			Pattern p = Pattern.compile(PA_REGEX, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(sql);
			while (matcher.find()) {
				matcher.appendReplacement(buffer, "?");
				clist.add(matcher.group(1));
			}
			matcher.appendTail(buffer);
			// The second dimension is only a placeholder; each row is replaced by a full-size
			// array below.
			Object[][] param = new Object[list.size()][1];
			for (int pi = 0; pi < list.size(); pi++) {
				Map<String, Object> map = list.get(pi);
				int pii = 0;
				Object[] objects = new Object[clist.size()];
				for (String pname : clist) {
					objects[pii++] = map.get(pname);
				}
				param[pi] = objects;
			}
			return batchUpdate(buffer.toString(), param);
		} catch (Exception e) {
			throw new DBException(e);
		}
	}

	public <T> T findFirst(Class<T> cls, String sql, Object... params) {
		try {
			openTransaction();
			QueryRunner queryRunner = new QueryRunner();
			// BeanHandler maps only the first row, or returns null when there are none.
			T t = queryRunner.query(connection(), sql, new BeanHandler<T>(cls), params);
			commitTransaction();
			return t;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new RuntimeException(e);
		}
	}

	public <T> T findFirst(Class<T> cls, String sql, Map<String, Object> params) {
		List<Object> list = new ArrayList<Object>();
		String psql = replacement(list, sql, params);
		return findFirst(cls, psql, list.toArray());
	}

	public Map<String, Object> findFirst(String sql, Object... params) {
		try {
			openTransaction();
			QueryRunner queryRunner = new QueryRunner();
			// MapHandler returns the first row as a map, or null when there are none.
			Map<String, Object> map = queryRunner.query(connection(), sql, new MapHandler(), params);
			commitTransaction();
			return map;
		} catch (SQLException e) {
			rollbackTransaction();
			throw new DBException(e);
		}
	}

	public Map<String, Object> findFirst(String sql, Map<String, Object> params) {
		List<Object> list = new ArrayList<Object>();
		String psql = replacement(list, sql, params);
		return findFirst(psql, list.toArray());
	}

	/**
	 * 获取序列最新的值
	 * 
	 * @param sequenceName
	 * @return
	 */
	public long sequence_nextval(String sequenceName) {
		// Column 1 of the sequence query is read and cast to BigDecimal, the type JDBC drivers
		// commonly return for a NUMBER value.
		BigDecimal data = (BigDecimal) findBy("select " + sequenceName + ".nextval from dual", 1);
		return data.longValue();
	}

}
