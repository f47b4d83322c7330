package com.ixnonor.beautyvideos;

import android.support.v4.content.FileProvider;

/**
 * Adds no members; all behavior is inherited from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
