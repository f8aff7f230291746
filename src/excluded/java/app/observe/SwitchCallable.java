/*
 * Callable whose work depends on kind. Kind 0 runs an Action and returns its result. Kinds 1, 2
 * and any other value look a module tag or topic up in the shared Registry.
 */
package app.observe;

import java.util.concurrent.Callable;

import feeds.FeedTopic;
import functions.Action;
import modules.TaggedModule;
import registry.Registry;
import topics.TopicEntry;

public final class SwitchCallable implements Callable {
    public final int kind;
    public final Object target;

    public SwitchCallable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int i = this.kind;
        Object obj = this.target;
        // Any kind other than 0, 1 or 2 takes the default branch, so target must then be a
        // FeedTopic or the cast throws ClassCastException.
        switch (i) {
            case 0:
                return ((Action) obj).invoke();
            case 1:
                TaggedModule taggedModule = (TaggedModule) obj;
                // A null target throws NullPointerException here, before the registry lookup.
                taggedModule.getClass();
                return Registry.shared.lookup(taggedModule.moduleTag);
            case 2:
                TopicEntry topicEntry = (TopicEntry) obj;
                topicEntry.getClass();
                return Registry.shared.lookup(topicEntry.topic);
            default:
                FeedTopic feedTopic = (FeedTopic) obj;
                feedTopic.getClass();
                return Registry.shared.lookup(feedTopic.topic);
        }
    }
}
