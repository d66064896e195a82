// Stand-in for the vivo union SDK's init settings: not the real SDK.
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
    boolean passPrivacy = false;

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }
}
