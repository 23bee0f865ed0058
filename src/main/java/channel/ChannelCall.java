/*
 * An immutable method-channel call: the method name plus a map of named arguments.
 */
package channel;

import java.util.Map;

/** A call that arrives on a method channel: the method name and its named arguments. */
public final class ChannelCall {
    public final String method;
    public final Map<String, Object> arguments;

    public ChannelCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * A null map behaves like an empty one: every name gives null, as does a name absent from the
     * map.
     */
    public Object argument(String name) {
        return arguments == null ? null : arguments.get(name);
    }
}
