/*
 * Supplies the browsing-state file; AppFiles implements it with cache/browsing.state.
 */
package org.galnevik.jpgexplore.app.state;

import java.io.File;

public interface BrowsingStateProvider {
	File getBrowsingStateFile();
}
