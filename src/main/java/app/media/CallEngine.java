package app.media;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import a9.Logger;
import app.config.CallConfigStore;
import app.sip.InviteRequest;
import app.sip.header.MediaDescriptor;
import app.uri.CallTarget;
import bus.InfoKeys;
import f5.ServiceComponent;
import framework.Enabler;
import p5.SipUri;
import r5.LoggerFactory;
import sip.SipRequest;
import sip.SipMessage;

/**
 * The call enabler's engine in the call process: its sessions (SessionManager2 with the INVITE
 * service), the sound engine they use and the way to the framework, which is the bus behind the
 * config store. SIP messages from the bus come in through receive().
 */
public class CallEngine implements SipMessage.Sender {

    private static final Logger LOG = LoggerFactory.getLogger(CallEngine.class);

    private final String enablerId;
    private final CallConfigStore config;
    private final List<ServiceComponent> components = new ArrayList<ServiceComponent>();
    private final SessionManager2 sessionManager;
    private AudioEngine audioEngine;
    private int platformType;
    private volatile boolean running;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final Map<TimerTask, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<TimerTask, ScheduledFuture<?>>();

    private CallEngine(String enablerId, CallConfigStore config) {
        this.enablerId = enablerId;
        this.config = config;
        this.sessionManager = new SessionManager2(this, components);
        this.running = true;
    }

    /** The engine of an enabler, attached to its config store so that bus messages reach it. */
    public static CallEngine create(String enablerId, CallConfigStore config) {
        CallEngine engine = new CallEngine(enablerId, config);
        config.setEngine(engine);
        engine.sessionManager.start();
        return engine;
    }

    public String getEnablerId() {
        return enablerId;
    }

    public SessionManager2 getSessionManager() {
        return sessionManager;
    }

    /** A new outgoing call session from the local party to the target. */
    public CallSession createSession(InviteRequest localParty, CallTarget target, boolean video) {
        return sessionManager.createOutgoingSession(localParty, target, video);
    }

    public AudioEngine getAudioEngine() {
        return audioEngine;
    }

    public void setAudioEngine(AudioEngine audioEngine) {
        this.audioEngine = audioEngine;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public boolean isRunning() {
        return running;
    }

    /** 0 while no call session stands, else their number. */
    public int getState() {
        return sessionManager.countActiveSessions();
    }

    /** Stops every session and the engine's services. */
    public void stop() {
        LOG.info("stop call engine [" + enablerId + "]");
        sessionManager.stop(0);
        for (ServiceComponent c : components) {
            c.stop();
        }
        scheduler.shutdownNow();
        scheduled.clear();
        running = false;
    }

    public CallConfigStore getConfig() {
        return config;
    }

    public CallConfigStore getStack() {
        return config;
    }

    /** How the framework knows this enabler: its id, the SIP methods it serves, active while running. */
    public Enabler getEnabler() {
        Enabler enabler = new Enabler(enablerId);
        MediaDescriptor methods = new MediaDescriptor();
        for (int method : new int[]{2, 3, 4, 5, 7, 10, 11, 12}) {
            methods.addCodec(method);
        }
        enabler.setSipMethods(methods);
        enabler.setState(running ? 1 : 0);
        return enabler;
    }

    /** The registered Contact of the framework (bus value REGISTERED_URI), null before registration. */
    private CallTarget getRegisteredUri() {
        try {
            return config.getBus().getUriInfo(InfoKeys.REGISTERED_URI);
        } catch (Exception e) {
            LOG.debug("no registered uri: " + e.getMessage());
            return null;
        }
    }

    /** The address the media of this device is reached at: the host of the registered Contact. */
    public InetAddress getLocalAddress() {
        CallTarget registered = getRegisteredUri();
        if (registered instanceof SipUri) {
            try {
                return InetAddress.getByName(((SipUri) registered).getHost());
            } catch (UnknownHostException e) {
                LOG.warn("bad registered host: " + registered);
            }
        }
        return InetAddress.getLoopbackAddress();
    }

    /** The Contact of this enabler's dialogs. */
    public InviteRequest getContactAddress() {
        CallTarget registered = getRegisteredUri();
        if (registered == null) {
            registered = new SipUri(SipUri.SIP, "anonymous", getLocalAddress().getHostAddress(), -1);
        }
        return new InviteRequest((String) null, registered);
    }

    // ---- messages --------------------------------------------------------------------------

    /** A request or response for this enabler from the bus. */
    public void receive(SipMessage message) {
        if (message.getSender() == null) {
            message.setSender(this);
        }
        for (ServiceComponent c : components) {
            if (c.receive(message)) {
                return;
            }
        }
        if (message.isRequest() && ((SipRequest) message).getMethod() != 3) {
            LOG.info("no dialog for " + message);
            try {
                ((SipRequest) message).createResponse(481).send();
            } catch (IOException e) {
                LOG.warn("failed to send 481", e);
            }
        }
    }

    /** Sends a message to the framework through the bus. */
    @Override
    public void send(SipMessage message) throws IOException {
        if (message.getSender() == null) {
            message.setSender(this);
        }
        config.getBus().sendSipMessage(message);
    }

    /** Runs a task after a delay in ms; a task already waiting is moved to the new time. */
    public void scheduleTask(final TimerTask task, long delay) {
        cancelTask(task);
        scheduled.put(task, scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                scheduled.remove(task);
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LOG.error("timer task failed", e);
                }
            }
        }, Math.max(0L, delay), TimeUnit.MILLISECONDS));
    }

    public void cancelTask(TimerTask task) {
        ScheduledFuture<?> f = scheduled.remove(task);
        if (f != null) {
            f.cancel(false);
        }
    }
}
