/*
 * Decodes one serialized node from a caller-supplied InputStream, which serves as the task key, so
 * the task opens nothing itself. The stream is wrapped in a BundleReader, read into a Bundle2
 * using the factory's options and passed to the factory's deserializer. The reader is closed in
 * the finally block whether decoding succeeds or not. Outcomes are signalled by status codes and a
 * null result.
 */
package app.io.tasks;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.model.NodeSerializable;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleSerializer;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;
import app.util.stream.BundleReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to read data from a stream
 */
public final class ReadStreamTask extends BaseTask<InputStream, NodeSerializable> {

    private static final String tag = ReadFileTask.class.getSimpleName();

    private final NodeSerializable.NodeDeserializer parser;
    private final Bundle2.BundleFactory options;

    /**
     * The second argument is the stream to read, and it becomes the task key through the base
     * constructor.
     */
    private ReadStreamTask(Factory factory, InputStream clipboard) {
        super(factory.logger, clipboard);
        this.parser = factory.parser;
        this.options = factory.options;
    }

    @Override
    public NodeSerializable execute() {
        NodeSerializable result = null;
        BundleReader in = null;
        try {
            in = new BundleReader(key);
            Bundle2 bundle = BundleSerializer.readBundle(in, options);
            result = parser.readFrom(bundle);
            if (result == null) {
                setStatus(4);
            }
        } catch (FileNotFoundException ef) {
            // Both failure kinds are logged at error level without identifying the stream. Status
            // 5 or 6 is set before the log call, and the result stays null.
            setStatus(5);
            reporter.log(LogLevel.ERROR, tag, "Failed read stream: ", ef);
        } catch (IOException err) {
            setStatus(6);
            reporter.log(LogLevel.ERROR, tag, "Failed read stream: ", err);
        } finally {
            IoUtils.close(in);
        }
        return result;
    }

    public static final class Factory implements TaskFactory<InputStream, NodeSerializable> {
        private final Logger logger;
        private final NodeSerializable.NodeDeserializer parser;
        private final Bundle2.BundleFactory options;

        public Factory(Logger logger,
                       NodeSerializable.NodeDeserializer parser,
                       Bundle2.BundleFactory options) {
            this.logger = logger;
            this.parser = parser;
            this.options = options;
        }

        @Override
        public Task2<InputStream, NodeSerializable> create(InputStream key) {
            return new ReadStreamTask(this, key);
        }
    }
}
