/*
 * Defines a Binder callback contract through which one process tells a client about modules being
 * created, activated, deactivated and deleted, ports being connected and disconnected, and a
 * start/stop signal. Stub.asInterface hands back the local implementation when the binder lives in
 * the same process, and otherwise wraps it in RemoteProxy. The proxy writes the arguments into a
 * Parcel and sends a one-way transaction. Stub.onTransact reads them back in the same order and
 * calls the matching method. For each transaction code, the proxy's write order and the stub's
 * read order must stay identical, or the receiver will misread the fields.
 */
package com.taltabex.audioroute;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudiorouteClient extends IInterface
{
	/**
	 * The Notification may be null; it is sent after an int flag, 1 when present and 0 when
	 * absent.
	 */
	void onModuleCreated(String name, int inputs, int outputs, Notification moduleActivityLaunchIntent) throws RemoteException;
	/**
	 * inMap and outMap are sent as Parcel int arrays, and the receiver reads them in this order,
	 * inMap first.
	 */
	void onModuleActivated(String name, int inputs, int outputs, int[] inMap, int[] outMap) throws RemoteException;
	void onModuleDeactivated(String name) throws RemoteException;
	void onModuleDeleted(String name) throws RemoteException;
	void onPortsConnected(String srcModuleId, int srcPortIndex, String dstModuleId, int dstPortIndex) throws RemoteException;
	void onPortsDisconnected(String srcModuleId, int srcPortIndex, String dstModuleId, int dstPortIndex) throws RemoteException;
	
	void onStart() throws RemoteException;
	void onStop() throws RemoteException;
	
	abstract static class Stub extends Binder implements IAudiorouteClient
	{
		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface on this binder return this
			// object, so same-process callers reach it directly without parceling.
			attachInterface(this, "com.taltabex.audioroute.IAudiorouteClient");
		}
		
		public static IAudiorouteClient asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			// A non-null result means the binder belongs to this process and was registered under
			// the same descriptor.
			IInterface iin = obj.queryLocalInterface("com.taltabex.audioroute.IAudiorouteClient");
			// The instanceof check stops a local interface of another type that is registered
			// under this descriptor from being cast.
			if (iin != null && iin instanceof IAudiorouteClient)
			{
				return ((IAudiorouteClient)iin);
			}
			// The binder is in another process, or it exposes no matching local interface, so
			// calls must be marshalled through a proxy.
			return new RemoteProxy(obj);
		}
		
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case TRANSACTION_onModuleCreated:
					// This checks the interface token that the proxy wrote first; a caller that
					// sent a different descriptor is rejected before any argument is read.
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					// Java evaluates arguments left to right, so the reads follow the proxy's
					// write order: name, inputs, outputs, presence flag, then the Notification
					// only when the flag is nonzero.
					onModuleCreated(data.readString(), data.readInt(), data.readInt(), data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null);
					// Nothing is written to reply, because every proxy call is sent one-way with a
					// null reply parcel.
					return true;
				case TRANSACTION_onModuleDeleted:
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					onModuleDeleted(data.readString());
					return true;
				case TRANSACTION_onModuleActivated:
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					// The first createIntArray yields inMap and the second yields outMap, matching
					// the two writeIntArray calls in the proxy.
					onModuleActivated(data.readString(), data.readInt(), data.readInt(), data.createIntArray(), data.createIntArray());
					return true;
				case TRANSACTION_onModuleDeactivated:
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					onModuleDeactivated(data.readString());
					return true;
				case TRANSACTION_onPortsConnected:
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					onPortsConnected(data.readString(), data.readInt(), data.readString(), data.readInt());
					return true;
				case TRANSACTION_onPortsDisconnected:
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					onPortsDisconnected(data.readString(), data.readInt(), data.readString(), data.readInt());
					return true;
				case TRANSACTION_onStart:
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					onStart();
					return true;
				case TRANSACTION_onStop:
					data.enforceInterface("com.taltabex.audioroute.IAudiorouteClient");
					onStop();
					return true;
				// Descriptor queries are answered without an interface token check, because the
				// caller sends no arguments.
				case INTERFACE_TRANSACTION:
					reply.writeString("com.taltabex.audioroute.IAudiorouteClient");
					return true;
				default:
					// Unknown codes fall through to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
		}
		
		private static class RemoteProxy implements IAudiorouteClient
		{
			/**
			 * The binder of the remote implementation; every transaction is sent through it.
			 */
			private IBinder remote;
			
			RemoteProxy(IBinder remote)
			{
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder()
			{
				return remote;
			}
			
			@Override
			public void onModuleActivated(String name, int inputs, int outputs, int[] inMap, int[] outMap) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					data.writeString(name);
					data.writeInt(inputs);
					data.writeInt(outputs);
					data.writeIntArray(inMap);
					data.writeIntArray(outMap);
					// FLAG_ONEWAY makes transact return without waiting for the receiver, so the
					// call is not blocked by slow client code.
					remote.transact(TRANSACTION_onModuleActivated, data, null, FLAG_ONEWAY);
				} finally
				{
					// The parcel is returned to its pool in finally, so a RemoteException from
					// transact does not leak it.
					data.recycle();
				}
			}
			
			@Override
			public void onModuleCreated(String name, int inputs, int outputs, Notification moduleActivityLaunchIntent) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					data.writeString(name);
					data.writeInt(inputs);
					data.writeInt(outputs);
					// The presence flag lets the stub tell a null Notification from a serialized
					// one, because writeToParcel cannot be called on null.
					if (moduleActivityLaunchIntent != null)
					{
						data.writeInt(1);
						moduleActivityLaunchIntent.writeToParcel(data, 0);
					} else
					{
						data.writeInt(0);
					}
					// Unlike the other proxy methods, this one serializes an object inline, so the
					// stub's read at the same code has to consume exactly the bytes writeToParcel
					// produced.
					remote.transact(TRANSACTION_onModuleCreated, data, null, FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
			
			@Override
			public void onModuleDeactivated(String name) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					data.writeString(name);
					remote.transact(TRANSACTION_onModuleDeactivated, data, null, FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
			
			@Override
			public void onModuleDeleted(String name) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					data.writeString(name);
					remote.transact(TRANSACTION_onModuleDeleted, data, null, FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
			
			@Override
			public void onPortsConnected(String srcModuleId, int srcPortIndex, String dstModuleId, int dstPortIndex) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					data.writeString(srcModuleId);
					data.writeInt(srcPortIndex);
					data.writeString(dstModuleId);
					data.writeInt(dstPortIndex);
					remote.transact(TRANSACTION_onPortsConnected, data, null, FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
			
			@Override
			public void onPortsDisconnected(String srcModuleId, int srcPortIndex, String dstModuleId, int dstPortIndex) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					data.writeString(srcModuleId);
					data.writeInt(srcPortIndex);
					data.writeString(dstModuleId);
					data.writeInt(dstPortIndex);
					remote.transact(TRANSACTION_onPortsDisconnected, data, null, FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
			
			@Override
			public void onStart() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					// Only the interface token is sent; onStart carries no arguments.
					remote.transact(TRANSACTION_onStart, data, null, FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
			
			@Override
			public void onStop() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.taltabex.audioroute.IAudiorouteClient");
					// Like onStart, this is a one-way call that carries only the token.
					remote.transact(TRANSACTION_onStop, data, null, FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
			
		}
		
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in an order that differs from the method
		 * declarations, for example onModuleDeleted is +1 and onModuleActivated is +2. Both ends
		 * must share this numbering, or calls are dispatched to the wrong method.
		 */
		static final int TRANSACTION_onModuleCreated = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onModuleDeleted = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onModuleActivated = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onModuleDeactivated = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onPortsConnected = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onPortsDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_onStop = (IBinder.FIRST_CALL_TRANSACTION + 7);
	}
}
