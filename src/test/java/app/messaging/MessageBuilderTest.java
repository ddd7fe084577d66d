/*
 * Checks that HangarImportMessage.buildMessages splits a hangar's items into push messages. Two
 * large items produce two chunks, each carrying the type, the handle, the id, a zero-based num and
 * the total count. A single item is sent as one message with no count.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.json.JsonArray;
import app.json.JsonObject;

import java.util.List;

import org.junit.Test;

/** A hangar import split into push messages under the Base64 size limit, as FcmMessageSender builds it. */
public class MessageBuilderTest {
    private static JsonArray items(int count) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < count; i++) {
            // {"name":"xx..."} is 1211 bytes, 1616 once Base64 encoded: two fit under 3000 only unencoded.
            items.put(new JsonObject().put("name", new String(new char[1200]).replace('\0', (char) ('a' + i))));
        }
        return items;
    }

    @Test
    public void largeHangarIsSentInNumberedChunksSmallOneWhole() {
        List<JsonObject> chunks = new HangarImportMessage(77, "alpha").buildMessages(items(2));
        assertEquals(2, chunks.size());
        for (int i = 0; i < 2; i++) {
            JsonObject chunk = chunks.get(i);
            assertEquals("import_hangar", chunk.getString("type"));
            assertEquals("alpha", chunk.getString("rsi_handle"));
            assertEquals(77, chunk.getInt("id"));
            // num numbers the chunks from 0.
            assertEquals(i, chunk.getInt("num"));
            assertEquals(2, chunk.getInt("count"));
            assertEquals(1, chunk.getArray("items").length());
        }

        List<JsonObject> whole = new HangarImportMessage(78, "beta").buildMessages(items(1));
        assertEquals(1, whole.size());
        // A message sent whole leaves "count" null.
        assertTrue(whole.get(0).isNull("count"));
        assertEquals(1, whole.get(0).getArray("items").length());
    }
}
