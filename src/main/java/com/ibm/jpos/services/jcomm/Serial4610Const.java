package com.ibm.jpos.services.jcomm;

/**
 * Defines the Serial4610 constant(s).
 *
 */
interface Serial4610Const {

    // Trace levels
    public final static int TRACELEVEL_OFF = 0;		// Trace OFF.
    /**
     * Serial4610Device passes this level to every one of its own trace calls.
     */
    public final static int TRACELEVEL_PRODUCTION = 4;	// Production trace level.
    public final static int TRACELEVEL_DEBUG = 5;	// Debug trace level.
    public final static int TRACELEVEL_UNITTEST = 6;	// Unit test trace level.
}
