package app.injection;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Scoped {@link Provider} which returns the same instance provided by its delegate for subsequent
 * injections.
 */
public final class SingletonProvider implements Provider {

	/**
	 * Private sentinel so that a delegate returning null is still cached and not asked again.
	 */
	private static final Object UNSET = new Object();
	/*
	 * The value field can be accessed by different threads.
	 */
	private volatile Object value = UNSET;
	/**
	 * Volatile and cleared after first use, so the delegate can be collected once the value
	 * exists.
	 */
	private volatile Provider delegate;

	private SingletonProvider(Provider delegate) {
		this.delegate = delegate;
	}

	/**
	 * Return a Singleton Provider.
	 * 
	 * @param delegate a {@link Provider} called at most once to get the single value for this singleton.
	 * @return a {@link SingletonProvider} based on delegate.
	 */
	public static Provider of(Provider delegate) {
		// The delegate is passed to Objects.requireNonNull before wrapping.
		Objects.requireNonNull(delegate);
		// Wrapping an existing singleton would add a lock and nothing more, so it is returned as
		// is.
		if (delegate instanceof SingletonProvider) {
			return delegate;
		}
		return new SingletonProvider(delegate);
	}

	/**
	 * Checks for reentrant call on result.
	 */
	public static Object checkRecursiveResult(Object oldValue, Object newValue) {
		// Set only if the delegate re-entered get() and stored a value first; a different second
		// result means a cycle.
		if (oldValue != UNSET && oldValue != newValue) {
			throw new IllegalStateException(
					"Scoped provider was invoked recursively returning "
							+ "different results: " + oldValue + " & " + newValue + ". This is likely "
							+ "due to a circular dependency."
			);
		}
		return newValue;
	}

	@Override
	public Object get() {
		// One volatile read on the fast path; the lock is taken only while no value has been
		// stored.
		Object result = value;
		if (result == UNSET) {
			synchronized (this) {
				// Read again under the lock because another thread may have finished in between.
				result = value;
				if (result == UNSET) {
					result = delegate.get();
					value = checkRecursiveResult(value, result);
					delegate = null;
				}
			}
		}
		return result;
	}
}
