/*
 * Declares an empty final class with no members at all.
 */
package com.velnofen.esound;

public final class EsoundEmptyMarker {
}
