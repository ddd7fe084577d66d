// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth), which is not
// served here; see GoogleSignIn for how it answers.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.createSignInIntent(options);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.silentSignIn(context);
    }

    public Task<Void> signOut() {
        return GoogleSignIn.signOut(context);
    }
}
