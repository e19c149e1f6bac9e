/*
 * Tracks whether cached session data in the shared SessionState collections has loaded. isComplete
 * requires a current user and all six collections non-empty, while updateReadyFlag stores a looser
 * check of user, history, favorites and downloads in the volatile ready flag, which other threads
 * read.
 */
package com.example.unitv.utils;

import kotlin.jvm.functions.Function1;

import app.log.AppLog;

public final class SessionWarmupState {
    public static volatile boolean ready;

    public static final void notifyStatus(Function1 onStatus, String status) {
        try {
            // Exceptions from the status callback are swallowed so a failing listener never stops
            // the status from being logged.
            onStatus.invoke(status);
        } catch (Exception unused) {
        }
        AppLog.log("STATUS: ", status, "SessionWarmup");
    }

    public static final boolean isComplete() {
        boolean hasUser = SessionState.currentUser != null;
        boolean hasHistory = !SessionState.watchlist.isEmpty() && !SessionState.history.isEmpty();
        boolean hasFavorites = !SessionState.continueWatching.isEmpty() && !SessionState.favorites.isEmpty();
        boolean hasDownloads = !SessionState.recentSearches.isEmpty() && !SessionState.downloads.isEmpty();
        return hasUser && hasHistory && hasFavorites && hasDownloads;
    }

    public static final void updateReadyFlag() {
        ready = SessionState.currentUser != null && !SessionState.history.isEmpty() && !SessionState.favorites.isEmpty() && !SessionState.downloads.isEmpty();
    }
}
