/*
 * Exposes the app's custom permission name as a string constant.
 */
package pl.evsavia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pl.evsavia.permission.C2D_MESSAGE";
    }
}
