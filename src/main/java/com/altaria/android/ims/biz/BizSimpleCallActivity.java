/*
 * Base for call screens that inflate an end-call button into a ViewStub. A slide-to-end layout is
 * used when accessibility is enabled, a plain one otherwise. Each bind method wraps a Runnable in
 * an EndCallListener that posts it to a main-thread handler created in onCreate, so binding must
 * come after super.onCreate here. In accessibility mode the old image is hidden, the old text is
 * shown, and a title TextView is attached to the slide button.
 */
package com.altaria.android.ims.biz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.accessibility.AccessibilityChecker;
import endcall.EndCallButtonView;
import endcall.EndCallListener;

import com.garrebex.voip.android.client.SlideEndCallButton;
import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.CallServiceApi;
import com.altaria.android.ims.call.CallbackBridge;

import app.log2.Logger;

public abstract class BizSimpleCallActivity extends BaseActivity {

    private void setupEndCallButton(
            final int resourceId,
            final int viewId,
            final int oldImageId,
            final int oldTextId,
            final EndCallListener listener) {
        boolean active = AccessibilityChecker.isEnabled(this);
        CallServiceApi.MediaCodes mediaInfo = CallbackBridge.layoutIds;
        // The accessibility state is read once per bind, so the layout choice is fixed until the
        // button is bound again.
        int layoutId = active ? mediaInfo.getSlideEndCallLayout() : mediaInfo.getEndCallLayout();
        ViewStub stub = (ViewStub) findViewById(resourceId);
        stub.setLayoutResource(layoutId);
        stub.inflate();

        // The view found under the stub's id must implement EndCallButtonView. In accessibility
        // mode it must also be a SlideEndCallButton for the cast below.
        View buttonView = findViewById(resourceId);
        ((EndCallButtonView) buttonView).setOnEndCallListener(listener);

        // Without accessibility, the plain button is kept and the old image and text views are
        // left as they are.
        if (!active) {
            return;
        }
        View oldImage = findViewById(oldImageId);
        if (oldImage != null) oldImage.setVisibility(View.GONE);
        View oldText = findViewById(oldTextId);
        if (oldText != null) oldText.setVisibility(View.VISIBLE);
        SlideEndCallButton slideButton = (SlideEndCallButton) buttonView;

        TextView textView = (TextView) findViewById(viewId);
        // A missing title view is skipped, leaving the slide button without a title.
        if (textView != null) {
            slideButton.setTitleView(textView);
        }
    }

    private Handler mainHandler;


    protected void bindCancelButton(final Runnable action) {
        int canceButton = CallbackBridge.ViewIds.cancelButtonStub();
        int canceText = CallbackBridge.ViewIds.cancelTitleText();
        int oldImage = CallbackBridge.ViewIds.cancelOldImage();
        int oldText = CallbackBridge.ViewIds.cancelOldText();
        setupEndCallButton(canceButton, canceText, oldImage, oldText, new EndCallListener() {
            @Override
            public void onEndCall() {
                Logger.debug("BizSimpleCallActivity", "onClick: cancel");
                // Posting instead of running in place delays the action until the current event
                // handling returns. A null action is ignored.
                if (action != null) mainHandler.post(action);
            }
        });
    }

    /**
     * Lets subclasses bind a button with their own view ids. bindDefaultTerminateButton supplies
     * the standard terminate ids from CallbackBridge.
     */
    protected void bindTerminateButton(final int v1, final int v2, final int oldImage, final int oldText, final Runnable action) {
        setupEndCallButton(v1, v2, oldImage, oldText, new EndCallListener() {
            @Override
            public void onEndCall() {
                Logger.debug("BizSimpleCallActivity", "onClick: terminate");
                if (action != null) mainHandler.post(action);
            }
        });
    }

    protected void bindDefaultTerminateButton(Runnable action) {
        int v1 = CallbackBridge.ViewIds.terminateButtonStub();
        int v2 = CallbackBridge.ViewIds.terminateTitleText();
        int oldImage = CallbackBridge.ViewIds.terminateOldImage();
        int oldText = CallbackBridge.ViewIds.terminateOldText();
        bindTerminateButton(v1, v2, oldImage, oldText, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
