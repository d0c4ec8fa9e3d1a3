/*
 * Callbacks reporting whether the agent's preparation succeeded or failed.
 */
package com.cyvolio.athundersdk;

public interface ThunderListener {

    public void onThunderAgentPrepared();

    public void onThunderAgentPrepareError(ThunderError error);
}
