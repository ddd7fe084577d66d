/*
 * Deletes one file when run. ResourceLoader submits it to its shared executor, so the deletion
 * happens off the caller's thread.
 */
package org.galnevik.jpgexplore.loader;

import java.io.File;

class FileDeleteTask implements Runnable {

    final ResourceLoader owner;
    final File file;

    FileDeleteTask(ResourceLoader owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        file.delete();
    }
}
