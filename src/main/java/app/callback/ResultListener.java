package app.callback;

import app.model.UpgradePathList;

/**
 * Upgrade result listener
 */
public interface ResultListener {

    /**
     * Called with upgrade results
     *
     * @param upgradePaths found upgrade paths
     * @param last         indicate last call
     */
    void onResult(final UpgradePathList upgradePaths, final boolean last);
}
