/* Stand-in for Firebase Authentication (not served here, and it needs Google's servers): only the members
 * this app calls, plus updateCurrentUser, through which the FirebaseUI stand-in signs a user in. The signed-in
 * user is kept in memory for the life of the process. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<Void> updateCurrentUser(FirebaseUser user) {
        if (user == null) {
            throw new IllegalArgumentException("Cannot update current user with null user!");
        }
        currentUser = user;
        return Tasks.forResult(null);
    }
}
