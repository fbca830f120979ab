/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). Google's push
 * servers can't be had: a topic subscription is only kept, and getSubscribedTopics() shows it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** The topics subscribed so far in this process. */
    public static Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(INSTANCE.topics);
    }
}
