/* Stand-in for Firebase Authentication (not served here): a user signed in with a phone number. Its ID token
 * is "fb:" + the phone number, the form the backend stand-in accepts as a Firebase ID token. The constructor
 * is the stand-in's own (the FirebaseUI stand-in makes the user); the getters carry the real names. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;

    public FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("fb:" + phoneNumber));
    }
}
