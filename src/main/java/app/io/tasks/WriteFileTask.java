/*
 * Serializes the node held by the factory into a Bundle2 and writes it to the key file, creating
 * parent directories first. Factory.setData must be called before create, because the constructor
 * rejects a missing node. Each task keeps the node that was set at the moment it was created. The
 * Boolean result is simply the inverse of the failed status.
 */
package app.io.tasks;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.model.NodeSerializable;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleSerializer;
import app.util.FileUtil;
import app.util.IoUtils;
import app.util.LogLevel;
import app.util.Logger;
import app.util.stream.BundleWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class to write data into a file
 */
public final class WriteFileTask extends BaseTask<File, Boolean> {

    private static final String tag = "h";

    private final Bundle2.BundleFactory options;
    private final NodeSerializable data;

    private WriteFileTask(Factory factory, File key) {
        super(factory.logger, key);
        this.options = factory.options;
        if (factory.data == null) {
            throw new IllegalArgumentException("Saveable data should be non null");
        }
        else {
            this.data = factory.data;
        }
    }

    @Override
    public Boolean execute() {
        FileOutputStream out = null;
        try {
            // Failing to create directories only logs a warning. Opening the file is still
            // attempted afterwards.
            if (!FileUtil.ensureParentDirs(key)) {
                reporter.log(LogLevel.WARNING, tag, "Can't create directories for file: " + key);
            }
            out = new FileOutputStream(key);
            Bundle2 bndl = options.create();
            data.writeTo(bndl, options);
            BundleSerializer.writeBundle(bndl, new BundleWriter(out));
        } catch (IOException ex) {
            reporter.log(LogLevel.ERROR, tag, "Failed write file: " + key, ex);
            setStatus(7);
        } finally {
            // A failed close also counts as a write failure unless an IOException already set
            // status 7. For example, a clean write whose close fails returns false.
            if (!IoUtils.close(out) && !isFailed()) setStatus(7);
        }
        return !isFailed();
    }

    public static final class Factory implements TaskFactory<File, Boolean> {
        private final Logger logger;
        private final Bundle2.BundleFactory options;
        private NodeSerializable data;

        public Factory(Logger logger, Bundle2.BundleFactory options) {
            this.logger = logger;
            this.options = options;
        }

        @Override
        public Task2<File, Boolean> create(File key) {
            return new WriteFileTask(this, key);
        }

        public void setData(NodeSerializable data) {
            this.data = data;
        }
    }
}
