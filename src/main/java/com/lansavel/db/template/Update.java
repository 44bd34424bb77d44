/*
 * Builds one parameterized SQL statement (UPDATE, INSERT or DELETE) for a single table by
 * appending text to the sql buffer and collecting bound values in paramList, then runs it through
 * DB.update in exec. Callers start with a static from, call one statement method, optionally chain
 * where methods, and finish with exec. Every fragment that writes a ? placeholder adds its value
 * to paramList at that moment, so the list order matches placeholder order. Two counters pick
 * separators: update_param_size chooses between a first column and comma-joined ones, and
 * where_param_size chooses between WHERE and AND.
 */
package com.lansavel.db.template;

import com.lansavel.db.DB;
import com.lansavel.db.DBException;
import com.lansavel.util.TextUtils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Update {
	
	/**
	 * Lazily matches brace-wrapped names, so "{a} and {b}" yields two matches capturing "a" and
	 * "b" rather than one spanning both.
	 */
	private static final String PA_REGEX = "\\{(.*?)\\}"; // 参数化查询条件匹配表达式

	protected String tableName;
	
	protected StringBuffer sql = null;
	
	protected List<Object> paramList = null;
	
	/**
	 * Counts SET assignments or inserted columns written so far; zero means the next one needs no
	 * leading comma.
	 */
	private int update_param_size = 0;
	
	/**
	 * Counts WHERE conditions written so far; zero means the next one opens with " WHERE ",
	 * otherwise " AND ".
	 */
	private int where_param_size = 0;
	
	public static Update from(Class<?> clazz) {
		return new Update(TableUtils.getTableName(clazz));
	}
	
	public static Update from(String tablename) {
		return new Update(tablename);
	}
	
	private Update(String tablename) {
		this.tableName = tablename;
		this.sql = new StringBuffer();
		this.paramList = new ArrayList<Object>();
	}
	
	/**
	 * 执行update
	 * @return
	 */
	public int exec() {
		// Runs the accumulated text once, binding paramList in the order values were appended.
		return new DB().update(sql.toString(),paramList.toArray());
	}
	
	/**
	 * Reads every property through its getter, skips null values and upper-cases names; names
	 * found in TableUtils.getTableFieldsForId become WHERE conditions, the rest become SET
	 * assignments. With ID as the id field and id=5, name="a", age=null this gives UPDATE t SET
	 * NAME = ? WHERE ID = ? with params ["a", 5].
	 */
	public Update update(Object obj) { 
		
		try { 
			Map<String, Object> updateMap = new HashMap<String, Object>();

			Map<String, Object> whereMap = new HashMap<String, Object>();

			Class<?> clazz = obj.getClass();

			List<String> idLs = TableUtils.getTableFieldsForId(clazz);
			
			List<PropertyDescriptor> propDesc = TableUtils.getPropertyDescriptor(clazz);
			
			for (PropertyDescriptor pd : propDesc) {
				Object o = pd.getReadMethod().invoke(obj);

				if (o == null)
					continue;
				// With no id fields, every non-null property goes to SET and no WHERE is written.
				if (idLs != null && idLs.size() > 0) {
					if (TextUtils.inList(idLs, pd.getName().toUpperCase())) {
						whereMap.put(pd.getName().toUpperCase(), o);
						continue;
					}
				}
				updateMap.put(pd.getName().toUpperCase(), o);
			}

			sql.append("UPDATE ").append(tableName).append(" SET ");

			// HashMap order decides column order, but values stay aligned because param_update
			// appends each value together with its placeholder.
			for (Map.Entry<String, Object> entry : updateMap.entrySet()) { // 拼接set,必须至少存在一个
				param_update(entry.getKey(),entry.getValue());
			}

			for (Map.Entry<String, Object> entry : whereMap.entrySet()) { // 后接where主键,但不是必须的,可持续拼接
				param_where(entry.getKey(), entry.getValue()); 
			}
			
			return this;
		} catch (Exception e) {
			// Reflection failures from getter calls are wrapped in DBException.
			throw new DBException(e);
		}
	}
	
	/**
	 * <b>方法说明：</b>拼写update语句，参数按名称占位，模式匹配
	 * @param uexp	set+where
	 * @param map	name-value
	 * @return
	 */
	public Update update(String uexp,Map<String,Object> map) {
		
		// uexp carries both the SET part and an optional WHERE part, with {name} placeholders.
		sql.append("UPDATE ").append(tableName).append(" SET ");
		
		// Counted once for the whole expression, so it acts as the marker that a SET part exists.
		update_param_size++;
		
		Pattern p = Pattern.compile(PA_REGEX, Pattern.CASE_INSENSITIVE | Pattern.DOTALL); // 参数化
		
		Matcher m = p.matcher(uexp);
		
		// Each {name} becomes ? and binds map.get(name) by exact key, with "" for missing or null;
		// "A = {a} WHERE ID = {id}" becomes "A = ? WHERE ID = ?" binding the values of a and id.
		while (m.find()) {
			m.appendReplacement(sql, "?");
			Object val = map.get(m.group(1));
			param(val == null?"":val);
		}
		m.appendTail(sql);
		// A case-insensitive WHERE found past position 0 is counted, so later where calls join
		// with AND instead of opening a second WHERE.
		if(uexp.toUpperCase().indexOf("WHERE") > 0) {
			where_param_size++;
		}
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写update语句
	 * @param uexp		set+where
	 * @param value
	 * @return
	 */
	public Update update(String[] uexp,Object value) {
		return update(uexp,tomap(value));
	}

	public Update update(String[] uexp,Map<String,Object> map) {
		
		sql.append("UPDATE ").append(tableName).append(" SET ");
		
		// Each listed name becomes "name = ?", binding "" when the map has no non-null value for
		// it.
		for(String s:uexp) {
			Object val = map.get(s);
			param_update(s,val==null?"":val);
		}
		return this;
		
	}
	
	/**
	 * <b>方法说明：</b>拼写insert语句
	 * @param obj
	 * @return
	 */
	public Update insert(Object obj) {
		return insert(tomap(obj));
	}
	
	/**
	 * <b>方法说明：</b>拼写insert语句
	 * @param map
	 * @return
	 */
	public Update insert(Map<String,Object> map) {
		
		// Null values are skipped before both the column and the value are added, so {A=1, B=null,
		// C=2} gives INSERT INTO t (A,C) VALUES (?,?) in map iteration order.
		sql.append("INSERT INTO ").append(tableName).append(" (");
		
		for(Map.Entry<String, Object> entry:map.entrySet()) {
			if(entry.getValue() == null) {
				continue;
			}
			
			if(update_param_size == 0) {
				sql.append(entry.getKey());
			}else {
				sql.append(",").append(entry.getKey());
			}
			update_param_size ++;
			param(entry.getValue());
		}
		
		sql.append(") VALUES (");
		int i = 0;
		// Emits one ? per counted column, matching the column list just written.
		while(i < update_param_size) {
			sql.append(i == 0?"?":",?");i++;
		}
		sql.append(")");
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写insert语句
	 * @param clos
	 * @param obj
	 * @return
	 */
	public Update insert(String[] clos,Object obj) {
		return insert(clos, tomap(obj));
	}
	
	/**
	 * <b>方法说明：</b>拼写insert语句
	 * @param clos
	 * @param map
	 * @return
	 */
	public Update insert(String[] clos,Map<String,Object> map) {
		
		sql.append("INSERT INTO ").append(tableName).append(" (");
		
		// Unlike insert(Map), every listed column is included, binding "" when the map lacks a
		// non-null value.
		for(String c:clos) {
			if(update_param_size == 0) {
				sql.append(c);
			}else {
				sql.append(",").append(c);
			}
			update_param_size++;
			Object val = map.get(c);
			param(val==null?"":val);
		}
		
		sql.append(") VALUES (");
		int i = 0;
		while(i < update_param_size) {
			sql.append(i == 0?"?":",?");i++;
		}
		sql.append(")");
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写delete语句
	 * @return
	 */
	public Update delete() {
		// Binds nothing; conditions come from where calls chained afterwards.
		sql.append("DELETE FROM ").append(tableName);
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句，默认按=号、主键等号处理
	 * @param map
	 * @return
	 */
	public Update where(Map<String,Object> map) {
		// Null values are skipped; each remaining entry becomes an AND-joined "key = ?" condition.
		for(Map.Entry<String, Object> entry:map.entrySet()) {
			if(entry.getValue() == null) {
				continue;
			}
			param_where(entry.getKey(),entry.getValue());
		}
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句，不赋值类占位
	 * @param wexp
	 * @return
	 */
	public Update where(String wexp) {
		// The text is appended as-is and no values are bound, so any ? inside it stays unfilled by
		// this call.
		if(where_param_size == 0) {
			sql.append(" WHERE ").append(wexp);
		}else {
			sql.append(" AND ").append(wexp);
		}
		where_param_size++;
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句，按顺序赋值占位
	 * @param wexp
	 * @param objs
	 * @return
	 */
	public Update where(String wexp,Object[] objs) {
		if(where_param_size == 0) {
			sql.append(" WHERE ").append(wexp);
		}else {
			sql.append(" AND ").append(wexp);
		}
		// Values are bound in array order and must match the number of ? in wexp.
		for(Object o:objs) {
			param(o);
		}
		where_param_size++;
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句
	 * @param wexp
	 * @param obj
	 * @return
	 */
	public Update where(String wexp,Object obj) {
		return where(wexp,tomap(obj));
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句，参数按名称占位，模式匹配
	 * @param wexp
	 * @param map
	 * @return
	 */
	public Update where(String wexp,Map<String,Object> map) {
		Pattern p = Pattern.compile(PA_REGEX, Pattern.CASE_INSENSITIVE | Pattern.DOTALL); // 参数化
		Matcher m = p.matcher(wexp);
		// The prefix is written first because appendReplacement then copies the text before each
		// match straight into sql.
		if (where_param_size == 0) {
			sql.append(" WHERE ");
		} else {
			sql.append(" AND ");
		}
		where_param_size++;
		while (m.find()) {
			m.appendReplacement(sql, "?");
			Object val = map.get(m.group(1));
			param(val == null ? "":val);
		}
		m.appendTail(sql);
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句，带字段，默认按=号、主键等号处理，例如：user_name = ?
	 * @param wexp
	 * @param obj
	 * @return
	 */
	public Update where(String[] wexp,Object obj) {
		return where(wexp,tomap(obj));
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句，带字段，默认按=号、主键等号处理,obj必须有对应的key和值形成相等处理,例如：user_name = ?
	 * @param wexp
	 * @param map
	 * @return
	 */
	public Update where(String[] wexp,Map<String,Object> map) {
		// Unlike where(Map), a missing or null value still produces a condition, bound to "".
		for(String s:wexp) {
			Object val = map.get(s);
			param_where(s,val==null?"":val);
		}
		return this;
	}
	
	/**
	 * <b>方法说明：</b>拼写where语句（对处理）
	 * @param key
	 * @param val
	 */
	private void param_where(String key,Object val) {
		// The trailing space keeps the next appended fragment separated.
		if(where_param_size==0) {
			sql.append(" WHERE ").append(key).append(" = ? ");
		}else {
			sql.append(" AND ").append(key).append(" = ? ");
		}
		param(val);
		where_param_size++;
	}
	
	/**
	 * <b>方法说明：</b>拼写update语句（对处理）
	 * @param key
	 * @param val
	 */
	private void param_update(String key,Object val) {
		// Assignments are comma-joined, such as "A = ?  , B = ? ".
		if(update_param_size == 0) {
			sql.append(key).append(" = ? ");
		}else {
			sql.append(" , ").append(key).append(" = ? ");
		}
		param(val);
		update_param_size++;
	}
	
	private void param(Object o) {
		if(paramList == null) {
			paramList = new ArrayList<Object>();
		}
		paramList.add(o);
	}
	
	private Map<String,Object> tomap(Object obj) {
		return TableUtils.tomap(obj);
	}
	
	/**
	 * Renders the SQL, then ";\t- [" and the comma-joined parameters, such as "DELETE FROM t WHERE
	 * ID = ? ;\t- [5]".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(sql.toString());
		int i = 0;
		sb.append(";\t- [");
		for(Object o:paramList) {
			if(i++ == 0) {
				sb.append(o);
			}else {
				sb.append(" , ").append(o);
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
}
