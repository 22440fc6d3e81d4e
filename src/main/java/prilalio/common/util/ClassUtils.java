package prilalio.common.util;

public final class ClassUtils {

    /**
     * Looks a class up by name; null when it is not in the app.
     */
    public static Class forName(String className) {
        try {
            // Finding the class also runs its static initializers.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
