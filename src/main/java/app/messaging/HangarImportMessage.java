/*
 * Builds import_hangar messages in which each message, single or chunked, also carries the source
 * handle under rsi_handle.
 */
package app.messaging;

import app.json.JsonObject;

public final class HangarImportMessage extends MessageBuilder {
	
	HangarImportMessage(int messageId, String sourceHandle) {
		super("import_hangar", messageId);
		this.import_rsi_handle = sourceHandle;
	}
	
	@Override protected JsonObject createBaseMessage() {
		JsonObject json = super.createBaseMessage();
		json.put("rsi_handle", (Object) import_rsi_handle);
		return json;
	}
	
	private final String import_rsi_handle;
	
}
