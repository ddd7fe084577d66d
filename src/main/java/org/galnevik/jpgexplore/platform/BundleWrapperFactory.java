/*
 * Supplies Bundle2 instances by wrapping a new, empty Android Bundle on each create call.
 */
package org.galnevik.jpgexplore.platform;

import app.storage.bundle.Bundle2;

final class BundleWrapperFactory implements Bundle2.BundleFactory {

    @Override
    public Bundle2 create() {
        return new BundleWrapper();
    }
}
