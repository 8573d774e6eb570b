/*
 * Run by TicketVoteHandler after login, right before the vote request is sent.
 */
package com.torsavel.vcomic.interact;

public interface PreVoteCallback {

  /**
   * 投票请求发出前回调。
   */
  public void uploadOfflineHistory();
}
