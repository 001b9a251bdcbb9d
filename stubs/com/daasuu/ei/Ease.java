// Stand-in for the easing library that ShineButton's animation calls, which is not served: the one
// curve it asks for.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
