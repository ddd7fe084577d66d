/*
 * Collects the numbered chunks of one large message from one sender, with a null slot per expected
 * chunk, and expires one minute after creation.
 */
package app.messaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LargeMessageChunks {
	
	enum ChunkStatus {
		Collecting,
		Collected,
		Timeout,
		Error
	}
	
	LargeMessageChunks(String sender, String type, int count) {
		this.sender = sender;
		this.type = type;
		chunks = new ArrayList<>(count);
		for (int i = 0; i < count; ++i) {
			chunks.add(null);
		}
		createdAt = System.currentTimeMillis();
	}
	
	public boolean isExpired(long ts) {
		return (ts - createdAt) > (1 * 60 * 1000);
	}
	
	public ChunkStatus addChunk(String sender, String type, Map<String, String> data, int num, int count) {
		// Mismatch checks come before the expiry check, so a wrong num, count, sender or type
		// reports Error even on an expired buffer.
		if (num < 0 || num >= chunks.size() || count != chunks.size() || !this.sender.equals(sender) || !this.type.equals(type)) {
			return ChunkStatus.Error;
		}
		if (isExpired(System.currentTimeMillis())) {
			return ChunkStatus.Timeout;
		}
		
		Map<String, String> prev = chunks.set(num, data);
		// A repeated num replaces the earlier data without counting again: with count 3, chunks 0,
		// 0, 1, 2 complete on the fourth call.
		if (prev == null) {
			receivedCount += 1;
			if (receivedCount >= chunks.size()) {
				return ChunkStatus.Collected;
			}
		}
		return ChunkStatus.Collecting;
	}
	
	public String getSender() { return this.sender; }
	public String getType() { return this.type; }
	
	public List<Map<String, String>> getChunks() { return chunks; }
	
	private final String sender;
	private final String type;
	private final List<Map<String, String>> chunks;
	private int receivedCount;
	private final long createdAt;
}
