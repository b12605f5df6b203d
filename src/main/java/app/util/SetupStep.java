/*
 * Setup stages in order: settings permission, location permission, location enable, complete.
 */
package app.util;

public enum SetupStep {
    ST_NONE,
    ST_SETTING_PERMISSION,
    ST_LOCATION_PERMISSION,
    ST_LOCATION_ENABLE,
    ST_COMPLETE,
}
