package bundle;

import android.os.Bundle;

public final class BundleFactory {
    private BundleFactory() {
    }

    public static String concat(String text, String suffix) {
        return text + suffix;
    }

    /** An empty Bundle for the named analytics event. */
    public static Bundle create(String name) {
        return new Bundle();
    }
}
