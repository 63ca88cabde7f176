/*
 * Declares the typed key-value operations that settings are stored through. Each getter takes a
 * default value to fall back on, and contains, remove and clear manage keys across all types.
 */
package pl.evsavia.data.persistence;

/**
 * Key-value store of the application's settings.
 */
public interface Persistence {

	void putString(String key, String value);

	String getString(String name, String defValue);

	void putInt(String name, int value);

	int getInt(String name, int defValue);

	void putBoolean(String name, boolean value);

	boolean getBoolean(String name, boolean defValue);

	void putFloat(String name, float value);

	float getFloat(String name, float defValue);

	void putLong(String name, long value);

	long getLong(String name, long defValue);

	boolean contains(String name);

	boolean remove(String name);

	void clear();
}
