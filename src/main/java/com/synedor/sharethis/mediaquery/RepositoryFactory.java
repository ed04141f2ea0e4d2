/*
 * Shared creator that MediaRepository's Companion hands to LazyHolder: each invoke wraps the given
 * context in a new MediaRepository, and the holder calls it at most once.
 */
package com.synedor.sharethis.mediaquery;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RepositoryFactory extends Lambda<MediaRepository> implements Function1<Context, MediaRepository> {

	public static final RepositoryFactory INSTANCE;

	static {
		RepositoryFactory instance = new RepositoryFactory();
		INSTANCE = instance;
	}

	RepositoryFactory() {
		// Arity 1: the creator takes the Context passed to MediaRepository(Context).
		super(1);
	}

	@Override
	public final MediaRepository invoke(Context context) {
		return new MediaRepository(context);
	}
}
