package app.model;

/**
 * An event's recurrence rule (RRULE text). toString gives it back, or "" when there is none.
 */
public class RecurrenceRule {
    private final String rule;

    public RecurrenceRule(String rule) {
        this.rule = rule == null ? "" : rule;
    }

    @Override
    public String toString() {
        return rule;
    }
}
