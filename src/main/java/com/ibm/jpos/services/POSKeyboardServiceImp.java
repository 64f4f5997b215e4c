package com.ibm.jpos.services;

/**
 * The polymorphic methods (IMP) of the POS keyboard service. A POS keyboard needs no methods beyond
 * those of every device: its keys arrive as DataEvents posted by the implementation.
 *
 * @see POSKeyboardService
 */
public interface POSKeyboardServiceImp extends DeviceServiceImp {
}
