/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.zenrenix;

public final class MusikkApp_ComponentTreeDeps {
}
