// Stand-in for the AIR runtime's FREObject: a string, boolean or int value, or an object with
// properties. Reading a value as another type throws, as the runtime does.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {

	private final Object value;
	private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

	//----------------------------------------------------------------------------------------------

	protected FREObject(Object value) {
		this.value = value;
	}

	//----------------------------------------------------------------------------------------------

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	/**
	 * A new ActionScript object of the given class, such as "Object"; it starts without properties.
	 */
	public static FREObject newObject(String className, FREObject[] constructorArgs) {
		// Both arguments are ignored here, unlike the runtime, which constructs the named
		// ActionScript class with them.
		return new FREObject(null);
	}

	//----------------------------------------------------------------------------------------------

	public FREObject getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, FREObject property) {
		properties.put(name, property);
	}

	//----------------------------------------------------------------------------------------------

	public String getAsString() {
		return as(String.class);
	}

	public boolean getAsBool() {
		return as(Boolean.class);
	}

	public int getAsInt() {
		return as(Integer.class);
	}

	/**
	 * A mismatch throws IllegalStateException here, whereas the runtime throws
	 * FRETypeMismatchException.
	 */
	private <T> T as(Class<T> type) {
		if (!type.isInstance(value))
			throw new IllegalStateException("type mismatch: " + value + " is not a " + type.getSimpleName());
		return type.cast(value);
	}

	//----------------------------------------------------------------------------------------------

}
