/*
 * Sets TicketVoteHandler.cancelled when the progress dialog is cancelled, so the result callbacks
 * then skip their toasts.
 */
package com.torsavel.vcomic.interact;

import android.content.DialogInterface;

class TicketCancelListener implements DialogInterface.OnCancelListener {

  final TicketVoteHandler voteHandler;

  TicketCancelListener(TicketVoteHandler parent) {
    this.voteHandler = parent;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    voteHandler.cancelled = true;
  }
}
