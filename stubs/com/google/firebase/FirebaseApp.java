// Stand-in for Firebase's FirebaseApp (the SDK is not served here and no Firebase project is
// reachable): initializing has nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp instance = new FirebaseApp();

    private FirebaseApp() {
    }

    /**
     * Ignores context, which Firebase reads options from.
     */
    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
