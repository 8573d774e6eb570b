/*
 * Notified by CommentDialog when a posted comment reports success.
 */
package com.torsavel.vcomic.interact;

public interface CommentSentCallback {

  /**
   * 书评成功发送后回调。
   */
  public void onCommentSent();
}
