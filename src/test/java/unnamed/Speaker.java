/*
 * Answers javax.sound.sampled mixer lookups with one mixer, whose lines are dynamic proxies all
 * routed to this handler. Each getLine call counts a clip and returns a Clip proxy. start and stop
 * calls on any proxy raise the static counters that SoundTest reads, and every other call gets a
 * neutral value for its return type.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** The test JVM's sound card (it has none): a mixer whose clips count their start() and stop() calls. */
public class Speaker extends MixerProvider implements InvocationHandler {
	static volatile int clips, starts, stops;
	private static final Mixer.Info INFO = new Mixer.Info("Speaker", "test", "counts clip starts", "1") {};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		// The info argument is ignored: each call gives a new proxy, but all of them share these
		// counters.
		return (Mixer) proxy(Mixer.class);
	}

	private Object proxy(Class<?> type) {
		return Proxy.newProxyInstance(Speaker.class.getClassLoader(), new Class<?>[] { type }, this);
	}

	public Object invoke(Object self, Method m, Object[] args) {
		String name = m.getName();
		Class<?> type = m.getReturnType();
		if (name.equals("getLine")) {
			clips++;
			return proxy(Clip.class);
		}
		starts += name.equals("start") ? 1 : 0;
		stops += name.equals("stop") ? 1 : 0;
		// isLineSupported answers true, so any line request is accepted. Other methods give false,
		// -1, 0, their own name for String, or null.
		return type == boolean.class ? Boolean.valueOf(name.equals("isLineSupported")) : type == int.class ? Integer.valueOf(-1)
				: type == long.class ? Long.valueOf(0) : type == float.class ? Float.valueOf(0) : type == String.class ? name : null;
	}
}
