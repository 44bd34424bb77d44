/*
 * Builds a SELECT for an entity class or table name, collecting the parameter values themselves in
 * ? order, and runs it through DB.find to map rows to beans. Conditions start with WHERE and then
 * use AND, tracked by where_param_size. limit and offset wrap the query in ROWNUM subqueries when
 * it is first rendered. toSQLString caches the result in queryString and adds paging values only
 * on that first render, so all builder calls must come before find or toString.
 */
package com.lansavel.db.template;

import com.lansavel.db.DB;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Select {

	private final static String PA_REGEX = "\\{(.*?)\\}";

	protected String tableName;

	protected StringBuffer sql = null;

	protected String queryString = null;

	protected int limit = 0;

	protected int offset = 0;

	protected List<Object> paramList = null;

	private int where_param_size = 0;

	/**
	 * Selects the upper-cased name of each readable and writable property, so the columns match
	 * the bean for BeanListHandler.
	 */
	private Select(Class<?> entityClass) {
		this.tableName = TableUtils.getTableName(entityClass);
		this.paramList = new ArrayList<Object>();
		this.sql = new StringBuffer();
		List<PropertyDescriptor> list = TableUtils.getPropertyDescriptor(entityClass);
		sql.append("SELECT  ");
		int pi = 0;
		for (PropertyDescriptor pd : list) {
			if (pi++ > 0) {
				sql.append(",");
			}
			sql.append(pd.getName().toUpperCase());
		}
		sql.append(" FROM ").append(tableName);
	}

	private Select(String tableName) {
		this.tableName = tableName;
		this.paramList = new ArrayList<Object>();
		this.sql = new StringBuffer();
		sql.append("SELECT * FROM ").append(tableName);
	}

	public static Select from(Class<?> entityClass) {
		return new Select(entityClass);
	}

	public static Select from(String tableName) {
		return new Select(tableName);
	}

	public Select where(Object obj) {
		return where(TableUtils.tomap(obj));
	}

	/**
	 * Null values are skipped, so {id=3, name=null} adds only " WHERE id = ? " with [3]; keys are
	 * used as given.
	 */
	public Select where(Map<String, Object> params) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			String key = entry.getKey();
			param_where(key, value);
		}
		return this;
	}

	/**
	 * Appends raw SQL and adds no parameters.
	 */
	public Select where(String ps) {
		if (where_param_size == 0) {
			sql.append(" WHERE ").append(ps);
		} else {
			sql.append(" AND ").append(ps);
		}
		where_param_size++;
		return this;
	}

	/**
	 * Values are added in array order and must match the ? marks in ps.
	 */
	public Select where(String ps, Object[] params) {
		if (where_param_size == 0) {
			sql.append(" WHERE ").append(ps);
		} else {
			sql.append(" AND ").append(ps);
		}
		for (Object param : params) {
			param(param);
		}
		where_param_size++;
		return this;
	}

	public Select where(String ps, Object obj) {
		return where(ps, TableUtils.tomap(obj));
	}

	/**
	 * Each {name} becomes ?, and a missing or null value is bound as "".
	 */
	public Select where(String ps, Map<String, Object> params) {
		Pattern p = Pattern.compile(PA_REGEX, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(ps);
		if (where_param_size == 0) {
			sql.append(" WHERE ");
		} else {
			sql.append(" AND ");
		}
		where_param_size++;
		while (matcher.find()) {
			matcher.appendReplacement(sql, "?");
			Object obj = params.get(matcher.group(1));
			param(obj == null ? "" : obj);
		}
		matcher.appendTail(sql);
		return this;
	}

	private void param_where(String key, Object value) {
		if (where_param_size == 0) {
			sql.append(" WHERE ").append(key).append(" = ? ");
		} else {
			sql.append(" AND ").append(key).append(" = ? ");
		}
		param(value);
		where_param_size++;
	}

	private void param(Object param) {
		if (paramList == null) {
			paramList = new ArrayList<Object>();
		}
		paramList.add(param);
	}

	public Select orderby(String orderby) {
		sql.append(" ORDER BY ").append(orderby);
		return this;
	}

	public Select limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Select offset(int offset) {
		this.offset = offset;
		return this;
	}

	public <T> List<T> find(Class<T> cls) {
		// Arguments are evaluated left to right, so toSQLString adds the paging values before
		// paramList.toArray runs.
		return new DB().find(cls, toSQLString(), paramList.toArray());
	}

	private String toSQLString() {
		// Rendering a second time returns the cached string, so the paging values are not added
		// again.
		if (queryString != null) {
			return queryString;
		}
		// With limit 10 and offset 20, the inner bound is ROWNUM<=30 and the outer is RN>20,
		// giving rows 21 to 30; values are added in that ? order. Zero or negative values count as
		// unset.
		if (limit > 0 && offset > 0) {
			// ROWNUM is numbered as rows pass the filter, so the lower bound is applied on an exposed row number
			queryString = "SELECT * FROM ( SELECT T.*, ROWNUM RN FROM ( " + sql.toString() + " ) T WHERE ROWNUM<=? ) WHERE RN>?";
			param(offset + limit);
			param(offset);
			return queryString;
		} else if (limit > 0) {
			// The cut wraps the finished query, so any ORDER BY applies before rows are counted.
			queryString = "SELECT * FROM ( " + sql.toString() + " ) WHERE ROWNUM<=?";
			param(limit);
			return queryString;
		} else if (offset > 0) {
			queryString = "SELECT * FROM ( SELECT T.*, ROWNUM RN FROM ( " + sql.toString() + " ) T ) WHERE RN>?";
			param(offset);
			return queryString;
		} else {
			queryString = sql.toString();
			return queryString;
		}
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Calling toString renders and caches the query, fixing it for later calls.
		buffer.append(toSQLString()).append(";");
		int pi = 0;
		buffer.append("\t- [");
		for (Object param : paramList) {
			if (pi++ == 0) {
				buffer.append(param);
			} else {
				buffer.append(" , ").append(param);
			}
		}
		buffer.append("]");
		return buffer.toString();
	}
}
