/*
 * Declares how a session's owner is driven: start opens the session, stop closes it, and
 * getSession and isSessionConnect report its current state. The outcome of opening reaches the
 * OnSessionStatusListener, and a failed open arrives there as a SessionError.
 */
package com.ralranix.agri.operation.session.session;

import com.ralranix.agri.operation.session.core.ISession;
import com.ralranix.agri.operation.session.core.ITracker;

/**
 * Owns one session over one link: opens it on start, closes it on stop, reports how it went.
 */
public interface ISessionProxy {
    void setSessionCallTracker(ITracker tracker);

    void start();

    void stop();

    ISession getSession();

    boolean isSessionConnect();

    void setOnSessionStatusListener(OnSessionStatusListener listener);

    void dispose();

    interface OnSessionStatusListener {
        void onOpenSuccess();

        void onOpenFault(SessionError error);

        void onDisconnect();
    }

    /**
     * Wraps the throwable that made an open attempt fail; toString shows that throwable in logs.
     */
    class SessionError {
        private final Throwable cause;

        public SessionError(Throwable cause) {
            this.cause = cause;
        }

        public Throwable getCause() {
            return cause;
        }

        @Override
        public String toString() {
            return "SessionError(" + cause + ")";
        }
    }
}
