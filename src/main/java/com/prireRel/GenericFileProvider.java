/*
 * Subclass of androidx FileProvider that adds no behavior of its own.
 */
package com.prireRel;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
