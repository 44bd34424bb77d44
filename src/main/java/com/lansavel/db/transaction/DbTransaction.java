/*
 * Keeps per-thread transaction state: one DbTransaction per thread in transactionTL and, per
 * thread, a map from data source name to an open Connection. getConnection reuses the thread's
 * connection for a name or obtains and registers a new one. Nested open calls raise ctxcount;
 * commit and rollback lower it and only at zero commit or roll back every connection, close them
 * and drop the map, so inner scopes defer to the outermost. closeTransaction forces that teardown
 * without commit or rollback.
 */
package com.lansavel.db.transaction;

import com.lansavel.db.DBException;
import com.lansavel.db.DataSourceAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <b>类说明：</b>事务环境
 */
public class DbTransaction {
	
	/**
	 * The object stays set after teardown; only the connection map is removed, and the next
	 * openTransaction reuses it.
	 */
	private static ThreadLocal<DbTransaction> transactionTL = new ThreadLocal<DbTransaction>();
	
	private static ThreadLocal<HashMap<String,Connection>> connectionsTL = new ThreadLocal<HashMap<String,Connection>>();	// 线程级连接切换
	
	/**
	 * Nesting depth: two opens and one commit leave 1 with nothing committed; a second commit
	 * reaches 0 and commits all connections.
	 */
	private int ctxcount = 0; 
	
	private Map<String,Connection> getConnectionMap(){
		if(connectionsTL.get()==null) {
			connectionsTL.set(new HashMap<String,Connection>());
		}
		return connectionsTL.get();
	}
	
	private void attach(String dbName,Connection conn) {
		if(getConnectionMap().get(dbName) != null) {
			// Each data source name may hold only one connection per thread.
			throw new DBException("数据源已存在,不要重复获取!!");
		}
		getConnectionMap().put(dbName, conn);
	}
	
	private void detach(){
		connectionsTL.remove();
	}
	/**
	 * <b>方法说明：</b>根据数据源名称获取数据库连接
	 * @param dbName
	 * @return
	 */
	public Connection getConnection(String dbName) {
		Connection c = getConnectionMap().get(dbName);	// 当前环境是否存在可用连接
		if(c == null) {
			c = DataSourceAccess.newConnection(dbName);	// 重新获取
			if(c==null) {
				throw new DBException("数据源没有可用连接");
			}
			attach(dbName,c);								// 把连接加入当前线程
		}
		return c;
	}
	
	/**
	 * <b>方法说明：</b>获取当前线程事务
	 * @return
	 */
	public static DbTransaction getTransaction() {
		return transactionTL.get();
	}
	
	/**
	 * <b>方法说明：</b>开始事务
	 */
	public static void openTransaction() {
		DbTransaction ctx = transactionTL.get();
		if(ctx == null) {
			ctx = new DbTransaction();
			transactionTL.set(ctx);
		}
		ctx.open();
	}
	
	/**
	 * <b>方法说明：</b>提交事务
	 */
	public static void commitTransaction() {
		DbTransaction ctx = transactionTL.get();
		if(ctx!=null) {
			// close(false) acts only when the count has reached zero; after commit's teardown it
			// finds an empty map.
			ctx.commit();
			ctx.close();
		}
	}
	
	/**
	 * <b>方法说明：</b>回滚事务,一般在出异常时回滚
	 */
	public static void rollbackTransaction() {
		DbTransaction ctx = transactionTL.get();
		if(ctx!=null) {
			ctx.rollback();
			ctx.close();
		}
	}
	
	/**
	 * <b>方法说明：</b>关闭事务，一般在finally中关闭
	 */
	public static void closeTransaction() {
		DbTransaction ctx = transactionTL.get();
		if(ctx!=null) {
			ctx.close(true);
		}
	}
	
	/**
	 * <b>方法说明：</b>开始事务
	 */
	public void open() {
		ctxcount++;
	}
	
	/**
	 * <b>方法说明：</b>回滚事务,一般在出异常时回滚
	 */
	public void rollback(){
		try {
			ctxcount--;
			// Clamped at zero so surplus commits or rollbacks never push the count negative.
			if(ctxcount<=0) {
				ctxcount = 0;
				Iterator<Connection> citor = getConnectionMap().values().iterator();
				while(citor.hasNext()) {
					Connection c = citor.next();
					// An SQLException on any connection stops the loop and is wrapped, leaving
					// later connections and the map in place.
					c.rollback();
					c.close();
				}
				detach();
			}
		}catch(SQLException e) {
			throw new DBException(e);
		}
	}
	
	/**
	 * <b>方法说明：</b>提交事务
	 */
	public void commit(){
		try {
			ctxcount--;
			if(ctxcount<=0) {
				ctxcount = 0;
				Iterator<Connection> citor = getConnectionMap().values().iterator();
				while(citor.hasNext()) {
					Connection c = citor.next();
					c.commit();
					c.close();
				}
				detach();
			}
		}catch(SQLException e) {
			throw new DBException(e);
		}
	}
	
	/**
	 * <b>方法说明：</b>关闭事务，一般在finally中关闭
	 */
	public void close() {
		this.close(false);
	}
	
	/**
	 * <b>方法说明：</b>关闭事务，一般在finally中关闭
	 */
	public void close(boolean force) {
		try {
			if(force) {
				// Forcing ignores nesting and tears down at any depth.
				ctxcount = 0;
			}
			if(ctxcount<=0) {
				ctxcount = 0;
				Iterator<Connection> citor = getConnectionMap().values().iterator();
				while(citor.hasNext()) {
					Connection c = citor.next();
					c.close();
				}
				detach();
			}
		}catch(SQLException e) {
			throw new DBException(e);
		}
	}
	
}
