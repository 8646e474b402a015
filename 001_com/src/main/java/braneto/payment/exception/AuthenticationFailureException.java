/*
 * Checked exception that carries a detail message for a failed authentication.
 */
package braneto.payment.exception;

public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String detailMessage) {
        super(detailMessage);
    }
}
