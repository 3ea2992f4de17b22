// Stand-in for Google Sign-In (Google Play services auth), which is not here: the sign-in intent is
// started for result by the caller and the result intent that comes back is read as the sign-in
// screen filled it (status code, account id, id token, display name).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        public static final String EXTRA_CLIENT_ID = "clientId";
        public static final String EXTRA_STATUS = "status";
        public static final String EXTRA_ID = "id";
        public static final String EXTRA_ID_TOKEN = "idToken";
        public static final String EXTRA_DISPLAY_NAME = "displayName";

        /** The sign-in screen's intent, asking an id token for the client id the options carry. */
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getOptions(GOOGLE_SIGN_IN_API);
            Intent intent = new Intent(ACTION_SIGN_IN);
            if (options != null) {
                intent.putExtra(EXTRA_CLIENT_ID, options.getServerClientId());
            }
            return intent;
        }

        /** Nothing is kept signed in here, so signing out only reports success. */
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>(new Status(0));
        }

        /** A result without data or without a status is an internal error (8). */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null, new Status(8));
            }
            GoogleSignInAccount account = null;
            if (data.hasExtra(EXTRA_ID)) {
                account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                        data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_DISPLAY_NAME));
            }
            return new GoogleSignInResult(account, new Status(data.getIntExtra(EXTRA_STATUS, 8)));
        }
    }
}
