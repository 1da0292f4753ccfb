/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.fennolor.art.studio.textsticker;

public interface StickerMarker
{
}
