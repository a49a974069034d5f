/*
 * Holds this package's custom permission names as string constants for use in code.
 */
package gr.garrinia.telesilla;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="gr.garrinia.telesilla.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="gr.garrinia.telesilla.permission.MAPS_RECEIVE";
    }
}
