/*
 * Stand-in for the point-of-sale subsystem's Errno interface (com.ibm.poss), which is not to be had here.
 * The classes that implement it use none of its names.
 */
package com.ibm.poss;

public interface Errno {
}
