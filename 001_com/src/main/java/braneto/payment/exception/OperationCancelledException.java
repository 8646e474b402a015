/*
 * Checked exception that signals a cancelled operation, with or without a message.
 */
package braneto.payment.exception;

public class OperationCancelledException extends Exception {
    public OperationCancelledException() {
    }

    public OperationCancelledException(String message) {
        super(message);
    }
}
