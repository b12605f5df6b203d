/*
 * Plain holder of three boolean flags, all false until set.
 */
package app.model;

public class Options {
    public boolean enabled;
    public boolean testMode;
    public boolean logging;
}
