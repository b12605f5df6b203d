package app.common.core.config;

/**
 * The application's sync manager. App creates the one instance; it holds no state yet.
 */
public class SyncManager {
}
