/*
 * Runs the master side of the enabler bus. Enablers call the binder returned by getBinder to
 * register, connect with their SlaveBus callback, query info and send SIP messages, and these
 * calls are passed on to the MasterBusHandler. In the other direction the handler calls back into
 * BusImpl, which reaches each connected enabler through its stored SlaveBus, starts or aborts
 * enablers with intents, and broadcasts notices. The slaves map, keyed by enabler id, serves both
 * directions and is guarded by its own monitor. Notice broadcasts reach the handler only between
 * start and stop, and stop also forgets every slave.
 */
package com.altaria.android.ims.framework.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;

import app.callback.AppIoException;
import app.callback.AppStateException;

import bus.InfoKeys;
import bus.MasterBusHandler;
import bus.MasterBusImpl;
import framework.ConfigProvider;

import com.altaria.android.ims.framework.bus.ParcelableEnablerInfo;
import com.altaria.android.ims.framework.bus.ParcelableMessage;
import com.altaria.android.ims.framework.slave.ImsEventReceiverForUI;
import com.altaria.android.ims.framework.slave.SlaveBus;
import com.altaria.android.net.sip.ParcelableAddress;
import com.altaria.android.net.uri.ParcelableUri;

import java.net.InetAddress;
import java.util.HashMap;

import sip.SipRequest;
import sip.SipMessage;

import app.enabler.EnablerActions;
import app.enabler.NoticeUtils;

import app.uri.CallTarget;

import constants.ActionConstants;
import locator.ServiceLocator;

import app.log2.BackgroundExecutor;
import app.log2.Logger;

import framework.Notice;

import listener.CancelListener;
import listener.PreIncomingListener;

public class MasterBusMgr implements EnablerActions {

