/*
 * When run, passes the inspector's pendingPackage to GEList's dispatcher, then reports score × the
 * inspector's egg rate, truncated to an int (100 at rate 0.333 gives 33), to GEInstance's listener
 * manager; each step is skipped if its target is null.
 */
package com.mobile.app.utils;

import com.mobile.app.adlist.GEList;
import com.mobile.app.main.GEInstance;

class ScoreNotifier implements Runnable {

    final GESoftInspector inspector;
    private final int score;

    ScoreNotifier(GESoftInspector inspector, int scoreSelect) {
        this.inspector = inspector;
        this.score = scoreSelect;
    }

    @Override
    public void run() {
        if (GEList.dispatcher != null) {
            GEList.dispatcher.notifyListeners(inspector.pendingPackage);
        }
        if (GEInstance.listenerManager != null) {
            final int scoreAdd = (int) (score * inspector.getEggRate());
            GEInstance.listenerManager.onScoreAdded(scoreAdd);
        }
    }
}
