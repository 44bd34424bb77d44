/*
 * Per-call state that JwsClient fills before sending: business code, application settings,
 * transaction, timeout and user. The same object goes to the listener before and after the call.
 * The business code, application, transaction and timeout that JwsClient then sends are read back
 * from it, so changes the listener makes first take effect.
 */
package com.lansavel.jws;

/**
 *
 * <p>Description: jws客户端上下文信息</p>
 *
 */
public class JwsContext {

    private String busicode = null;

    private JwsApplicationInfo applicationInfo = null;

    private TransactionInfo transactionInfo = null;

    private JwsTimeout timeout = null;

    private boolean debug = false;

    /**
     * Copied from JwsClient only when the client's user is non-null.
     */
    private String user = null;

    public JwsContext() {
    }

    public String getBusicode() {
        return busicode;
    }

    public void setBusicode(String busicode) {
        this.busicode = busicode;
    }

    public JwsApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(JwsApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    public JwsTimeout getHttpTimeout() {
        return timeout;
    }

    public void setHttpTimeout(JwsTimeout timeout) {
        this.timeout = timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
