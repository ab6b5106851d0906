/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.norvatec.fileshare;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norvatec.fileshare.permission.C2D_MESSAGE";
    }
}
