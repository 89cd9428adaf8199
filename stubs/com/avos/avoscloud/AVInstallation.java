// Stand-in for the LeanCloud SDK's AVInstallation: a plain object of class _Installation (no push service).
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    public AVInstallation() {
    }
}
