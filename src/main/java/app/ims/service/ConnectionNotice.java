package app.ims.service;

import android.content.Intent;

/**
 * The state of the IMS connection as the service's ongoing notification shows it: icon, ticker,
 * text and the activity a tap opens (null for the default).
 */
public class ConnectionNotice {

    private final int icon;

    private final CharSequence ticker;

    private final CharSequence text;

    private final Intent intent;

    public ConnectionNotice(final int icon, final CharSequence ticker, final CharSequence text, final Intent intent) {
        this.icon = icon;
        this.ticker = ticker;
        this.text = text;
        this.intent = intent;
    }

    public int getIcon() {
        return this.icon;
    }

    public CharSequence getTicker() {
        return this.ticker;
    }

    public CharSequence getText() {
        return this.text;
    }

    public Intent getIntent() {
        return this.intent;
    }

    @Override
    public String toString() {
        return "ConnectionNotice[icon=" + this.icon + ",ticker=" + this.ticker + "]";
    }
}
