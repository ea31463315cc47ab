package com.altaria.android.ims.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import message.ServiceMessage;

/**
 * The IMS service's handler thread: framework work runs here one message at a time. Messages of
 * the coalesced kinds replace a pending one of their kind instead of queueing twice.
 */
public class ImsServiceThread {

    /** Handles the messages on the thread. */
    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final HandlerThread thread;

    private final Handler handler;

    private final Set<ServiceMessage> coalesced = EnumSet.noneOf(ServiceMessage.class);

    private volatile ServiceMessage handling;

    public ImsServiceThread(final Context context, final MessageHandler target, final ServiceMessage[] coalescedMessages) {
        if (coalescedMessages != null) {
            this.coalesced.addAll(Arrays.asList(coalescedMessages));
        }
        this.thread = new HandlerThread("ImsServiceThread");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                ImsServiceThread.this.handling = ServiceMessage.values()[msg.what];
                try {
                    target.handleMessage(msg);
                } finally {
                    ImsServiceThread.this.handling = null;
                }
            }
        };
    }

    public void sendMessage(final ServiceMessage what, final int arg1, final int arg2, final Object obj) {
        if (this.coalesced.contains(what)) {
            this.handler.removeMessages(what.ordinal());
        }
        this.handler.sendMessage(this.handler.obtainMessage(what.ordinal(), arg1, arg2, obj));
    }

    public boolean hasMessages(final ServiceMessage what) {
        return this.handler.hasMessages(what.ordinal());
    }

    /** Whether a message of the kind is being handled now. */
    public boolean isHandling(final ServiceMessage what) {
        return this.handling == what;
    }

    public android.os.Looper getLooper() {
        return this.thread.getLooper();
    }

    public void quit() {
        this.thread.quitSafely();
    }
}
