package com.torsavel.vcomic;

public final class R {
}
