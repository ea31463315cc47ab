/*
 * Drives the app's call screens for repeated call tests by clicking their buttons on a timed
 * schedule. onStartCommand reads the mode, number, delays and test count from the intent extras.
 * ActivityTracker keeps a weak reference to the resumed activity and starts the cycle when
 * MainActivity starts (outgoing) or CallActivity starts (incoming), while RingingReceiver reacts
 * to the incoming-notification broadcast. Each step is a ScheduledAction posted on a main-thread
 * Handler; it clicks a view and then queues its successor through scheduleAction, which allows
 * only one pending step at a time. Outgoing tests loop NONE, DIAL per digit, START, STOP and
 * optionally CLOSE_OTOKU_DIALOG until the test count is reached, then the service stops itself.
 */
package com.garrebex.voip.android.test;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.call2.CallCommand;
import app.call2.ExtensionServiceBinder;
import app.call.view.CallIntents;
import app.log2.Logger;

import com.altaria.android.ims.call.client.MainActivity;
import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.call.client.CallActivity;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import resources.ResourceIds;

public class CallAutomationService extends Service {

    /**
     * Steps of the state machine; NONE begins an outgoing cycle and, for an incoming test, ends
     * the chain because it queues nothing further.
     */
    enum Action {
        NONE,
        DIAL,
        START,
        STOP,
        CLOSE_OTOKU_DIALOG,
    }

    private NotificationManager notificationManager;
    private ExtensionServiceBinder controller;
    private ActivityTracker lifecycleCallbacks;
    private ScheduledAction scheduledAction;
    private RingingReceiver receiver;
    private Handler handler;
    /**
     * Delay in milliseconds that scheduleNow uses whenever a step computes a delay of zero or
     * less, e.g. when delay_dial is given as 0, or after an incoming accept, whose delay stays -1.
     */
    private final long defaultDelay = 5000;

    // Extras in command intent.
    private boolean isOutgoing;
    /**
     * Dial string after sanitizeNumber, so only digits, '*', '#' and '+' remain.
     */
    private String remoteNumber;
    /**
     * Zero or negative means the outgoing cycle repeats without limit; see hasRemainingTests.
     */
    private int maxTestCount;
    private boolean showOtoku;
    /**
     * All delays are in milliseconds, converted from the whole-second extras in onStartCommand.
     */
    private long initialDelay;
    private long acceptActionDelay;
    private long dialActionDelay;
    private long startActionDelay;
    private long stopActionDelay;
    private long closeOtokuDelay;
    /**
     * Number of outgoing cycles started, incremented when a NONE step runs in outgoing mode.
     */
    private int testCount;
    /**
     * Position in remoteNumber of the next digit to press; reset at the start of each cycle.
     */
    private int numberIndex = 0;

    /**
     * Weak so the service does not keep a finished activity alive; set on resume and cleared on
     * pause, so clicks reach only the activity in front.
     */
    private WeakReference<Activity> activityRef = null;

    /**
     * One pending step; the outer class holds at most one instance in scheduledAction, and the
     * handler runs it on the main thread, where view clicks must happen.
     */
    private class ScheduledAction implements Runnable {

        private final Action action;

        public ScheduledAction(Action action) {
            this.action = action;
        }

