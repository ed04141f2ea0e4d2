package com.synedor.sharethis.mediaquery;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function object that creates a MediaRepository from a Context. It is used as the creator for the
 * repository's lazy holder.
 */
final class RepositoryFactory extends FunctionReferenceImpl implements Function1<Context, MediaRepository> {

	public static final RepositoryFactory INSTANCE;

	static {
		RepositoryFactory instance = new RepositoryFactory();
		INSTANCE = instance;
	}

	RepositoryFactory() {
		// Arity 1 and the JVM signature describe the referenced MediaRepository(Context)
		// constructor.
		super(1, MediaRepository.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
	}

	@Override
	public final MediaRepository invoke(Context context) {
		return new MediaRepository(context);
	}
}
