package jp.belsafen.pushapp.nahfkenn;

/**
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.belsafen.pushapp.nahfkenn.permission.C2D_MESSAGE";
    }
}
