package sink;

/** Where events of one backend go. */
public interface EventSink {
}
