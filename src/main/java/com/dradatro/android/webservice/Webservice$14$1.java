/*
 * Handles the response for one session-detail download started by Webservice$14 during a sync.
 * Every outcome (parsed detail, unparsable body or error) reports progress as 30 plus syncProgress
 * times val$itemStep, then the count done out of val$size, and increments the shared
 * Webservice.syncProgress. The call that sees syncProgress equal to val$size also reports code -4
 * and clears Webservice.callback. Because all downloads share that static counter, progress
 * follows the order in which responses finish, not which session finished.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;

import java.util.Hashtable;

class Webservice$14$1 implements HttpCallback {
    final Webservice$14 parent;
    final float val$itemStep;
    final int val$size;

    Webservice$14$1(Webservice$14 webservice$14, float f, int i) {
        this.parent = webservice$14;
        this.val$itemStep = f;
        this.val$size = i;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "getSession succeed (syncSessions!)");
        // The detail helper held by the parent parses the body; null covers both an empty body and
        // a parse failure.
        RunSessionDetailResponse runSessionDetailResponse = (RunSessionDetailResponse) this.parent.val$detailHelper.unmarshall(str);
        if (runSessionDetailResponse == null) {
            this.parent.val$listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "sync_single_session_invalid");
            // With 4 sessions val$itemStep is 17.5, so the completion seen at syncProgress 2
            // reports (int)(2*17.5+30) = 65, and the one at 4 reports 100.
            this.parent.val$listener.updateProgress((int) (Webservice.syncProgress * this.val$itemStep + 30.0f));
            this.parent.val$listener.updateProgress(Webservice.syncProgress, this.val$size);
            // syncProgress starts at 1 in Webservice$14, and the check runs before the increment,
            // so it matches on the last completion.
            if (Webservice.syncProgress == this.val$size) {
                this.parent.val$listener.onSuccess(-4, null);
                Webservice.callback = null;
            }
            Webservice.syncProgress++;
            return;
        }
        this.parent.val$listener.updateProgress((int) (((float) Webservice.syncProgress) * this.val$itemStep + 30.0f));
        this.parent.val$listener.updateProgress(Webservice.syncProgress, this.val$size);
        this.parent.val$listener.onSuccess(i, runSessionDetailResponse);
        if (Webservice.syncProgress == this.val$size) {
            this.parent.val$listener.onSuccess(-4, null);
            Webservice.callback = null;
        }
        Webservice.syncProgress++;
    }

    /**
     * A failed download still counts toward completion, so the sync reaches its final -4 report
     * even when some details fail.
     */
    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "getSession failed (syncSessions!)", exception);
        this.parent.val$listener.onError(i, exception, "sync_single_session_invalid");
        this.parent.val$listener.updateProgress((int) (30.0f + ((float) Webservice.syncProgress) * this.val$itemStep));
        this.parent.val$listener.updateProgress(Webservice.syncProgress, this.val$size);
        if (Webservice.syncProgress == this.val$size) {
            this.parent.val$listener.onSuccess(-4, null);
            Webservice.callback = null;
        }
        Webservice.syncProgress++;
    }
}
