package com.synedor.sharethis;

public final class GenericFileProvider extends f.h.e.b {
}
