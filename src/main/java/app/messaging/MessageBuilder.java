/*
 * Packs a JSON array of items into messages of the builder's type. One batch gives one plain
 * message, while several batches each get the shared id, their index as num and the batch total as
 * count, which the receiving handler uses to reassemble them. Subclasses add fields by overriding
 * createBaseMessage.
 */
package app.messaging;

import app.hangar.core.util.TextSize;
import app.json.JsonArray;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MessageBuilder {
	
	/**
	 * @param messageId   A non-negative random number.
	 *                    Message should have different id when it contains different items.
	 */
	MessageBuilder(String type, int messageId) {
		this.type = type;
		this.id = messageId;
	}
	
	// Splits the items into batches whose summed size stays under the limit;
	// an item too large on its own gets a batch of its own.
	private ArrayList<JsonArray> splitIntoBatches(JsonArray rawData) {
		ArrayList<JsonArray> result = new ArrayList<>();
		JsonObject currentItem = null;
		JsonArray currentBuffer = new JsonArray();
		int currentSize = 0;
		for (int i = 0; i < rawData.length(); ++i) {
			currentItem = rawData.getObject(i);
			final int encodedSize = TextSize.encodedLength(currentItem.toString());
			// With sizes 1000, 1500 and 800, the third pushes the total to 3300, so [1000, 1500]
			// is closed and 800 starts the next batch; a 3500 item on an empty batch is closed
			// alone.
			if (currentSize + encodedSize > SINGLE_MESSAGE_BASE64_LIMIT) {
				if (currentBuffer.length() == 0) {
					currentBuffer.put(currentItem);
					// Nulled so the check below does not add it a second time.
					currentItem = null;
				}
				result.add(currentBuffer);
				currentBuffer = new JsonArray();
				currentSize = 0;
			}
			if (currentItem != null) {
				currentBuffer.put(currentItem);
				currentSize += encodedSize;
			}
		}
		if (currentBuffer.length() > 0) {
			result.add(currentBuffer);
		}
		return result;
	}
	
	protected JsonObject createBaseMessage() {
		JsonObject json = new JsonObject();
		json.put("type", (Object) this.type);
		return json;
	}
	
	public List<JsonObject> buildMessages(JsonArray rawData) {
		List<JsonObject> result = new ArrayList<>();
		ArrayList<JsonArray> batches = splitIntoBatches(rawData);
		// Empty input yields no messages.
		if (batches.isEmpty()) {
			return result;
		}
		if (batches.size() == 1) {
			JsonObject json = createBaseMessage();
			json.put("items", batches.get(0));
			result.add(json);
		} else {
			for (int i = 0; i < batches.size(); ++i) {
				JsonObject json = createBaseMessage();
				json.putInt("id", id);
				json.putInt("num", i);
				json.putInt("count", batches.size());
				json.put("items", batches.get(i));
				result.add(json);
			}
		}
		return result;
	}
	
	/**
	 * The limit counts only item sizes, not the type field or chunk fields added later.
	 */
	private static final int SINGLE_MESSAGE_BASE64_LIMIT = 3000;
	
	private final String type;
	private final int id;
}
