// Stand-in for the vivo union SDK's init settings: not the real SDK (the stand-in needs none of them).
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
    public void setPassPrivacy(boolean passPrivacy) {
    }
}
