/*
 * Stand-in for the AIDL interface of the account-host app (net.daum.android.daum, service
 * net.daum.android.daum.accountmanage.LoginAccountService, action
 * net.daum.android.login.service.START), which holds the shared "simple login" accounts. That
 * app and its .aidl file can't be had here, so this is a hand-written equivalent of what the aidl
 * tool generates, with only the members LoginAccountServiceClient calls. The descriptor is the
 * interface name; the host's transaction codes are not known, so they follow the caller's order.
 */
package net.daum.android.login.host;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ILoginAccountService extends IInterface {

	boolean addAccount(String loginId, String token) throws RemoteException;

	boolean updateToken(String loginId, String token) throws RemoteException;

	String getToken(String loginId) throws RemoteException;

	String getPassword(String loginId) throws RemoteException;

	boolean removeAccount(String loginId) throws RemoteException;

	List<String> getAccounts() throws RemoteException;

	List<String> getOldAccounts() throws RemoteException;

	boolean hasAccount(String loginId) throws RemoteException;

	/**
	 * The service side: a host implements the methods and returns this binder from onBind.
	 */
	public static abstract class Stub extends Binder implements ILoginAccountService {
		private static final String DESCRIPTOR = "net.daum.android.login.host.ILoginAccountService";

		static final int TRANSACTION_addAccount = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_updateToken = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getPassword = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getOldAccounts = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_hasAccount = IBinder.FIRST_CALL_TRANSACTION + 7;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, otherwise a proxy that
		 * transacts with it; null for a null binder.
		 */
		public static ILoginAccountService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ILoginAccountService) {
				return (ILoginAccountService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_addAccount || code > TRANSACTION_hasAccount) {
				return super.onTransact(code, data, reply, flags);
			}

			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case TRANSACTION_addAccount: {
					String loginId = data.readString();
					boolean result = addAccount(loginId, data.readString());
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case TRANSACTION_updateToken: {
					String loginId = data.readString();
					boolean result = updateToken(loginId, data.readString());
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case TRANSACTION_getToken:
					reply.writeNoException();
					reply.writeString(getToken(data.readString()));
					return true;
				case TRANSACTION_getPassword:
					reply.writeNoException();
					reply.writeString(getPassword(data.readString()));
					return true;
				case TRANSACTION_removeAccount:
					reply.writeNoException();
					reply.writeInt(removeAccount(data.readString()) ? 1 : 0);
					return true;
				case TRANSACTION_getAccounts:
					reply.writeNoException();
					reply.writeStringList(getAccounts());
					return true;
				case TRANSACTION_getOldAccounts:
					reply.writeNoException();
					reply.writeStringList(getOldAccounts());
					return true;
				default: // TRANSACTION_hasAccount
					reply.writeNoException();
					reply.writeInt(hasAccount(data.readString()) ? 1 : 0);
					return true;
			}
		}

		private static class Proxy implements ILoginAccountService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Sends the string arguments and returns the reply, ready to read the result.
			 */
			private Parcel call(int code, Parcel reply, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (String arg : args) {
						data.writeString(arg);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			private boolean callBoolean(int code, String... args) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					return call(code, reply, args).readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			private String callString(int code, String... args) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					return call(code, reply, args).readString();
				} finally {
					reply.recycle();
				}
			}

			private List<String> callStringList(int code) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					return call(code, reply).createStringArrayList();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean addAccount(String loginId, String token) throws RemoteException {
				return callBoolean(TRANSACTION_addAccount, loginId, token);
			}

			@Override
			public boolean updateToken(String loginId, String token) throws RemoteException {
				return callBoolean(TRANSACTION_updateToken, loginId, token);
			}

			@Override
			public String getToken(String loginId) throws RemoteException {
				return callString(TRANSACTION_getToken, loginId);
			}

			@Override
			public String getPassword(String loginId) throws RemoteException {
				return callString(TRANSACTION_getPassword, loginId);
			}

			@Override
			public boolean removeAccount(String loginId) throws RemoteException {
				return callBoolean(TRANSACTION_removeAccount, loginId);
			}

			@Override
			public List<String> getAccounts() throws RemoteException {
				return callStringList(TRANSACTION_getAccounts);
			}

			@Override
			public List<String> getOldAccounts() throws RemoteException {
				return callStringList(TRANSACTION_getOldAccounts);
			}

			@Override
			public boolean hasAccount(String loginId) throws RemoteException {
				return callBoolean(TRANSACTION_hasAccount, loginId);
			}
		}
	}
}
