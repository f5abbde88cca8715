/*
 * Base for Binder client proxies. A subclass gets a request parcel from newRequest, writes its
 * arguments and passes it to transact with a method code to get the reply. transact always
 * recycles the request parcel. On success the reply is returned for the caller to read and
 * recycle; a RuntimeException recycles it before rethrowing.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, data, reply, 0);
            // readException rethrows an exception that the remote side wrote into the reply.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequest() {
        Parcel data = Parcel.obtain();
        // The interface token lets the remote side check that the call is meant for this
        // descriptor.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }
}