	private Context context;
	// intent handlers
	private MasterBroadcastReceiver broadcastReceiver;
	// binder handlers
	private final IBinder binder = new MasterBus.MasterBusStub() {

		@Override
		public void registerEnabler(ParcelableEnablerInfo info) {
			Logger.info("MasterBusMgr", "IMasterBus.install: enablerId=[" + info.getInfo().getEnablerId() + "]");
			masterBus.registerEnabler(info.getInfo());
		}

		@Override
		public void connect(String enablerId, ParcelableEnablerInfo info, SlaveBus slaveBus) {
			Logger.info("MasterBusMgr", "IMasterBus.connect: enablerId=[" + enablerId + "]");
			// save UI API
			putSlave(enablerId, slaveBus);
			// save app info
			masterBus.registerEnabler(info.getInfo());

			// The slave is stored before any waiter is woken, so once startEnabler returns true,
			// getSlave already finds it.
			StartWaiter waiter = null;
			synchronized (startWaiters) {
				waiter = startWaiters.get(enablerId);
				if (waiter != null) {
					waiter.started = true;
					Logger.debug("MasterBusMgr", "IMasterBus.connect. notify. enablerId=[" + enablerId + "], started=[" + waiter.started + "]");
					// notify needs the waiter's monitor, which startEnabler holds from before
					// startService until wait releases it, so the wakeup cannot fire before the
					// waiter is waiting; started is set first so the woken thread reads true.
					synchronized (waiter) {
						waiter.notify();
					}
				}
			}

			// notice
			if (connectionListener != null) {
				// Listener failures are only logged, so they do not propagate to the caller of
				// connect.
				try {
					connectionListener.onConnect(enablerId);
				} catch (Throwable t) {
					Logger.warnWithCause("MasterBusMgr", "IMasterBus.connect: error", t);
				}
			}
		}

		@Override
		public void unregisterEnabler(String enablerId) {
			Logger.info("MasterBusMgr", "IMasterBus.uninstall: enablerId=[" + enablerId + "]");
			masterBus.unregisterEnabler(enablerId);
		}

		@Override
		public int getEnablerState(String enablerId) {
			int stat = masterBus.getEnablerState(enablerId);
			Logger.info("MasterBusMgr", "IMasterBus.getEnablerState; enablerId=[" + enablerId + "], stat=[" + stat + "]");
			return stat;
		}

		@Override
		public String getStringInfo(int key) {
			String val = masterBus.getStringInfo(key);
			Logger.verbose("MasterBusMgr", "IMasterBus.getStringInfo: key=[" + InfoKeys.keyName(key) + "], val=[" + val + "]");
			return val;
		}

		@Override
		public boolean getBoolInfo(int key) {
			Logger.verbose("MasterBusMgr", "IMasterBus.getBoolInfo: key=[" + InfoKeys.keyName(key) + "]");
			return masterBus.getBoolInfo(key);
		}

		@Override
		public void disconnect(String enablerId) {
			Logger.info("MasterBusMgr", "IMasterBus.disconnect: enablerId=[" + enablerId + "]");
			// Only the slave entry is dropped here; the enabler stays registered with the handler
			// until unregisterEnabler.
			removeSlave(enablerId);
			// notice
			if (connectionListener != null) {
				try {
					connectionListener.onDisconnect(enablerId);
				} catch (Throwable t) {
					Logger.warnWithCause("MasterBusMgr", "IMasterBus.disconnect: error", t);
				}
			}
		}

		@Override
		public ParcelableUri getUriInfo(int key) {
			CallTarget target = masterBus.getUriInfo(key);
			// Returns null when the handler has no value for the key, instead of wrapping a null
			// target.
			if (target == null) {
				return null;
			}
			return new ParcelableUri(target);
		}

		@Override
		public int getIntInfo(int key) {
			int val = masterBus.getIntInfo(key);
			Logger.verbose("MasterBusMgr", "IMasterBus.getIntInfo: key=[" + InfoKeys.keyName(key) + "], val=[" + val + "]");
			return val;
		}

		@Override
		public String getObjectInfo(int key) {
			return null;
		}

		@Override
		public void sendSipMessage(String enablerId, ParcelableMessage message) {
			final int type = message.getType();
			// Notice messages are refused here, since getSipMessage would throw AppStateException
			// for them.
			if (type != 1) {
				Logger.warn("MasterBusMgr", "IMasterBus.sendSipMessage: illegal message type. sender=[" + enablerId + "], type=[" + type + "]");
				return;
			}
			// Handed on in the background, as the framework queues the message without blocking
			// the enabler, and in the order the enabler sent them, on the bus's one delivery
			// thread: a pool thread each would let a BYE overtake its ACK.
			masterBus.runOnDelivery(new SipSender(enablerId, message.getSipMessage())::run2);
		}

		@Override
		public ParcelableAddress getAddressInfo(int key) {
			InetAddress addr = masterBus.getAddressInfo(key);
			if (addr == null) {
				return null;
			}
			return new ParcelableAddress(addr);
		}
	};

	/**
	 * Callback side given to the MasterBusHandler in the constructor, through which the handler
	 * reaches enablers.
	 */
	private MasterBusImpl busImpl;

	/**
	 * setMasterBus can replace it, after which binder calls and notices go to the new handler.
	 */
	private MasterBusHandler masterBus;

	public IBinder getBinder() {
		return binder;
	}

	public MasterBusHandler getMasterBus() {
		return masterBus;
	}

	public void setBusConfig(ConfigProvider config) {
		masterBus.setConfig(config);
	}

	public MasterBusImpl getBusImpl() {
		return busImpl;
	}

	public MasterBroadcastReceiver getBroadcastReceiver() {
		return broadcastReceiver;
	}

	/**
	 * SlaveBus callbacks of connected enablers, keyed by enabler id; every access synchronizes on
	 * the map itself.
	 */
	private HashMap<String, SlaveBus> slaves = new HashMap<String, SlaveBus>();

	/**
	 * Per-start rendezvous: startEnabler waits on it, and connect sets started and notifies it.
	 */
	private static final class StartWaiter {

		private boolean started = false;

		StartWaiter() {
			super();
		}
	}

	/**
	 * Pending starts by enabler id, guarded by their own monitor; a second start for the same id
	 * while one is waiting replaces the first entry, so connect wakes only the later waiter.
	 */
	private HashMap<String, StartWaiter> startWaiters = new HashMap<String, StartWaiter>();
	private ConnectionListener connectionListener;
	private ActionConstants framework;

