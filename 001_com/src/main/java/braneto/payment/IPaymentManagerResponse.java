package braneto.payment;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The answer channel of a payment request: the payment screens report the result or the error
 * through it to whoever asked.
 */
public interface IPaymentManagerResponse extends IInterface {

    /**
     * Called with the payment screens' result bundle; PaymentManager's Response passes it on to
     * the listener unchanged.
     */
    void onResult(Bundle result) throws RemoteException;

    /**
     * errorCode and errorMessage come from the payment screens, and result may carry further data
     * with them.
     */
    void onError(int errorCode, String errorMessage, Bundle result) throws RemoteException;

    /**
     * The local side of the channel. Requests and answers stay in this process, so asInterface
     * finds the receiver itself and gives null for any other binder.
     */
    abstract class Stub extends Binder implements IPaymentManagerResponse {
        private static final String DESCRIPTOR = "braneto.payment.IPaymentManagerResponse";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object again.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPaymentManagerResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface here, so it gives null rather
            // than a proxy.
            return local instanceof IPaymentManagerResponse ? (IPaymentManagerResponse) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
