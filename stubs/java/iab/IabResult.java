/*
 * Stand-in for the billing library's result: a is the response code (0 OK, 1 cancelled, 3
 * billing unavailable, 8 not owned), b the message.
 */
package iab;

public class IabResult {
    public final int a;
    public final String b;

    public IabResult(int response, String message) {
        a = response;
        b = message;
    }
}