        @Override
        public void run() {
            // Cleared first, so the scheduleAction call at the end of this step is not skipped as
            // a duplicate of itself.
            scheduledAction = null;

            // Get result action and delay.
            Action nextAction = null;
            long nextDelay = -1;
            switch (action) {
                case NONE:
                    // A new outgoing cycle restarts dialing from the first digit and counts one
                    // more test, then falls into DIAL to press that digit at once.
                    if (isOutgoing) {
                        numberIndex = 0;
                        testCount++;
                        updateNotification();
                    }
                    // fall through
                case DIAL: {
                    if (isOutgoing) {
                        // The index advances only when the button was clicked, so a missing or
                        // disabled view retries the same digit on the next DIAL step. Example: for
                        // "12" the steps press '1' then '2', then currentDigit returns null and
                        // START follows after startActionDelay.
                        if (clickDigitButton()) {
                            numberIndex++;
                        }
                        if (currentDigit() == null) {
                            nextAction = Action.START;
                            nextDelay = startActionDelay;
                        } else {
                            nextAction = Action.DIAL;
                            nextDelay = dialActionDelay;
                        }
                    }
                    break;
                }
                case START: {
                    if (isOutgoing) {
                        if (clickStartCall()) {
                            nextAction = Action.STOP;
                            nextDelay = stopActionDelay;
                        } else {
                            nextAction = Action.START;
                            nextDelay = startActionDelay;
                        }
                    } else {
                        // Incoming mode accepts through the bound controller instead of a click;
                        // NONE then follows with delay -1, runs after defaultDelay and queues
                        // nothing more.
                        clickAcceptCall();
                        nextAction = Action.NONE;
                    }
                    break;
                }
                case STOP: {
                    if (isOutgoing) {
                        // A failed click, with the button absent or disabled, repeats the same
                        // step after the same delay; START, STOP and CLOSE_OTOKU_DIALOG all poll
                        // this way.
                        if (clickStopCall()) {
                            if (showOtoku) {
                                nextAction = Action.CLOSE_OTOKU_DIALOG;
                                nextDelay = closeOtokuDelay;
                            } else {
                                nextAction = Action.NONE;
                                nextDelay = initialDelay;
                            }
                        } else {
                            nextAction = Action.STOP;
                            nextDelay = stopActionDelay;
                        }
                    }
                    break;
                }
                case CLOSE_OTOKU_DIALOG: {
                    if (isOutgoing) {
                        if (closeOtokuDialog()) {
                            nextAction = Action.NONE;
                            nextDelay = initialDelay;
                        } else {
                            nextAction = Action.CLOSE_OTOKU_DIALOG;
                            nextDelay = closeOtokuDelay;
                        }
                    }
                    break;
                }
                default: {
                    Logger.w(TAG, "unknown action, action=[" + action + "]");
                    break;
                }
            }

            // Schedule next action.
            if (nextAction != null) {
                // A delay of zero or less, including the -1 left when a case sets none, falls back
                // to defaultDelay.
                if (nextDelay > 0) {
                    scheduleAction(nextAction, nextDelay);
                } else {
                    scheduleNow(nextAction);
                }
            }
        }

        private void clickAcceptCall() {
            Logger.d(TAG, "clickAcceptCallButton");
            // Sends the accept command id with no payload; no view lookup is involved.
            controller.sendMessage(CallCommand.ACCEPT_CALL.getId(), null);
        }

        /**
         * Maps the current digit to its dial-pad view id and clicks it; '+' is entered by
         * long-clicking the zero button. A character outside the cases leaves id at -1, which
         * clickViewById rejects, though sanitizeNumber keeps such characters out.
         */
        private boolean clickDigitButton() {
            boolean result = false;
            String number = currentDigit();
            Logger.d(TAG, "clickNumberButton, number=[" + number + "]");
            if (number != null) {
                int id = -1;
                switch (number) {
                    case "1": id = CallbackBridge.ViewIds.digit1(); break;
                    case "2": id = CallbackBridge.ViewIds.digit2(); break;
                    case "3": id = CallbackBridge.ViewIds.digit3(); break;
                    case "4": id = CallbackBridge.ViewIds.digit4(); break;
                    case "5": id = CallbackBridge.ViewIds.digit5(); break;
                    case "6": id = CallbackBridge.ViewIds.digit6(); break;
                    case "7": id = CallbackBridge.ViewIds.digit7(); break;
                    case "8": id = CallbackBridge.ViewIds.digit8(); break;
                    case "9": id = CallbackBridge.ViewIds.digit9(); break;
                    case "0": id = CallbackBridge.ViewIds.zeroButton(); break;
                    case "*": id = CallbackBridge.ViewIds.starButton(); break;
                    case "#": id = CallbackBridge.ViewIds.hashButton(); break;
                    case "+": {
                        return longClickViewById(CallbackBridge.ViewIds.zeroButton());
                    }
                }
                // Click dial button.
                result = clickViewById(id);
            }
            return result;
        }

