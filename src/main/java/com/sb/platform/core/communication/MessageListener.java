/*
 * Lifecycle for receiving messages: startListening may throw, stopListening ends listening, and
 * handlers are attached by registration.
 */
package com.sb.platform.core.communication;

public interface MessageListener {

	public void startListening() throws Exception;

	public void registerIncomingMessageHandler(IncomingMessageHandler messageHandler);

	public void stopListening();
}
