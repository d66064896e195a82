// Stand-in for the TT ad SDK's load types: not the real SDK.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
