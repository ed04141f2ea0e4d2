package com.synedor.sharethis.mediaquery;

import kotlin.jvm.functions.Function1;

/**
 * Holds a single instance that is created by the creator on first use.
 */
public class LazyHolder<T, A> {

	private volatile T value;
	private Function1<? super A, ? extends T> creator;

	public LazyHolder(Function1<? super A, ? extends T> creator) {
		super();
		this.creator = creator;
	}

	/**
	 * Double-checked locking: the volatile read skips the lock once a value exists. The second
	 * check under the lock stops two threads from both creating it.
	 */
	public final T get(A arg) {
		T existing = this.value;
		if (existing != null) {
			return existing;
		} else {
			synchronized(this) {
				T result = this.value;

				if (result == null) {
					result = this.creator.invoke(arg);
					this.value = result;
					// The creator is dropped after its single use so it can be collected.
					this.creator = null;
				}

				return result;
			}
		}
	}

}
