/*
 * Receives EclipseLink session events and, when the session log accepts FINE messages, logs the
 * JPQL text of each JPQL-based query before it runs. The transaction, commit, rollback and
 * unit-of-work callbacks are empty overrides. A static set lets callers register listener classes
 * for the life of this class.
 */
package oracle.communications.platform.persistence.impl;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.internal.queries.DatabaseQueryMechanism;
import org.eclipse.persistence.internal.queries.JPQLCallQueryMechanism;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;

public class PomsSessionEventListener extends SessionEventAdapter {
    /**
     * Shared by all instances and callers. Being a HashSet, it holds a class registered twice only
     * once and keeps no order.
     */
    private static Set<Class> sessionEventListeners = new HashSet<Class>();

    /**
     * Returns the live set itself, so callers see later registrations and can change its contents.
     */
    public static Set<Class> getSessionEventListeners() {
        return sessionEventListeners;
    }

    public static void registerSessionEventListener(Class listener) {
        sessionEventListeners.add(listener);
    }

    @Override
    public void preBeginTransaction(SessionEvent event) {
    }

    @Override
    public void postBeginTransaction(SessionEvent event) {
    }

    @Override
    public void preExecuteQuery(SessionEvent event) {
        SessionLog sessionLog = event.getSession().getSessionLog();
        // The level check comes first, so no query inspection is done when FINE output is off.
        if (sessionLog.shouldLog(SessionLog.FINE)) {
            DatabaseQuery query = event.getQuery();
            if (query != null) {
                DatabaseQueryMechanism mechanism = query.getQueryMechanism();
                // Only queries whose mechanism is JPQLCallQueryMechanism are logged; queries with
                // any other mechanism pass silently. A logged line looks like "JPQL> SELECT e FROM
                // Emp e".
                if (mechanism != null &&
                    mechanism instanceof JPQLCallQueryMechanism) {
                    sessionLog.log
                        (SessionLog.FINE,
                         "JPQL> " +
                         ((JPQLCallQueryMechanism)mechanism).
                         getJPQLCall().getEjbqlString());
                }
            }
        }
    }

    @Override
    public void postExecuteQuery(SessionEvent event) {
    }

    @Override
    public void prepareUnitOfWork(SessionEvent event) {
    }

    @Override
    public void preCommitTransaction(SessionEvent event) {
    }

    @Override
    public void postCommitTransaction(SessionEvent event) {
    }

    @Override
    public void preRollbackTransaction(SessionEvent event) {
    }

    @Override
    public void postRollbackTransaction(SessionEvent event) {
    }
}
