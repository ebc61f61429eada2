/*
 * Voice feedback request that carries either SessionData or a command string, never both, chosen
 * by the constructor. The constructor also fixes force: true for command events and false for the
 * SessionData-only one. Handlers may mark it handled and may call notifyListener, which calls back
 * whoever registered through setVoiceFeedbackListener.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.data.SessionData;

public class SessionDataEvent extends Event {
    /**
     * Null for both command-based constructors.
     */
    private final SessionData sessionData;
    private String command;
    private boolean consumed;
    private final boolean force;
    private VoiceFeedbackListener listener;
    private boolean handled;

    public interface VoiceFeedbackListener {
        void onFeedbackReady();
    }

    /**
     * The caller chooses force; command stays null and consumed ends false.
     */
    public SessionDataEvent(SessionData sessionData, boolean force) {
        super(4);
        this.consumed = false;
        this.handled = false;
        this.sessionData = sessionData;
        this.force = force;
        this.consumed = false;
    }

    /**
     * Command form with consumed chosen by the caller; sessionData is null and force is always
     * true.
     */
    public SessionDataEvent(String command, boolean consumed) {
        super(4);
        this.consumed = false;
        this.handled = false;
        this.sessionData = null;
        this.command = command;
        this.consumed = consumed;
        this.force = true;
    }

    /**
     * Same as the two-argument command form with consumed false.
     */
    public SessionDataEvent(String command) {
        super(4);
        this.consumed = false;
        this.handled = false;
        this.sessionData = null;
        this.command = command;
        this.consumed = false;
        this.force = true;
    }

    /**
     * Data form where force is false and command is null, unlike the other constructors.
     */
    public SessionDataEvent(SessionData sessionData) {
        super(4);
        this.consumed = false;
        this.handled = false;
        this.sessionData = sessionData;
        this.command = null;
        this.consumed = false;
        this.force = false;
    }

    public final SessionData getSessionData() {
        return this.sessionData;
    }

    public final String getCommand() {
        return this.command;
    }

    public final boolean isForce() {
        return this.force;
    }

    public final boolean isConsumed() {
        return this.consumed;
    }

    /**
     * Does nothing until a listener is set; each call notifies once, so repeated calls notify
     * repeatedly.
     */
    public final void notifyListener() {
        if (this.listener != null) {
            this.listener.onFeedbackReady();
        }
    }

    /**
     * Replaces any earlier listener, and null clears it.
     */
    public void setVoiceFeedbackListener(VoiceFeedbackListener listener) {
        this.listener = listener;
    }

    public final void setHandled(boolean handled) {
        this.handled = handled;
    }

    public final boolean isHandled() {
        return this.handled;
    }

    @Override
    public String toString() {
        // Reports only whether a listener is set, not which one; a null command prints as "null"
        // through string concatenation.
        return "sessionData: " + (this.sessionData == null ? "null" : this.sessionData.toString()) + ", command: " + this.command + ", isForce: " + this.force + ", listener available: " + (this.listener != null ? true : false);
    }
}
