package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cache.loader.ResultListener;
import app.json.JsonObject;
import app.model.ItemSource;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.LogLevel;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.server.StandInServer;

/** "Send hangar" for several hangars to one receiver, as HangarListFragment sends them, against the stand-in FCM. */
public class FcmMessageSenderTest {
    private static final Logger LOGGER = new Logger() {
        @Override public void log(LogLevel level, String tag, String message) { }
        @Override public void log(LogLevel level, String tag, String message, Throwable thrown) { }
    };

    private static List<TradeItem> hangar(String owner) throws Exception {
        TradeItem.TradeItemBuilder builder = new TradeItem.TradeItemBuilder(ItemSource.HANGAR, owner);
        builder.setName("Kestrel");
        builder.setType(ShipRole.SHIP);
        builder.setInsurance(-1);
        builder.setSellPrice(0);
        builder.setQuantity(1);
        builder.setIds(Collections.singleton(101));
        return Collections.singletonList(builder.build());
    }

    @Test
    public void everyHangarIsSentToTheReceiversTopic() throws Exception {
        StandInServer server = StandInServer.start();
        FcmMessageSender sender = new FcmMessageSender(LOGGER, "YOUR_FCM_SERVER_KEY");
        try {
            CountDownLatch done = new CountDownLatch(2);
            List<Integer> failures = Collections.synchronizedList(new ArrayList<>());
            ResultListener<String, Void> listener = new ResultListener<String, Void>() {
                @Override public void onFailure(String key, int status) { failures.add(status); done.countDown(); }
                @Override public void onSuccess(String key, Void value) { done.countDown(); }
            };
            sender.send("alpha", hangar("alpha"), "secret1234", listener);
            sender.send("beta", hangar("beta"), "secret1234", listener);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(Collections.emptyList(), failures);

            Set<String> handles = new HashSet<>();
            for (String body : server.fcmMessages()) {
                JsonObject request = new JsonObject(body);
                assertEquals("/topics/import_secret1234", request.getString("to"));
                JsonObject data = request.getObject("data");
                assertEquals("import_hangar", data.getString("type"));
                assertEquals("Kestrel", data.getArray("items").getObject(0).getString("name"));
                handles.add(data.getString("rsi_handle"));
            }
            assertEquals(new HashSet<>(java.util.Arrays.asList("alpha", "beta")), handles);
        } finally {
            sender.close();
            server.stop();
        }
    }
}
