/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package sh.islamic.quraniduain;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="sh.islamic.quraniduain.permission.C2D_MESSAGE";
    }
}
