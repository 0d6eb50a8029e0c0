// Stand-in for Firebase Instance ID, the push token service, whose SDK no registry serves and whose server
// can't be reached: the token is a random one, made once per process, handed on as a completed Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Already complete here; the real Task completes later, once the token is fetched.
        return Tasks.forResult(() -> token);
    }
}
