/*
 * Loads one serialized node from a file. execute opens the key file, decodes a Bundle2 with the
 * factory's bundle options and hands it to the factory's deserializer. Factory holds the logger,
 * deserializer and options, and each task it creates copies them, so one factory can produce tasks
 * for many files. Failures are reported through the task status and a null result rather than
 * thrown.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility class to read data from a file
 */
public final class ReadFileTask extends BaseTask<File, NodeSerializable> {

    private static final String tag = "d";

    private final NodeSerializable.NodeDeserializer parser;
    private final Bundle2.BundleFactory options;

    private ReadFileTask(Factory factory, File key) {
        super(factory.logger, key);
        this.parser = factory.parser;
        this.options = factory.options;
    }

    @Override
    public NodeSerializable execute() {
        NodeSerializable result = null;
        BundleReader in = null;
        try {
            in = new BundleReader(new FileInputStream(key));
            Bundle2 bundle = BundleSerializer.readBundle(in, options);
            result = parser.readFrom(bundle);
            // A bundle that decodes but yields no node sets status 4. The null result is still
            // returned, as on the other failure paths.
            if (result == null) {
                setStatus(4);
            }
        } catch (FileNotFoundException ef) {
            // A missing or unopenable file is logged only as a warning, with status 5. Any other
            // I/O failure during decoding is logged as an error, with status 6.
            reporter.log(LogLevel.WARNING, tag, "Failed read file: " + key, ef);
            setStatus(5);
        } catch (IOException err) {
            reporter.log(LogLevel.ERROR, tag, "Failed read file: " + key, err);
            setStatus(6);
        } finally {
            IoUtils.close(in);
        }
        return result;
    }

    public static final class Factory implements TaskFactory<File, NodeSerializable> {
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
        public Task2<File, NodeSerializable> create(File key) {
            return new ReadFileTask(this, key);
        }
    }
}
