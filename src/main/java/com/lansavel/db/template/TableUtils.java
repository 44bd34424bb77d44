/*
 * Reflection helpers that map entity classes to table metadata: a table name from @Table or the
 * class name, bean properties with both getter and setter, the upper-cased names of @Id fields,
 * and an object-to-map conversion through Tools.toUMap.
 */
package com.lansavel.db.template;

import com.lansavel.db.annotation.Id;
import com.lansavel.db.annotation.Table;
import com.lansavel.tools.Tools;
import com.lansavel.util.TextUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableUtils {

	public static String getTableName(Class<?> entityClass) {
		Table table = entityClass.getAnnotation(Table.class);
		if (table != null && !TextUtils.isEmpty(table.value())) {
			return table.value();
		}
		String className = entityClass.getName();
		// Without a usable @Table value, com.x.User becomes com_x_User.
		return className.replace('.', '_');
	}

	public static List<PropertyDescriptor> getPropertyDescriptor(Class<?> entityClass) {
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(entityClass);
			PropertyDescriptor[] cs = beanInfo.getPropertyDescriptors();
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
			for (PropertyDescriptor descriptor : cs) {
				// Keeps only properties with both getter and setter, which drops getClass because
				// it has no setter.
				if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null) {
					continue;
				}
				if (descriptor.isHidden()) {
					continue;
				}
				list.add(descriptor);
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取所有主键定义
	 * 
	 * @param entityClass
	 * @return
	 */
	public static List<String> getTableFieldsForId(Class<?> entityClass) {
		try {
			List<String> list = new ArrayList<String>();
			// getDeclaredFields covers this class only, so @Id fields in superclasses are not
			// found.
			Field[] fields = entityClass.getDeclaredFields();
			for (Field field : fields) {
				Id id = field.getAnnotation(Id.class);
				if (id != null) {
					list.add(field.getName().toUpperCase());
				}
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Map<String, Object> tomap(Object obj) {
		// Select.where and the batch methods read placeholder values from this map by name.
		return Tools.toUMap(obj);
	}

}
