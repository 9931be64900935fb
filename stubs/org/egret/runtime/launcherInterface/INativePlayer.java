/* Stand-in for the Egret runtime's player interface: only the JS-interface callback type. */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String s);
    }
}
