package com.jalbetix.ota.cmd_const;

/**
 * Role of the earbud that answers: standalone or in a pair (GRS), left or right.
 */
public enum GRS_STATUS {
    Standalone_L, Standalone_R, GRS_L, GRS_R, Unknow
}
