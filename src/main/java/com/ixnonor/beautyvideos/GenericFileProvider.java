package com.ixnonor.beautyvideos;

import android.support.v4.a.c;

/**
 * Adds no members; all behavior is inherited from c.
 */
public class GenericFileProvider extends c {
}