        private boolean clickStartCall() {
            Logger.d(TAG, "clickStartCallButton");
            return clickViewById(CallbackBridge.ViewIds.startCallButton());
        }

        private boolean clickStopCall() {
            Logger.d(TAG, "clickStopCallButton");
            return clickViewById(CallbackBridge.ViewIds.stopCallButton());
        }

        private boolean closeOtokuDialog() {
            Logger.d(TAG, "closeOtokuDialog");
            // Looks the dialog up by its fragment tag in the current activity and clicks the close
            // button inside it.
            return clickDialogButton("CallActivity:dialog:9", CallbackBridge.ViewIds.otokuCloseButton());
        }

        /**
         * Returns the digit at numberIndex as a one-character string, or null once the index
         * passes the end or when the number is null or empty; that null is what ends the DIAL
         * steps.
         */
        private String currentDigit() {
            if (remoteNumber != null && remoteNumber.length() >= 1) {
                if (numberIndex < remoteNumber.length()) {
                    return remoteNumber.substring(numberIndex, numberIndex + 1);
                }
            }
            return null;
        }

        /**
         * Null when no activity is resumed or the activity has been collected; every lookup then
         * fails and the step retries later.
         */
        private Activity currentActivity() {
            Activity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            return activity;
        }

        private View findActivityView(int id) {
            View view = null;
            Activity activity = currentActivity();
            if (activity != null) {
                view = activity.findViewById(id);
            }
            return view;
        }

        /**
         * Returns true when an enabled view was found and clicked, whatever performClick itself
         * returns; ids of zero or less are rejected without a lookup.
         */
        private boolean clickViewById(int id) {
            boolean result = false;
            if (id > 0) {
                View view = findActivityView(id);
                if (view != null && view.isEnabled()) {
                    view.performClick();
                    result = true;
                }
            }
            return result;
        }

        private boolean longClickViewById(int id) {
            boolean result = false;
            if (id > 0) {
                View view = findActivityView(id);
                if (view != null && view.isEnabled()) {
                    view.performLongClick();
                    result = true;
                }
            }
            return result;
        }

