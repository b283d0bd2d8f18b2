/*
 * Stand-in for the billing library's flags: whether it logs.
 */
package config;

public class Flags {
    public static boolean loggingEnabled;
}
