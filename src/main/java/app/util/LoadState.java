/*
 * Tracks loading progress: not started, in progress, or done.
 */
package app.util;

public enum LoadState
{
	ST_NONE, ST_LOADING, ST_COMPLETE
}
