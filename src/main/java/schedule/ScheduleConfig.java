package schedule;

/** The configuration that a session queue follows. */
public interface ScheduleConfig {
}
