// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Applies named properties to an object through its setters
 * (key "QueueSize" calls setQueueSize, in any case); keys without a setter are ignored.
 */
public final class ContextProperties {

	private ContextProperties() {
	}

	public static void apply(Object target, Hashtable props) throws ProtocolException {
		for (Object key : props.keySet()) {
			for (Method m : target.getClass().getMethods()) {
				if (m.getParameterCount() != 1 || !m.getName().equalsIgnoreCase("set" + key)) {
					continue;
				}
				Object value = props.get(key);
				try {
					if (m.getParameterTypes()[0] == int.class && !(value instanceof Integer)) {
						value = Integer.valueOf(value.toString().trim());
					}
					m.invoke(target, value);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof ProtocolException) {
						throw (ProtocolException) e.getCause();
					}
					throw new ProtocolException("engine", "Cannot set " + key + ": " + e.getCause());
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new ProtocolException("engine", "Cannot set " + key + ": " + e);
				}
			}
		}
	}
}
