// Stand-in for the 91 platform SDK's callback interfaces, as the activities implement them.
package com.nd.commplatform;

public class NdMiscCallbackListener {
    public interface OnSessionInvalidListener {
        void onSessionInvalid();
    }

    public interface OnLoginProcessListener {
        void finishLoginProcess(int code);
    }

    public interface OnPlatformBackground {
        void onPlatformBackground();
    }

    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }
}
