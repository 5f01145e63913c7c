/*
 * Declares an empty final class with no fields or methods.
 */
package com.cytara.mahjongsolitaire;

public final class hdSurfaceView$Renderer$$ExternalSyntheticApiModelOutline0 {
}
