/*
 * Save listener for a HangarCache whose success and failure handlers both do nothing, so the
 * outcome of a write is ignored.
 */
package app.cache.store;

import app.cache.loader.ResultListener;

import java.io.File;

class NoOpSaveCallback implements ResultListener<File, Boolean> {
    final HangarCache owner;

    NoOpSaveCallback(HangarCache owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onFailure(File file, int errorCode) {

    }

    @Override
    public void onSuccess(File file, Boolean status) {

    }
}
