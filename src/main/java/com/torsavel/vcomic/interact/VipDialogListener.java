/*
 * Handles the VIP prompt shown when a vote returns code -6 for a user whose vipStatus is not "1".
 * The second button just closes it. The first closes it and, when the kept response has a vipUrl,
 * opens WebActivity with that URL and a fixed title.
 */
package com.torsavel.vcomic.interact;

import android.app.Dialog;
import android.content.Intent;

import com.torsavel.vcomic.WebActivity;
import com.torsavel.vcomic.model.GiftResponse;
import com.torsavel.vcomic.util.ChoiceCallback;

class VipDialogListener implements ChoiceCallback {

  final TicketVoteHandler voteHandler;
  private final GiftResponse pendingResponse;

  VipDialogListener(TicketVoteHandler voteHandler, GiftResponse giftResponse) {
    this.voteHandler = voteHandler;
    this.pendingResponse = giftResponse;
  }

  @Override
  public void onSecondChoice(Dialog dialog) {
    dialog.dismiss();
  }

  @Override
  public void onFirstChoice(Dialog dialog) {
    dialog.dismiss();
    if (pendingResponse.vipUrl != null) {
      Intent intent = new Intent(voteHandler.activity, WebActivity.class);
      intent.putExtra("web_url", pendingResponse.vipUrl);
      intent.putExtra("web_title", "vip会员");
      voteHandler.activity.startActivity(intent);
    }
  }
}
