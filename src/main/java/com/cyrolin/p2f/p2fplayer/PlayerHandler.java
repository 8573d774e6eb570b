/*
 * Runs the player's start commands on this handler's looper thread: CMD_START_PLAYER calls
 * startPlayer, CMD_START_PLAYER_WITH_DATA calls startPlayerWithData, and other codes are ignored.
 */
package com.cyrolin.p2f.p2fplayer;

import android.os.Handler;
import android.os.Message;

class PlayerHandler
extends Handler
{
private final P2fPlayer player;

PlayerHandler(P2fPlayer cr)
{
this.player = cr;
}

@Override
public void handleMessage(Message msg)
{
  switch (msg.what)
  {
  case P2fPlayer.CMD_START_PLAYER_WITH_DATA:
	  player.startPlayerWithData();
	  break;
  case P2fPlayer.CMD_START_PLAYER:
	  player.startPlayer();
    break;
  }
}
}
