package com.evernote;

import android.app.Activity;
import android.os.Bundle;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.InvalidAuthenticationException;

/**
 * Activity with no layout that logs out of Evernote during onCreate and closes at once, returning
 * the outcome as its result.
 */
public class EvernoteLogoutActivity extends Activity {

    /**
     * Evernote service the session connects to
     */
    private static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.SANDBOX;
    
    /**
     * CONSUMER KEY
     * 
     * API KEY
     */
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    
    /**
     * CONSUMER SECRET
     * 
     * API Secret 
     */
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    
    /**
     * Your current {@link EvernoteSession}. To get this instance, use the
     * {@link EvernoteSession#getInstance(android.content.Context, String, String, com.evernote.client.android.EvernoteSession.EvernoteService)}
     * method as shown below.
     */
    protected EvernoteSession mEvernoteSession;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set up the Evernote Session
        mEvernoteSession = EvernoteSession.getInstance(this, CONSUMER_KEY, CONSUMER_SECRET, EVERNOTE_SERVICE);
        
        // Cause a logout to occur
        try {
            // If this throws, setResult below is skipped.
            mEvernoteSession.logOut(this);
            
            // Report success to the caller
            setResult(RESULT_OK);
        } catch (InvalidAuthenticationException e) {
            // The result stays at the Activity default, RESULT_CANCELED, so the caller sees the
            // logout as failed.
            e.printStackTrace();
        }
        
        // Close this Activity
        finish();
    }
}
