/*
 * Holds the POST fields type, loginId and password in a map; the Context constructor fills them
 * from stored phonebook settings.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;

import java.util.HashMap;

public class LoginParams extends HashMap<String, String>
{

    /**
     * Construct initialized post parameters
     */
    public LoginParams( Context context, boolean isOutgoing )
    {
        // Outgoing gives type "to" and incoming gives "from"; the password field takes
        // WpbUtil.getPhonebookUsername.
        this( isOutgoing ? "to" : "from",
              WpbUtil.getPhonebookAccount( context ), 
              WpbUtil.getPhonebookUsername( context ) );
    }


    /**
     * Construct initialized post parameters
     */
    public LoginParams( String type, String loginId, String password )
    {
        super();
        this.put( "type", type );
        this.put( "loginId", loginId );
        this.put( "password", password );

    }

}
