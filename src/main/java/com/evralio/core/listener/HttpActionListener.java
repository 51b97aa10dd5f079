/*
 * Callbacks for each stage of a named action, passing the action name and an untyped payload.
 */
package com.evralio.core.listener;

public interface HttpActionListener
{
	void handleActionStart(String action, Object data);

	void handleActionSuccess(String action, Object data);

	void handleActionError(String action, Object data);

	void handleActionFinish(String action, Object data);

}
