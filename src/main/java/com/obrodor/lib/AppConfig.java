package com.obrodor.lib;

/**
 * Process-wide configuration, filled from the manifest meta-data in the Application's onCreate.
 */
public class AppConfig {

    /** Log output on or off (meta-data LOGABLE). */
    public static boolean debug;

    public static boolean enabled;

    /** Server environment from meta-data ENV_KIND: 0 prod, 1 test, 2 dev. */
    public static int envKind;

    /** True for every environment other than prod. */
    public static boolean testEnv;

    /** Index into the server tables (ApiUrls): 0 prod, 1 test, 2 dev; set together with envKind. */
    public static int environment;
}
