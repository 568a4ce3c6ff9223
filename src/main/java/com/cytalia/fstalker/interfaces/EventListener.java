/*
 * Receives a row's position, shown text and link; MainActivity implements it.
 */
package com.cytalia.fstalker.interfaces;

public interface EventListener {
    void sendDataToActivity(int position, String user, String url);
}
