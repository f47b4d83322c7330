/**
 * Every test runs in one Robolectric sandbox with real graphics (screenshots, decoded images), so
 * the stand-in server that AppHost starts once serves them all.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.ixnonor.beautyvideos;

import org.robolectric.annotation.GraphicsMode;
