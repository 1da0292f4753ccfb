// Stand-in for the EasingInterpolator library (not served by any registry here), which the
// ShineButton library's like animation uses: only the curve that library names.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
