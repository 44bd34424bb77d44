/*
 * Binds one target method on a given instance to a service code and invokes it reflectively with
 * an argument array. The constructor records the method's generic parameter types and, from each
 * parameter's Param annotation, a name at the same index, so callers can map named inputs to
 * positions.
 */
package com.lansavel.sws;

import com.lansavel.sws.annotation.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class SWSService {
	private String code;
	private Object inst;
	private Method method;
	private Type[] parameterTypes;
	private String[] parameterNames;

	protected SWSService(Object inst, Method method, String code) throws SWSException {
		this.code = code;
		this.inst = inst;
		this.method = method;
		this.parameterTypes = method.getGenericParameterTypes();

		Annotation[][] pa = method.getParameterAnnotations();

		// When annotation and parameter counts differ, the names array is left empty rather than
		// misaligned.
		if (pa.length != parameterTypes.length) {
			this.parameterNames = new String[0];
			return;
		}

		this.parameterNames = new String[parameterTypes.length];

		// A parameter without Param keeps a null name at its index.
		for (int i = 0; i < pa.length; i++) {
			for (Annotation a : pa[i]) {
				if (a instanceof Param) {
					Param p = (Param) a;
					this.parameterNames[i] = p.value();
				}
			}
		}
	}

	public String getCode() {
		return code;
	}

	public Type[] getParameterTypes() {
		return parameterTypes;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public Object invoke(Object[] args) throws SWSException {
		try {
			if (args == null || args.length == 0) {
				return this.method.invoke(inst);
			} else {
				return this.method.invoke(inst, args);
			}
		} catch (Exception ex) {
			if (ex.getCause() != null) {
				throw SWSException.wrap(ex.getCause());
			} else {
				throw SWSException.wrap(ex);
			}
		}
	}
}
