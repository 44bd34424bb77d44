/*
 * Builds one parameterized INSERT, UPDATE or DELETE for a table and executes it in a batch, one
 * parameter set per row. Builder calls append SQL text to sql and record placeholder names in
 * paramList in the same order as the ? marks. update_param_size and where_param_size decide
 * whether the next fragment needs a comma, and whether it starts with WHERE or AND. batch() looks
 * up each recorded name in every bean or map to form rows and passes them to DB.batchUpdate. Calls
 * must follow SQL order: insert, update or delete first, then where.
 */
package com.lansavel.db.template;

import com.lansavel.db.DB;
import com.lansavel.db.DBException;
import com.lansavel.util.TextUtils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Batch {

	private final static String PA_REGEX = "\\{(.*?)\\}";

	protected String tableName;

	protected StringBuffer sql = null;

	protected List<String> paramList = null;

	/**
	 * Counts SET items or insert columns; in insert it also sets how many ? marks VALUES gets.
	 */
	private int update_param_size = 0;

	private int where_param_size = 0;

	private Batch(String tableName) {
		this.tableName = tableName;
		this.sql = new StringBuffer();
		this.paramList = new ArrayList<String>();
	}

	public static Batch from(Class<?> entityClass) {
		String tableName = TableUtils.getTableName(entityClass);
		return new Batch(tableName);
	}

	public static Batch from(String tableName) {
		return new Batch(tableName);
	}

	public Batch update(Class<?> entityClass) {
		try {
			// Properties whose upper-cased name is in the @Id list go to WHERE and the rest to
			// SET. For id (@Id) and name this gives "UPDATE T SET NAME = ?  WHERE ID = ? " with
			// names [NAME, ID], and batch looks values up by these upper-cased names.
			List<String> ukeys = new ArrayList<String>();
			List<String> keys = new ArrayList<String>();
			List<String> idlist = TableUtils.getTableFieldsForId(entityClass);
			for (PropertyDescriptor pd : TableUtils.getPropertyDescriptor(entityClass)) {
				if (idlist != null && idlist.size() > 0 && TextUtils.inList(idlist, pd.getName().toUpperCase())) {
					ukeys.add(pd.getName().toUpperCase());
				} else {
					keys.add(pd.getName().toUpperCase());
				}
			}
			sql.append("UPDATE ").append(tableName).append(" SET ");
			for (String key : keys) {
				param_update(key);
			}
			for (String ukey : ukeys) {
				param_where(ukey);
			}
			return this;
		} catch (Exception e) {
			throw new DBException(e);
		}
	}

	/**
	 * ps holds the whole SET clause and may include its own WHERE; for "N={n} WHERE ID={id}" the
	 * SQL becomes "UPDATE T SET N=? WHERE ID=?" with names [n, id].
	 */
	public Batch update(String ps) {
		sql.append("UPDATE ").append(tableName).append(" SET ");
		update_param_size++;
		Pattern p = Pattern.compile(PA_REGEX, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(ps);
		while (matcher.find()) {
			matcher.appendReplacement(sql, "?");
			param(matcher.group(1));
		}
		matcher.appendTail(sql);
		// A WHERE inside ps raises where_param_size, so a later where() call adds AND instead of a
		// second WHERE.
		if (ps.toUpperCase().indexOf("WHERE") > 0) {
			where_param_size++;
		}
		return this;
	}

	/**
	 * Adds only SET items; conditions must come from where().
	 */
	public Batch update(String[] names) {
		sql.append("UPDATE ").append(tableName).append(" SET ");
		for (String name : names) {
			param_update(name);
		}
		return this;
	}

	public Batch insert(Class<?> entityClass) {
		List<PropertyDescriptor> list = TableUtils.getPropertyDescriptor(entityClass);
		String[] names = new String[list.size()];
		int pi = 0;
		for (PropertyDescriptor pd : list) {
			names[pi++] = pd.getName().toUpperCase();
		}
		return insert(names);
	}

	public Batch insert(String[] names) {
		// For {"A","B"} this gives "INSERT INTO T (A,B) VALUES (?,?)" with names [A, B].
		sql.append("INSERT INTO ").append(tableName).append(" (");
		for (String name : names) {
			if (update_param_size == 0) {
				sql.append(name);
			} else {
				sql.append(",").append(name);
			}
			update_param_size++;
			param(name);
		}
		sql.append(") VALUES (");
		// update_param_size starts at zero on a new Batch, so when insert is the first call it
		// equals names.length.
		for (int pi = 0; pi < update_param_size; pi++) {
			sql.append(pi == 0 ? "?" : ",?");
		}
		sql.append(")");
		return this;
	}

	public Batch delete() {
		sql.append("DELETE FROM ").append(tableName);
		return this;
	}

	/**
	 * Each name becomes a "NAME = ?" condition joined by AND.
	 */
	public Batch where(String[] names) {
		for (String key : names) {
			param_where(key);
		}
		return this;
	}

	/**
	 * The fragment follows WHERE or AND, and each {name} in it becomes ? with its name recorded.
	 */
	public Batch where(String ps) {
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
			// 加入参数
			String key = matcher.group(1);
			param(key);
		}
		matcher.appendTail(sql);
		return this;
	}

	private void param_where(String key) {
		if (where_param_size == 0) {
			sql.append(" WHERE ").append(key).append(" = ? ");
		} else {
			sql.append(" AND ").append(key).append(" = ? ");
		}
		param(key);
		where_param_size++;
	}

	private void param_update(String key) {
		if (update_param_size == 0) {
			sql.append(key).append(" = ? ");
		} else {
			sql.append(" , ").append(key).append(" = ? ");
		}
		param(key);
		update_param_size++;
	}

	private void param(String key) {
		paramList.add(key);
	}

	private Map<String, Object> tomap(Object obj) {
		return TableUtils.tomap(obj);
	}

	public int[] batch(Object[] objects) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object obj : objects) {
			list.add(tomap(obj));
		}
		return batch(list);
	}

	public int[] batch(List<Map<String, Object>> list) {
		// Each row is replaced by a full array sized to paramList in the loop.
		Object[][] param = new Object[list.size()][0];
		int row = 0;
		for (Map<String, Object> map : list) {
			int pi = 0;
			Object[] objects = new Object[paramList.size()];
			for (String pname : paramList) {
				Object object = map.get(pname);
				// A missing or null value is sent as "", so each row has one value per ? mark.
				objects[pi++] = object == null ? "" : object;
			}
			param[row++] = objects;
		}
		// Runs on the "default" database through DB.batchUpdate.
		return new DB().batchUpdate(sql.toString(), param);
	}

	/**
	 * Renders the SQL followed by the ordered placeholder names.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(sql.toString()).append(";");
		int pi = 0;
		buffer.append("\t- Batch [");
		for (String param : paramList) {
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
