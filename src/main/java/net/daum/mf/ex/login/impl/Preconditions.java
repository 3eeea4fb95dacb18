package net.daum.mf.ex.login.impl;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state.
 */
public final class Preconditions {
	/**
	 * Throws here so that even reflective instantiation fails.
	 */
	private Preconditions() { throw new AssertionError("Uninstantiable"); }
	
	/**
	 * Ensures that an object reference passed as a parameter to the calling
	 * method is not null.
	 * 
	 * @param reference
	 *          an object reference
	 * @return the non-null reference that was validated
	 * @throws NullPointerException
	 *           if {@code reference} is null
	 */
	public static Object checkNotNull(Object reference) {
		// Returns the reference so that a check can be written inline as part of an assignment.
		if (reference == null) {
			throw new NullPointerException("null reference");
		}
		return reference;
	}

	/**
	 * Ensures the truth of an expression involving the state of the calling
	 * instance, but not involving any parameters to the calling method.
	 * 
	 * @param expression
	 *          a boolean expression
	 * @throws IllegalStateException
	 *           if {@code expression} is false
	 */
	public static void checkState(boolean expression) {
		if (!expression) {
			// Carries no message, so callers needing context must wrap the check.
			throw new IllegalStateException();
		}
	}
}
