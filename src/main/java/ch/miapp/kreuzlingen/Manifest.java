/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package ch.miapp.kreuzlingen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ch.miapp.kreuzlingen.permission.C2D_MESSAGE";
    }
}
