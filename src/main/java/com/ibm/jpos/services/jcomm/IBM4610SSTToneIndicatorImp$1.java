package com.ibm.jpos.services.jcomm;

/**
 * Declares no members, so it carries no state or behaviour.
 */
class IBM4610SSTToneIndicatorImp$1
{
}
