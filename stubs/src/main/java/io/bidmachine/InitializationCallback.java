// Stand-in for the outside io.bidmachine SDK: the initialization callback.
package io.bidmachine;

public interface InitializationCallback {
    void onInitialized();
}
