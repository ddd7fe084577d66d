/*
 * Turns trade items into hangar import messages and sends them to a topic built from the hash,
 * through a loading cache that runs on a timed thread pool. The cache and its pool are created on
 * the first send and released by close, and a send after close creates them again.
 */
package app.messaging;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.loader.SimpleLoadingCache;
import app.message.push.FcmSendTask;
import app.model.TradeItem;
import app.report.ReportBuilder;
import app.util.LogLevel;
import app.util.Logger;
import app.util.ThreadPools;
import app.json.JsonException;
import app.json.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class FcmMessageSender implements MessageSender {
	
	private static final String TAG = "f";
	
	public FcmMessageSender(Logger logger, String senderId) {
		this.logger = logger;
		this.senderId = senderId;
		this.payloadBuilder = new ReportBuilder(this.logger);
	}
	
	private int nextId() {
		// Mapped to a non-negative id: -7 becomes 7, and Integer.MIN_VALUE becomes 0 because
		// negating it overflows back to itself.
		int id = random.nextInt();
		if (id < 0) {
			id = (id == Integer.MIN_VALUE) ? 0 : -id;
		}
		return id;
	}
	
	private SimpleLoadingCache<String, Void> getSender() {
		if (sender == null) {
			if (executor == null) {
				executor = ThreadPools.newTimedPool("Fcm-SendExecutor", 5000L);
			}
			sender = new SimpleLoadingCache<String, Void>(executor);
		}
		return sender;
	}
	
	@Override
	public ListenerHandle<String, Void> send(String id, List<TradeItem> items, String hash, ResultListener<String, Void> listener) {
		MessageBuilder builder = new HangarImportMessage(nextId(), id);
		try {
			// JSON building errors are caught below, and the method then returns null without
			// calling the listener.
			List<JsonObject> messages = builder.buildMessages(payloadBuilder.buildReport(items));
			String topic = "import_" + hash;
			FcmSendTask.FcmSendTaskBuilder task = new FcmSendTask.FcmSendTaskBuilder(logger);
			task.setMessages(messages);
			task.setAuthKey(senderId);
			task.setTopic(topic);
			// Keyed by topic and hangar, so a second hangar sent to the same receiver starts its own
			// send instead of joining the first one's.
			return getSender().getAsync(topic + "/" + id, task, listener);
		} catch (JsonException ex) {
			logger.log(LogLevel.ERROR, TAG, "Failed build send hangar json: ", ex);
		}
		return null;
	}
	
	@Override
	public void close() {
		// Closes the cache before shutting down the executor it runs on; both fields are nulled so
		// getSender can build them again.
		if (sender != null) {
			sender.close();
			sender = null;
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
	
	private final SecureRandom random = new SecureRandom();
	private SimpleLoadingCache<String, Void> sender;
	private ExecutorService executor;
	
	private final Logger logger;
	private final String senderId;
	private final ReportBuilder payloadBuilder;
}
