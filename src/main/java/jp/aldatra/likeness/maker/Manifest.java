/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package jp.aldatra.likeness.maker;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.aldatra.likeness.maker.permission.C2D_MESSAGE";
    }
}
