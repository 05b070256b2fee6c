// Stand-in for the Ani animation library for Processing (de.looksgood.ani, not served by Maven Central):
// only what InMap calls. Ani.to tweens a float (or int) field of an object by reflection, frame by frame (EXPO_OUT easing).
package de.looksgood.ani;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import processing.core.PApplet;

public class Ani {
	private static PApplet applet;
	private static final Map<String, Ani> running = new LinkedHashMap<>();

	private final Object target;
	private final Field field;
	private final float begin;
	private final float end;
	private final float duration;
	private final long start = System.currentTimeMillis();

	private Ani(Object target, Field field, float duration, float end) throws IllegalAccessException {
		this.target = target;
		this.field = field;
		this.begin = field.getFloat(target);
		this.duration = duration;
		this.end = end;
	}

	/** Registers with the sketch: running tweens advance before each frame. */
	public static void init(PApplet sketch) {
		applet = sketch;
		applet.registerMethod("pre", new Ani());
	}

	private Ani() {
		target = null;
		field = null;
		begin = end = duration = 0;
	}

	/** Tweens the float field of the target from its value to end in duration seconds; replaces a running tween of the same field. */
	public static Ani to(Object target, float duration, String fieldName, float end) {
		try {
			Field field = findField(target.getClass(), fieldName);
			String key = System.identityHashCode(target) + "." + fieldName;
			synchronized (running) {
				Ani old = running.get(key);
				if (old != null && old.end == end) {
					return old;
				}
				Ani ani = new Ani(target, field, duration, end);
				if (duration <= 0) {
					set(field, target, end);
					running.remove(key);
				} else {
					running.put(key, ani);
				}
				return ani;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Ani: no float field " + fieldName, e);
		}
	}

	private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static void set(Field field, Object target, float value) throws IllegalAccessException {
		if (field.getType() == int.class) {
			field.setInt(target, Math.round(value));
		} else {
			field.setFloat(target, value);
		}
	}

	/** Called by Processing before each frame. */
	public void pre() {
		synchronized (running) {
			Iterator<Ani> it = running.values().iterator();
			while (it.hasNext()) {
				if (it.next().step()) {
					it.remove();
				}
			}
		}
	}

	private boolean step() {
		float t = Math.min(1f, (System.currentTimeMillis() - start) / (duration * 1000f));
		float eased = t == 1f ? 1f : 1f - (float) Math.pow(2, -10 * t);
		try {
			set(field, target, begin + (end - begin) * eased);
		} catch (IllegalAccessException e) {
			return true;
		}
		return t >= 1f;
	}
}
