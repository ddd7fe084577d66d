/*
 * Holds the saved-state Bundle of one navigation stack entry and moves it to and from a byte
 * stream. writeTo wraps the bundle and passes it to BundleSerializer through a SizeParcelWriter,
 * and the static read reverses that through a SizeParcelReader, so a stream written by one can be
 * read back by the other. restoreState swaps in new data, while get exposes the live bundle rather
 * than a copy.
 */
package org.galnevik.jpgexplore.navigation2;

import android.os.Bundle;

import app.storage.bundle.BundleSerializer;

import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.galnevik.jpgexplore.parcel.SizeParcelReader;
import org.galnevik.jpgexplore.parcel.SizeParcelWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BundleSavedState implements Persistable {
    private Bundle bundle;

    public BundleSavedState() {
        bundle = new Bundle();
    }

    private BundleSavedState(Bundle bundle) {
        this.bundle = bundle;
    }

    public static BundleSavedState read(InputStream is) throws IOException {
        SizeParcelReader input = new SizeParcelReader(is);
        BundleWrapper bundleWrapper = (BundleWrapper) BundleSerializer.readBundle(input, BundleWrapper.FACTORY);

        return new BundleSavedState(bundleWrapper.getBundle());
    }

    @Override
    public void restoreState(Bundle data) {
        // The incoming bundle is copied, so entries the caller later adds to or removes from it do
        // not change the stored state.
        bundle = new Bundle(data);
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        SizeParcelWriter output = new SizeParcelWriter(os);
        BundleWrapper bundleWrapper = BundleWrapper.wrap(bundle);
        BundleSerializer.writeBundle(bundleWrapper, output);
    }

    @Override
    public Bundle get() {
        return bundle;
    }
}
