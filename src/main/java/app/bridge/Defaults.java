/*
 * Exposes DefaultsCompanion.INSTANCE as a constant shared by all implementers.
 */
package app.bridge;

public interface Defaults {
	public static final DefaultsCompanion defaultInstance = DefaultsCompanion.INSTANCE;
}