	public MasterBusMgr(Context context) {
		super();
		this.context = context;
		this.busImpl = new BusImpl();
		this.masterBus = new MasterBusHandler(this.busImpl);
		this.broadcastReceiver = new MasterBroadcastReceiver();
		// Fetched once at construction and used by start, stop and startEnabler.
		this.framework = (ActionConstants)ServiceLocator.getService(10);
	}

	/**
	 * Converts notice intents to Notice objects for the handler; it is registered directly below
	 * SDK 34 and reached through ImsEventReceiverForService from SDK 34.
	 */
	public class MasterBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (NoticeUtils.NOTICE_ACTION.equals(action)) {
				Notice notice = NoticeUtils.fromIntent(intent);
				Logger.verbose("MasterBusMgr", "onReceive. notice=[" + notice + "]");
				if (masterBus != null) {
					masterBus.onNotice(notice);
				}
			}
		}

	}

	private void putSlave(String enablerId, SlaveBus slaveBus) {
		synchronized (slaves) {
			slaves.put(enablerId, slaveBus);
		}
	}

	private SlaveBus getSlave(String enablerId) {
		synchronized (slaves) {
			SlaveBus api = slaves.get(enablerId);
			return api;
		}
	}

	public boolean isConnected(String enablerId) {
		synchronized (slaves) {
			boolean res = slaves.containsKey(enablerId);
			return res;
		}
	}

	public void removeSlave(String enablerId) {
		synchronized (slaves) {
			slaves.remove(enablerId);
		}
	}

	public void setMasterBus(MasterBusHandler masterBus) {
		this.masterBus = masterBus;
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	public void start() {
		// From SDK 34 the manager is published through framework, where ImsEventReceiverForService
		// picks it up, instead of registering broadcastReceiver at runtime; below that the
		// receiver is registered as not exported, so other apps cannot send to it.
		if (Build.VERSION.SDK_INT >= 34) {
			Logger.debug("MasterBusMgr", "start: register intent receiver OS >= 14");
			framework.setBusManager(this);
		} else {
			Logger.debug("MasterBusMgr", "start: register intent receiver");
			ContextCompat.registerReceiver(context, broadcastReceiver,
					new IntentFilter(NoticeUtils.NOTICE_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	public void stop() {
		if (Build.VERSION.SDK_INT >= 34) {
			Logger.debug("MasterBusMgr", "stop: unregister intent receiver OS >= 14");
			framework.setBusManager(null);
		} else {
			Logger.debug("MasterBusMgr", "stop: unregister intent receiver");
			// Unregistering throws if the receiver was not registered, for example stop without
			// start; the failure is logged and stop goes on.
			try {
				context.unregisterReceiver(broadcastReceiver);
			}
			catch (Throwable e) {
				Logger.warnWithCause("MasterBusMgr", "stop. failed to unregister intent recevier", e);
			}
		}

		// Clearing slaves makes every enabler look disconnected, so later sends and state queries
		// through BusImpl raise AppStateException until the enabler connects again.
		synchronized (slaves) {
			slaves.clear();
		}
	}

	/**
	 * Wraps one outgoing message for runOnDelivery; any Throwable from the handler is only logged,
	 * so a failed send never reaches the enabler that sent it.
	 */
	private class SipSender implements BackgroundExecutor.Task2 {

		private final String enablerId;
		private final SipMessage message;

		SipSender(String enablerId, SipMessage message) {
			super();
			this.enablerId = enablerId;
			this.message = message;
		}

		@Override
		public void run2() {
			try {
				masterBus.sendSipMessage(enablerId, message);
			} catch (Throwable t) {
				Logger.warnWithCause("MasterBusMgr", "IMasterBus.sendSipMessage: got exception", t);
			}
		}
	}

	private class BusImpl implements MasterBusImpl {

		/**
		 * The three listeners stay null until their setters run, and each callback then falls back
		 * to its default behaviour.
		 */
		private PreIncomingListener startPreIncomingListener;

		private PreIncomingListener endPreIncomingListener;

		private CancelListener cancelListener;

		public BusImpl() {
			super();
			this.startPreIncomingListener = null;
			this.endPreIncomingListener = null;
			this.cancelListener = null;
		}

		/**
		 * @throws AppIoException
		 * @see bus.MasterBusImpl#getEnablerState(java.lang.String)
		 */
		@Override
		public int getEnablerState(String enablerId) throws AppIoException {
			SlaveBus slaveBus = getSlave(enablerId);
			// A slave missing from the map means the enabler never connected or has since been
			// removed, which is a state error, whereas a failed remote call becomes
			// AppIoException.
			if (slaveBus == null) {
				throw new AppStateException("Unknown enabler. enablerId=[" + enablerId + "]");
			}
			try {
				return slaveBus.getEnablerState(enablerId);
			} catch (RemoteException e) {
				Logger.warnWithCause("MasterBusMgr", "MasterBusImpl.getEnablerState", e);
				throw new AppIoException("getEnablerState error", e);
			}
		}

		/**
		 * @see bus.MasterBusImpl#onStartPreIncoming(sip.SipRequest)
		 */
		@Override
		public void onStartPreIncoming(SipRequest r) {
			Logger.debug("MasterBusMgr", "onStartPreIncoming");
			// Without a start listener the pre-incoming phase ends at once with result 200, which
			// returns false if no end listener is set either.
			if (startPreIncomingListener != null) {
				startPreIncomingListener.onStartPreIncoming(r);
			} else {
				// default action -- end the pre-incoming phase with 200
				onEndPreIncoming(200);
			}
		}

		/**
		 * @see bus.MasterBusImpl#onEndPreIncoming(int)
		 */
		@Override
		public boolean onEndPreIncoming(int result) {
			Logger.debug("MasterBusMgr", "onEndPreIncoming");
			if (endPreIncomingListener != null) {
				return endPreIncomingListener.onEndPreIncoming(result);
			}
			// With no end listener the result goes unhandled and false is returned.
			return false;
		}

		/**
		 * @see bus.MasterBusImpl#isConnected(java.lang.String)
		 */
		@Override
		public boolean isConnected(String enablerId) {
			return MasterBusMgr.this.isConnected(enablerId);
		}

		/**
		 * @see bus.MasterBusImpl#setOnCancelListener(listener.CancelListener)
		 */
		@Override
		public void setOnCancelListener(CancelListener listener) {
			Logger.debug("MasterBusMgr", "setOnCancelListener");
			this.cancelListener = listener;
		}

		/**
		 * @param enablerId
		 * @see bus.MasterBusImpl#startEnabler(java.lang.String)
		 */
		@Override
		public boolean startEnabler(String enablerId) {
			Intent intent = framework.createStartIntent(context);

			// ims:///enablerId
			Uri uri = Uri.parse("ims:///" + enablerId);

			Logger.verbose("MasterBusMgr", "data: scheme=[" + uri.getScheme() + "], host=[" + uri.getHost() + "], path=[" + uri.getPath() + "]");
			intent.setData(uri);

			Logger.debug("MasterBusMgr", "startActivity. intent=[" + intent + "]");

			// An enabler that is already connected gets the start intent without any wait, and
			// true is returned even if startService throws.
			if (isConnected(enablerId)) {
				Logger.debug("MasterBusMgr", "slave is connected");
				try {
					context.startService(intent);
				} catch (Throwable t) {
					Logger.warnWithCause("MasterBusMgr", "failed to start activity", t);
				}
				return true;
			}

			// start the service and wait until the slave connects
			StartWaiter waiter = new StartWaiter();
			// The waiter is published before startService so that a connect arriving at any point
			// afterwards finds it.
			synchronized (startWaiters) {
				Logger.debug("MasterBusMgr", "startActivity. put block. enablerId=[" + enablerId + "], started=[" + waiter.started + "]");
				startWaiters.put(enablerId, waiter);
			}
			synchronized (waiter) {
				try {
					context.startService(intent);
					Logger.debug("MasterBusMgr", "startActivity. wait start");
					// Blocks the calling thread for up to 10000 ms, and wait releases the waiter
					// monitor so connect can notify; an exception from startService skips the
					// wait, leaving started false unless connect already ran.
					waiter.wait(10000);
					Logger.debug("MasterBusMgr", "startActivity. wait done");
				} catch (Throwable t) {
					Logger.warnWithCause("MasterBusMgr", "failed to start activity", t);
				}
			}
			// True only if connect for this id arrived before the wait ended; the entry is removed
			// either way, so a later connect wakes nothing.
			boolean started = waiter.started;
			Logger.debug("MasterBusMgr", "startActivity. remote block. enablerId=[" + enablerId + "], started=[" + waiter.started + "]");
			synchronized (startWaiters) {
				startWaiters.remove(enablerId);
			}
			return started;
		}

		/**
		 * @param notice
		 * @see bus.MasterBusImpl#sendNotice(framework.Notice)
		 */
		@Override
		public void sendNotice(Notice notice) {
			Intent intent = NoticeUtils.toIntent(notice);
			// From SDK 34 the notice is sent explicitly to ImsEventReceiverForUI in this app;
			// below that the intent goes out as NoticeUtils built it.
			if (Build.VERSION.SDK_INT >= 34) { // OS >= 14;
				intent.setClass(context, ImsEventReceiverForUI.class);
			}
			context.sendBroadcast(intent);
		}

		/**
		 * @see bus.MasterBusImpl#abortEnabler(java.lang.String)
		 */
		@Override
		public void abortEnabler(String enablerId) {
			Intent intent = new Intent(EnablerActions.abortEnablerAction);
			intent.setPackage(context.getPackageName());

			// ims:///enablerId
			Uri uri = Uri.parse("ims:///" + enablerId);

			Logger.verbose("MasterBusMgr", "data: scheme=[" + uri.getScheme() + "], host=[" + uri.getHost() + "], path=[" + uri.getPath() + "]");
			intent.setData(uri);

			Logger.debug("MasterBusMgr", "abortEnabler. intent=[" + intent + "]");

			context.sendBroadcast(intent);
		}

		/**
		 * @param enablerId
		 * @param msg
		 * @throws AppIoException
		 * @see bus.MasterBusImpl#sendSipMessage(java.lang.String, sip.SipMessage)
		 */
		@Override
		public void sendSipMessage(String enablerId, SipMessage msg) throws AppIoException {
			SlaveBus slaveBus = getSlave(enablerId);
			if (slaveBus == null) {
				throw new AppStateException("Unknown enabler. enablerId=[" + enablerId + "]");
			}
			// DeadObjectException, a RemoteException subclass, is caught first: a dead binder
			// drops the slave and raises AppStateException, while any other remote failure keeps
			// the slave and raises AppIoException.
			try {
				slaveBus.receiveSipMessage(new ParcelableMessage(msg));
			} catch (DeadObjectException e) {
				Logger.info("MasterBusMgr", "MasterBusImpl.sendSipMessage", e);
				// the slave's binder is gone; forget it
				removeSlave(enablerId);
				throw new AppStateException("dead connection. enablerId=[" + enablerId + "]");
			} catch (RemoteException e) {
				Logger.warnWithCause("MasterBusMgr", "MasterBusImpl.sendSipMessage", e);
				throw new AppIoException("sendSipMessage error", e);
			}
		}

		/**
		 * 
		 * @see bus.MasterBusImpl#onCancel()
		 */
		@Override
		public void onCancel() {
			Logger.debug("MasterBusMgr", "onCancel");
			// With no listener set, a cancel is ignored.
			if (cancelListener != null) {
				cancelListener.onCancel();
			}
		}

		/**
		 * @see bus.MasterBusImpl#setEndPreIncomingListener(PreIncomingListener)
		 */
		@Override
		public void setEndPreIncomingListener(PreIncomingListener listener) {
			Logger.debug("MasterBusMgr", "setEndPreIncomingListener");
			this.endPreIncomingListener = listener;
		}

		/**
		 * @see bus.MasterBusImpl#setStartPreIncomingListener(PreIncomingListener)
		 */
		@Override
		public void setStartPreIncomingListener(PreIncomingListener listener) {
			Logger.debug("MasterBusMgr", "setStartPreIncomingListener");
			this.startPreIncomingListener = listener;
		}

	}
	 
	/**
	 * Told when an enabler connects or disconnects through the binder; any exception it throws is
	 * logged and not passed on.
	 */
	public static interface ConnectionListener {
		public void onConnect(String enablerId);
		
		public void onDisconnect(String enablerId);
	}

}
