package com.lansavel.db.transaction;

/**
 * <b>类说明：</b>数据库事务处理类
 */
public interface DbTransactionHandle {
	
	/**
	 * 事务方法
	 * @param args
	 * @throws Exception
	 */
	public void exec(Object... args) throws Exception;
	
}
