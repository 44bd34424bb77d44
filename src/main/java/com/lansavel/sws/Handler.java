/*
 * Hook that receives a HandlerMessageContext before a service call proceeds.
 */
package com.lansavel.sws;

public interface Handler {
	void invoke(HandlerMessageContext arg) throws Exception;
}
