/*
 * Lists the states a license check can report: uninitialized, valid, released, expired, or one of
 * several specific failure reasons.
 */
package com.landavex.license.license.model;

public enum LicenseState
{
    UNINITIALIZED,
    VALID,
    RELEASED,
    EXPIRED,
    EVAL_EXPIRED,
    LICENSE_SERVER_NOT_REACHABLE,
    INVALID_TICKET,
    NO_LICENSE_AVAILABLE,
    INVALID_ACTIVATION_CODE,
    WRONG_PRODUCT,
    VERSION_NOT_LICENSED,
    SERVER_ERROR,
    UNKNOWN;
}