        /**
         * Unlike clickViewById, the result is performClick's own return value. The fragment found
         * under the tag is cast to DialogFragment, so a fragment of another type under that tag
         * would throw ClassCastException.
         */
        private boolean clickDialogButton(String tag, int id) {
            boolean result = false;
            if (id > 0) {
                Activity activity = currentActivity();
                if (activity instanceof FragmentActivity) {
                    DialogFragment dialog = (DialogFragment)((FragmentActivity) activity)
                            .getSupportFragmentManager().findFragmentByTag(tag);
                    if (dialog != null) {
                        Dialog dialogObj = dialog.getDialog();
                        if (dialogObj != null) {
                            View view = dialogObj.findViewById(id);
                            if (view != null && view.isEnabled()) {
                                result = view.performClick();
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Registered on the whole application in onCreate, so it sees every activity of the app.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            Logger.d(TAG, "onActivityStarted, activity=[" + activity + "]");
            // CallActivity starting in incoming mode counts as ringing, alongside the broadcast;
            // MainActivity starting in outgoing mode begins the first cycle after initialDelay.
            // Repeated starts while a step is pending are ignored by scheduleAction.
            if (activity instanceof CallActivity && !isOutgoing) {
                handleRinging();
            } else if (activity instanceof MainActivity && isOutgoing) {
                scheduleAction(Action.NONE, initialDelay);
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Logger.d(TAG, "onActivityResumed, activity=[" + activity + "]");
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            Logger.d(TAG, "onActivityPaused, activity=[" + activity + "]");
            if (activityRef != null) {
                Activity current = activityRef.get();
                // Only the paused activity's own reference is cleared, so a pause arriving after
                // another activity has resumed does not drop the newer reference.
                if (activity == current) {
                    activityRef.clear();
                    Logger.i(TAG, "onActivityPaused, activity=[" + activity + "] ref is cleared");
                }
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    /**
     * Registered in onCreate for the incoming-notification action, not exported; it treats each
     * broadcast as ringing whatever the mode.
     */
    private class RingingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleRinging();
        }
    }

    public CallAutomationService() {
        lifecycleCallbacks = null;
        activityRef = null;
        scheduledAction = null;
    }

    /**
     * Single entry point for queuing steps. It ignores a request while another step is pending, so
     * overlapping triggers yield one step, and checks the test limit only when the next step is
     * NONE. Example with maxTestCount 2: NONE runs twice, raising testCount to 2, and the
     * following request for NONE calls stopSelf instead.
     */
    private synchronized void scheduleAction(Action action, long delay) {
        Logger.d(TAG, "scheduleNextAction, nextAction=[" + action + "]" +
                ", delay=[" + delay + "]");

        // Check argument.
        if (action == null) {
            return;
        }

        // Check current action.
        if (scheduledAction != null) {
            Logger.i(TAG, "skip scheduleNextAction, nextAction=[" + scheduledAction.action + "]" +
                    " is already scheduled");
            return;
        }

        // Check for end of test.
        if (Action.NONE.equals(action) && !hasRemainingTests()) {
            Logger.i(TAG, "test is complete");
            stopSelf();
            return;
        }

        // Schedule next action.
        ScheduledAction runner = new ScheduledAction(action);
        handler.postDelayed(runner, delay);
        scheduledAction = runner;
    }

    /**
     * Keeps only the characters that have dial-pad buttons, e.g. "+81 (3) 12-34" becomes
     * "+8131234"; null and empty input are returned unchanged.
     */
    private String sanitizeNumber(String src) {
        String result = src;
        if (src != null && src.length() >= 1) {
            char[] srcArray = src.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < srcArray.length; i++) {
                char c = srcArray[i];
                switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case '*':
                    case '#':
                    case '+': {
                        builder.append(c);
                        break;
                    }
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Removes the pending step from the handler so it never runs, then empties the slot so a new
     * step can be queued.
     */
    private synchronized void cancelScheduledAction() {
        Logger.d(TAG, "cancelNextAction");

        ScheduledAction runner = scheduledAction;
        if (runner != null) {
            handler.removeCallbacks(runner);
            scheduledAction = null;
        }
    }

    private boolean hasRemainingTests() {
        // For example, maxTestCount 3 allows cycles while testCount is 0, 1 or 2; a limit of 0
        // never ends the test.
        if (maxTestCount <= 0 || testCount < maxTestCount) {
            return true;
        }
        return false;
    }

    /**
     * Ongoing notification on the channel id taken from resources; from Android Q on, the system's
     * generated contextual actions are turned off.
     */
    private Notification buildNotification(String text) {
        final String channelId = getString(ResourceIds.TlsDefaults.channelId());
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(CallbackBridge.DrawableIds.notificationIcon())
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setOngoing(true)
                .setContentTitle(getString(CallbackBridge.StringIds.appTitle()))
                .setContentText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setAllowSystemGeneratedContextualActions(false);
        }

        return builder.build();
    }

    /**
     * Outgoing mode shows number, started count and limit through the progress format string;
     * incoming mode shows the waiting text. The fixed id replaces the earlier notification instead
     * of adding another.
     */
    private void updateNotification() {
        String text;
        if (isOutgoing) {
            text = MessageFormat.format(getString(CallbackBridge.StringIds.testProgressFormat()),
                    remoteNumber, testCount, maxTestCount);
        } else {
            text = getString(CallbackBridge.StringIds.waitingText());
        }
        notificationManager.notify(setting_changed_notification_id, buildNotification(text));
    }

    private void handleRinging() {
        Logger.d(TAG, "onRinging");

        // Ringing is answered by queuing START, which in incoming mode sends the accept command.
        scheduleAction(Action.START, acceptActionDelay);
    }

    private void scheduleNow(Action nextAction) {
        scheduleAction(nextAction, defaultDelay);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();

        lifecycleCallbacks = new ActivityTracker();
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Main looper, so steps run on the UI thread where views may be clicked.
        handler = new Handler(Looper.getMainLooper());

        // Bound here and unbound in onDestroy; clickAcceptCall sends its command through it.
        controller = new ExtensionServiceBinder(getApplicationContext());
        controller.bind();

        receiver = new RingingReceiver();
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(CallIntents.actionIncomingNotification),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        notificationManager = (NotificationManager) this.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Posted with empty text at creation; onStartCommand fills in the text.
        notificationManager.notify(setting_changed_notification_id, buildNotification(""));
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();

        // The pending step is cancelled first, so no click runs after the service is gone.
        cancelScheduledAction();

        if (lifecycleCallbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        if (controller != null) {
            controller.unbind();
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (notificationManager != null) {
            // Removes the notification by the same id it was posted under.
            notificationManager.cancel(setting_changed_notification_id);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");

        // A new command replaces a running test: the pending step is dropped and the settings
        // below are read again. No step is queued here; the next one comes from an activity start
        // or a ringing broadcast.
        if (scheduledAction != null) {
            Logger.i(TAG, "service is already running, cancel next action");
            cancelScheduledAction();
        }

        // A null intent keeps the previous settings and notification text.
        if (intent != null) {
            isOutgoing = intent.getBooleanExtra("is_outgoing", true);
            if (isOutgoing) {
                remoteNumber = sanitizeNumber(intent.getStringExtra("remote_number"));
                // Extras are whole seconds, widened to long before multiplying, e.g.
                // delay_stop_call 30 gives 30000 ms; missing extras use the defaults shown.
                initialDelay = ((long)intent.getIntExtra("delay_initial", 5)) * 1000;
                dialActionDelay = ((long)intent.getIntExtra("delay_dial", 1)) * 1000;
                startActionDelay = ((long)intent.getIntExtra("delay_start_call", 5)) * 1000;
                stopActionDelay = ((long)intent.getIntExtra("delay_stop_call", 30)) * 1000;
                closeOtokuDelay = ((long)intent.getIntExtra("delay_close_otoku", 5)) * 1000;
                showOtoku = intent.getBooleanExtra("show_otoku", false);
                maxTestCount = intent.getIntExtra("max_test_count", 0);

                Logger.i(TAG, "mRemoteNumber=[" + remoteNumber + "]" +
                        ", mInitialDelay=[" + initialDelay + "]" +
                        ", mDialActionDelay=[" + dialActionDelay + "]" +
                        ", mStartActionDelay=[" + startActionDelay + "]" +
                        ", mStopActionDelay=[" + stopActionDelay + "]" +
                        ", mCloseOtokuDialogActionDelay=[" + closeOtokuDelay + "]" +
                        ", mShowOtoku=[" + showOtoku + "]" +
                        ", mMaxTestCount=[" + maxTestCount + "]");

                // Counters restart for each outgoing command; incoming mode leaves them as they
                // were.
                numberIndex = 0;
                testCount = 0;

            } else {
                acceptActionDelay = ((long)intent.getIntExtra("delay_accept_call", 5)) * 1000;
                Logger.i(TAG, "mAcceptActionDelay=[" + acceptActionDelay + "]");
            }
            updateNotification();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private static final String TAG = "CallAutomationService";
    /**
     * Shared by notify and cancel so both address the same notification.
     */
    private static final int setting_changed_notification_id = 5;
}
