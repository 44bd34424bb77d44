/*
 * Callback handed a TracertMessage describing one call; it may throw any exception.
 */
package com.lansavel.sws;

public interface Tracert {

	void invoke(TracertMessage tracertMessage) throws Exception;

}
