/*
 * Wraps each method call on the target object in a thread transaction: open before the call,
 * commit after a normal return, roll back on any exception. Through the nesting count, calls made
 * inside an outer transaction commit only when the outermost level finishes.
 */
package com.lansavel.db.transaction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <b>类说明：</b>动态代理类
 */
public class DbTransactionProxy implements InvocationHandler {
    private Object obj;

	public DbTransactionProxy(Object obj) {
        this.obj = obj;
    }
	
    @Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        try {
        	DbTransaction.openTransaction();
            result = method.invoke(obj, args);
            // A failure in commit is also caught below and triggers rollback.
            DbTransaction.commitTransaction();
        } catch (Exception e) {
        	// Rolls back, then rethrows the target's own exception instead of the reflective
        	// wrapper.
        	DbTransaction.rollbackTransaction();
        	// 抛出被代理方法自身的异常
        	throw e instanceof InvocationTargetException ? e.getCause() : e;
        }
        return result;
    }
}
