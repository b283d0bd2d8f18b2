package config;

/**
 * Stand-in for the billing library's flags: whether it logs.
 */
public class Flags {
    public static boolean loggingEnabled;
}
